/*
 * One callback taking a sender jid, a message id and an int.
 */
package com.talrefen.Chat;

public interface ReadReceiptInterface {

	public void sendmessage(String from_jid, String msgid, int grp);
}
