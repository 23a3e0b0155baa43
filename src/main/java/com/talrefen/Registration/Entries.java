/*
 * A read-only holder of eleven reply strings. With no setters, they are filled only by code that
 * writes the fields directly, and any field absent from a reply stays null.
 */
package com.talrefen.Registration;

/**
 * One entry of the registration, login and profile_image replies.
 */
public class Entries {
	String status;
	String message;
	String user_id;
	String username;
	String phone;
	String openfirepass;
	String profile_image;
	String thumb;
	String phone_status;
	String country_name;
	String country_code;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getOpenfirepass() {
		return openfirepass;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public String getThumb() {
		return thumb;
	}

	public String getPhone_status() {
		return phone_status;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getCountry_code() {
		return country_code;
	}
}
