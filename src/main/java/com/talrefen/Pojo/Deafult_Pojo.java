package com.talrefen.Pojo;

/**
 * The status and message of a webservice reply.
 */
public class Deafult_Pojo {
	public String status;
	String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
