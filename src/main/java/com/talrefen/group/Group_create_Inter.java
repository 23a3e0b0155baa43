/*
 * Callbacks for group creation: its start, success with the new group's id, jid and name, and
 * failure.
 */
package com.talrefen.group;

public abstract interface Group_create_Inter {
	
	
	public abstract void OnInit();
	public abstract void Onsuccessfully_created(
			String group_id, String group_jid, String group_name);
	public abstract void OnError_whilecreate();

}
