/*
 * Holds one group member's identity, role and picture fields as plain strings and lets them travel
 * in a Parcel, for example inside intent extras. writeToParcel packs every field into a single
 * Bundle under its own name. CREATOR reads that Bundle back and rebuilds the object through the
 * constructor. The fields are package-private, so classes in this package read them directly as
 * well as through the accessors.
 */
package com.talrefen.group;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Group_details_pojo implements Parcelable {

	/**
	 * The adapter treats is_admin as admin for any non-null value other than "n". It loads
	 * prof_pic_thumb as a local file path and uses prof_pic_url only when there is no thumbnail.
	 */
	String user_jid, is_admin, email_id, phonenumber, username, prof_pic_thumb,
			prof_pic_thumburl, add_by, prof_pic_url;

	public String getProf_pic_url() {
		return prof_pic_url;
	}

	public void setProf_pic_url(String prof_pic_url) {
		this.prof_pic_url = prof_pic_url;
	}

	/**
	 * The picture URL comes before add_by in the parameter list, unlike the field order, so
	 * callers and CREATOR must pass them in that order.
	 */
	public Group_details_pojo(String user_jid, String is_admin,
			String email_id, String phonenumber, String username,
			String prof_pic_thumb, String prof_pic_thumburl, String p_pic_url,
			String add_by) {
		super();
		this.user_jid = user_jid;
		this.is_admin = is_admin;
		this.email_id = email_id;
		this.phonenumber = phonenumber;
		this.username = username;
		this.prof_pic_thumb = prof_pic_thumb;
		this.prof_pic_thumburl = prof_pic_thumburl;
		this.add_by = add_by;
		this.prof_pic_url = p_pic_url;
	}

	public String getUser_jid() {
		return user_jid;
	}

	public void setUser_jid(String user_jid) {
		this.user_jid = user_jid;
	}

	public String getIs_admin() {
		return is_admin;
	}

	public void setIs_admin(String is_admin) {
		this.is_admin = is_admin;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProf_pic_thumb() {
		return prof_pic_thumb;
	}

	public void setProf_pic_thumb(String prof_pic_thumb) {
		this.prof_pic_thumb = prof_pic_thumb;
	}

	public String getProf_pic_thumburl() {
		return prof_pic_thumburl;
	}

	public void setProf_pic_thumburl(String prof_pic_thumburl) {
		this.prof_pic_thumburl = prof_pic_thumburl;
	}

	public String getAdd_by() {
		return add_by;
	}

	public void setAdd_by(String add_by) {
		this.add_by = add_by;
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writing one Bundle keyed by field name makes the read side independent of field order. A
	 * null field is written as null and comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putString("user_jid", user_jid);
		bundle.putString("is_admin", is_admin);
		bundle.putString("email_id", email_id);
		bundle.putString("phonenumber", phonenumber);
		bundle.putString("username", username);
		bundle.putString("prof_pic_thumb", prof_pic_thumb);
		bundle.putString("prof_pic_thumburl", prof_pic_thumburl);
		bundle.putString("prof_pic_url", prof_pic_url);
		bundle.putString("add_by", add_by);

		dest.writeBundle(bundle);

	}

	public static final Creator<Group_details_pojo> CREATOR = new Creator<Group_details_pojo>() {

		@Override
		public Group_details_pojo createFromParcel(Parcel source) {
			// The keys must match the ones used in writeToParcel; a misspelt key reads back as
			// null rather than raising an error.
			Bundle bundle = source.readBundle();
			return new Group_details_pojo(bundle.getString("user_jid"),
					bundle.getString("is_admin"), bundle.getString("email_id"),
					bundle.getString("phonenumber"),
					bundle.getString("username"),
					bundle.getString("prof_pic_thumb"),
					bundle.getString("prof_pic_thumburl"),
					bundle.getString("prof_pic_url"), bundle.getString("add_by"));

		}

		@Override
		public Group_details_pojo[] newArray(int size) {
			return new Group_details_pojo[size];
		}
	};
}
