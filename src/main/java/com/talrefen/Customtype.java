/*
 * Maps the two chat kinds to the lowercase message-type strings that message_type returns.
 */
package com.talrefen;

public enum Customtype {
	CHAT("chat"), GROUPCHAT("groupchat");
	private String custom_type;

	Customtype(String type) {
		custom_type = type;
	}

	public String message_type() {
		return this.custom_type;
	}
}
