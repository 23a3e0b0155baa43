/*
 * Deliver_observer forwards a delivery id to any Receive_message; this class's own deliver_msg
 * only logs that id.
 */
package com.talrefen.Conversation;

import android.util.Log;

public class Receive_msg implements Receive_message {

	public void Deliver_observer(Receive_message msg, int id) {
		msg.deliver_msg(id);
	}

	@Override
	public void deliver_msg(int id) {
		Log.e("=deliver_msg==Receive_msg===", "==id=====" + id);

	}
}
