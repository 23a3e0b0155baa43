/*
 * Callback for a checked item, giving a group jid, an admin email and the checkbox itself.
 */
package com.talrefen.group;

import android.widget.CheckBox;

public interface  Dialog_event_interface {
	void  on_Item_check(String group_jid,String admin_email, CheckBox ad);

}
