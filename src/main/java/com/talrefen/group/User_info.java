/*
 * Pairs a username with an int count, both set by the constructor.
 */
package com.talrefen.group;

public class User_info {

	public String username;

	public int cnt;

	public User_info(int cnt, String user_nm) {

		this.cnt = cnt;
		this.username = user_nm;
	}
}
