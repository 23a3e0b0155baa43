/*
 * Callbacks a group task uses to report its start, a network failure, an error message, or
 * success, either as a bare status or with group or member details.
 */
package com.talrefen.group;

public interface Group_async_method {
	
 void on_successful(String status);
 void onpreexecute();
 void on_net_error();
void on_successful(String status, String group_id, String group_jid,
                    String group_name, String group_image, String thumb);
void on_successful_delete(int secure_id, String newowner, int memberid,
                           String membername, String is_admin, String flag, String group_jid,
                           String member_email);
void on_raise_error(String msg);
}
