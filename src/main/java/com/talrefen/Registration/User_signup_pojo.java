/*
 * A read-only holder of seven reply strings. With no setters, they are filled by field, and each
 * one a reply leaves out stays null.
 */
package com.talrefen.Registration;

/**
 * One entry of the registration_new, checkrecipt, voicecall, verification and report replies.
 */
public class User_signup_pojo {
	String status;
	String message;
	String screencode;
	String email;
	String message_id;
	String reciept;
	String report;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getScreencode() {
		return screencode;
	}

	public String getEmail() {
		return email;
	}

	public String getMessage_id() {
		return message_id;
	}

	public String getReciept() {
		return reciept;
	}

	public String getReport() {
		return report;
	}
}
