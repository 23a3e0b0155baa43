/*
 * Holds one server time value that Jackson fills from the "time" array.
 */
package com.talrefen.Registration;

public class Time_pojo {
	long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
