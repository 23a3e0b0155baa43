package com.talrefen.Pojo;

/**
 * One user entry of the adduser, userdetails, contactlist, user_block, user_unblock and usermute replies. count is set only when contactlist finds no friend.
 */
public class Adduser_pojo {
	String status;
	String message;
	String code;
	String contact;
	public String count;
	String user_id;
	String username;
	String email;
	String phone;
	String profile_image;
	String thumb;
	String date;
	int block;
	int mute;
	String add_by;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}

	public String getContact() {
		return contact;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDate() {
		return date;
	}

	public int getBlock() {
		return block;
	}

	public int getMute() {
		return mute;
	}

	public String getAdd_by() {
		return add_by;
	}
}
