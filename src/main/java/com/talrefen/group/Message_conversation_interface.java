/*
 * Callback that hands a received Smack Message to a conversation listener.
 */
package com.talrefen.group;

import org.jivesoftware.smack.packet.Message;

public interface Message_conversation_interface {

	public void conversation_receive_message(Message message);
}
