/*
 * Lists five message kinds, each carrying a lowercase tag string that message_tag returns.
 */
package com.talrefen;

public enum MessageType {

	TEXT("text"),
	STICKER("sticker"),
	RECEIPT("receipt"),
	LOCATION("location"),
	EVENT("event");


	private String message_code;

	private MessageType(String message_code) {
		this.message_code = message_code;
	}

	public String message_tag() {
		return message_code;
	}

}
