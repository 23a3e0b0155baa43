/*
 * Callbacks reporting the result of fetching the user's groups, passing the contact list through
 * on success or when no group exists.
 */
package com.talrefen.Contacts;

import com.talrefen.Pojo.Contact_Pojo;

import java.util.List;

public interface Fetch_group_interface {

	public void on_group_start_fetching();

	public void on_group_successful_fetch(int call_cnt,
			List<Contact_Pojo> contact_pojo_list);
	
	public void no_group_found(int call_cnt,
			List<Contact_Pojo> contact_pojo_list);

	public void on_group_fail_fetch();

}
