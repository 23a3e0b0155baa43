/*
 * Wraps one Smack VCard and reads or writes its fields over the shared HieeService.xmppConnection.
 * Every field setter and getter except setJid acts only while that connection exists and is
 * authenticated; otherwise setters do nothing and getters return an empty string. loadvacard fills
 * the held card from the server, so later getters read the loaded values. saveCard sends whatever
 * fields the setters have placed on the card.
 */
package com.talrefen;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class Vcard_Entry {
	VCard vcard;
	Context context;
	public Vcard_Entry(Context context) {
		this.context = context;
		vcard=new VCard();
	}
	public void setJid(String userjid) {
		vcard.setJabberId(userjid);
	}

	public void saveCard() {
		try {
			// An XMPPException is logged and not rethrown, so callers cannot tell whether the save
			// succeeded.
			vcard.save(HieeService.xmppConnection);
		} catch (XMPPException e) {
			Log.d("", "========Problem to save Vcard============");
			e.printStackTrace();
		}
	}

	/**
	 * After a successful load it returns the held card itself, so later setters change the same
	 * object; it returns null when the connection is missing or unauthenticated, or when the load
	 * throws.
	 */
	public VCard loadvacard(String userjid) {
		VCard vcard = null;
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			try {
				this.vcard.load(HieeService.xmppConnection, userjid);
				vcard = this.vcard;
			} catch (XMPPException e) {
				Log.d("", "========Vcard is Not Loaded======="+e);
				
			}
		}
		return vcard;
	}

	/**
	 * When offline the name is dropped, so a following saveCard will not include it.
	 */
	public void setNickname(String muser_name) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			vcard.setNickName(muser_name);
		}
	}

	public String getNickname() {
		String muser_name = "";
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			muser_name = vcard.getNickName();
		}
		return muser_name;
	}
	public void setImagepath(String imgname) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			vcard.setImagepath(imgname);
		}
	}

	public String getImagepath() {
		String imgname = "";
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			imgname = vcard.getImagepath();
		}
		return imgname;
	}
	public void setThumbpath(String imgname) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			vcard.setThumbpath(imgname);
		}
	}

	public String getThumbpath() {
		String imgname = "";
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			imgname = vcard.getThumbpath();
		}
		return imgname;
	}
	
	
	
	public void set_profile_update_time(String update_time) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			vcard.setProfile_update_time(update_time);
		}
	}

	public String get_profile_update_time() {
		String update_time = "";
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			update_time = vcard.getProfile_update_time();
		}
		return update_time;
	}
	
	
	
	public void setPhone(String phone_number) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			// Stores the number as a home phone under the key "PHONE"; getPhone reads the same
			// key.
			vcard.setPhoneHome("PHONE", phone_number);
		}
	}

	public String getPhone() {
		String phone_number = "";
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {
			phone_number = vcard.getPhoneHome("PHONE");
		}
		return phone_number;
	}

	

}
