/*
 * Holds one contact row for the mute list: identity and contact fields plus the mute and block
 * flags. It is filled in one call by set_Contact, or field by field through the setters, and does
 * nothing beyond storage. getInstance hands out a shared Contact_Pojo, which is a separate type.
 */
package com.talrefen.setting;

import com.talrefen.Pojo.Contact_Pojo;

public class ContactMutePojo {
	 private String user_id;
	 private String   username;
	 private String   email;
	 private String   phone;
	 private String   profile_image;
	 private String   thumb;
	 private String   is_hieeuser;
	 private String   is_contact;
	 private String   b_day;
	 /**
	  * Integer flags taken from the database columns of the same names.
	  */
	 int mute;
	 int block;

	public int getMute() {
		return mute;
	}

	public void setMute(int mute) {
		this.mute = mute;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public String getB_day() {
		return b_day;
	}

	public void setB_day(String b_day) {
		this.b_day = b_day;
	}

	/**
	 * Created when the class loads; getInstance returns this same object on every call.
	 */
	private static Contact_Pojo _instance = new Contact_Pojo();

	 public static Contact_Pojo getInstance() {
			if (_instance == null)
				 _instance = new Contact_Pojo();
			 return _instance;
	 }

	/**
	 * Arguments are positional and mostly Strings, so the compiler will not catch two swapped
	 * values. The mute list passes the same URL as both profile image and thumb, and passes a date
	 * as birth_date.
	 */
	public void set_Contact (String u_id, String u_name, String u_email, String u_phone, String u_profile_image, String u_thumb, String u_is_hieeuser, String u_is_contact, String birth_date, int is_mute, int is_block) {
		this.user_id = u_id;
		this.username = u_name;
		this.email = u_email;
		this.phone = u_phone;
		this.profile_image = u_profile_image;
		this.thumb = u_thumb;
		this.is_hieeuser = u_is_hieeuser;
		this.is_contact = u_is_contact;
		this.b_day = birth_date;
		this.mute = is_mute;
		this.block = is_block;


	 }

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(String profile_image) {
		this.profile_image = profile_image;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getIs_hieeuser() {
		return is_hieeuser;
	}

	public void setIs_hieeuser(String is_hieeuser) {
		this.is_hieeuser = is_hieeuser;
	}

	public String getIs_contact() {
		return is_contact;
	}

	public void setIs_contact(String is_contact) {
		this.is_contact = is_contact;
	}
}
