/*
 * Builds presence stanzas for the logged-in user and sends them over the shared HieeService
 * connection. setPresence and setPresence_image each replace the userpresence field with a fresh
 * packet. setavailablePresence and setstatus modify the current packet and resend it, so a status
 * set with setstatus is resent by later calls until the next replacement. The int methods return 1
 * when the send completed and 0 on any exception, including a null connection.
 */
package com.talrefen.Roster_data;

import android.content.Context;

import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.Utils.AppLogger;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

/** This class use for set presence /status of user 
 *  while user in online login*/

public class PresenceManager {
	int status_flag = 0, presence_code=0;

	String user_status = "", custom_status = "";
	Context context;
	Presence userpresence, login_userpresence;
	Roster roster;

	public PresenceManager(Context ctx) {
		context = ctx;
		userpresence = new Presence(Presence.Type.available);
	}

	public int setPresence(String presence) {

		userpresence = new Presence(Presence.Type.available);
		userpresence.setType(Presence.Type.available);
		try {
			AppLogger.d("", "======presence=====" + presence
					+ "====code=====" + ShowPresence.available.getStatusCode());
			// Compared with ShowPresence codes. If none match, no mode is set and the packet still
			// goes out as plain available with priority 1.
			if (presence.equals(ShowPresence.available.getStatusCode())) {
				AppLogger.d("", "======Presence.Mode.available=====");
				userpresence.setMode(Presence.Mode.available);
				// Unlike the other branches, the available case sets only the custom presence
				// value and no custom message.
				userpresence.setCustompresence("custompresence");

			} else if (presence.equals(ShowPresence.away.getStatusCode())) {
				userpresence.setMode(Presence.Mode.away);
				userpresence.setCustommsg("customaway");
				userpresence.setCustompresence("customaway");

			} else if (presence.equals(ShowPresence.xa.getStatusCode())) {
				userpresence.setMode(Presence.Mode.xa);
				userpresence.setCustommsg("custombusy");
				userpresence.setCustompresence("custombusy");

			} else if (presence.equals(ShowPresence.chat.getStatusCode())) {
				userpresence.setMode(Presence.Mode.chat);
				userpresence.setCustommsg("customchat");
				userpresence.setCustompresence("customchat");

			} else if (presence.equals(ShowPresence.dnd.getStatusCode())) {
				
				userpresence.setMode(Presence.Mode.dnd);
				userpresence.setCustommsg("customdnd");
				userpresence.setCustompresence("customdnd");

			}

			userpresence.setPriority(1);
			HieeService.xmppConnection.sendPacket(userpresence);
			status_flag = 1;
			
		} catch (Exception e) {
			AppLogger.d("", "========Presence Exception==========" + e);
			status_flag = 0;
		}

		return status_flag;

	}

	public int setPresence_image(String user_img, String smallimg) {

		userpresence = new Presence(Presence.Type.available);
		AppLogger.d("", "========Presence user_img==========" +user_img+"========="+smallimg);
		try {
			// A profile-image update is always sent in dnd mode.
			userpresence.setMode(Presence.Mode.dnd);
			
			userpresence.setUserImag(user_img);
			userpresence.setSmallImg(smallimg);
			userpresence.setPriority(1);
			HieeService.xmppConnection.sendPacket(userpresence);
			status_flag = 1;
			
		} catch (Exception e) {
			AppLogger.d("", "========Presence Exception==========" + e);
			status_flag = 0;
		}

		return status_flag;

	}

	public void setavailablePresence() {
		try {
			AppLogger.d("", "========userpresence.getStatus()=========="
					+ userpresence.getStatus());
			// Keeps any status or custom values already on the stored packet and only switches the
			// mode to available.
			userpresence.setMode(Presence.Mode.available);
			userpresence.setPriority(1);
			HieeService.xmppConnection.sendPacket(userpresence);
		} catch (Exception e) {
			AppLogger.d("", "========Presence Exception==========" + e);
		}

	}

	public int setstatus(String status) {

		try {
			// The mode stays whatever the last setPresence or setPresence_image chose.
			userpresence.setStatus(status);
			userpresence.setPriority(1);

			HieeService.xmppConnection.sendPacket(userpresence);
			return 1;
		} catch (Exception e) {

			AppLogger.d("", "=======Exception========" + e);
			return 0;
		}

	}

	public void setsubscription(String phone) {
		if (HieeService.xmppConnection != null
				&& HieeService.xmppConnection.isAuthenticated()) {

			// A "subscribed" presence approves the contact's request to see this user's presence.
			// Nothing is sent unless the connection is authenticated.
			Presence presence = new Presence(Presence.Type.subscribed);
			presence.setTo(phone+ "@"+Config.IP);

			HieeService.xmppConnection.sendPacket(presence);

		}

	}

}
