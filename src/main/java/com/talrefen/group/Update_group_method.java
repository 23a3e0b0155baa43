/*
 * Callback contract for reporting start, success with the returned group fields, a server error
 * message, or lost connectivity.
 */
package com.talrefen.group;

public interface Update_group_method {

	public void onSuccessful_update(int flag_for_removeimg, String message,
			String grpid, String jid, String groupname, String groupimage,
			String thumb,String local_uri);

	public void erro_on_update(String msg);

	public void on_preexecute();

	public void on_network_error();

}
