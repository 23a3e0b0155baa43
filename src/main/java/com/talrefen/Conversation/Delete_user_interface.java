/*
 * Callbacks that DeleteUser_async invokes: onProcessstart before the work, then either success or
 * failure.
 */
package com.talrefen.Conversation;

public interface Delete_user_interface {
	
	public void onDeleteSuccessful(String email, String user_jid);
	public void onDeleteFailed();
	public void onProcessstart();
}
