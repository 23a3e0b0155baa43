package com.talrefen.Chat;

/**
 * Delivery states of a chat row. message_status() is the text kept in the Chat table's
 * message_delivery_status column and compared in queries, so each value is distinct.
 */
public enum Message_deliver {

	PENDING("PENDING"),
	SENT("SENT"),
	DELIEVER("DELIEVER"),
	READ("READ"),
	READ_F("READ_F"),
	READ_RECEIPT("READ_RECEIPT");

	private String status;

	private Message_deliver(String status) {
		this.status = status;
	}

	public String message_status() {
		return status;
	}
}
