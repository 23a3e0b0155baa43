/*
 * Callback contract that passes a delivered message's numeric id to a listener.
 */
package com.talrefen.Conversation;

public interface Receive_message {
	public void deliver_msg(int id);
}
