/*
 * Reads a contact's presence from the roster of the shared XMPP connection and adds contacts to
 * that roster. isOnline stores the fetched Presence in userPresence. getMode, getMode1, user_type
 * and get_status only read that stored packet, so isOnline must run first on the same instance, or
 * those methods hit a null presence once the connection is authenticated. getMode1 pulls a custom
 * "arg1" value out of the packet's XML. add_user_inroster stands alone and repairs or creates
 * subscriptions depending on the existing entry's type.
 */
package com.talrefen.Roster_data;

import android.content.Context;
import android.util.Log;

import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.Utils.AppLogger;

import java.io.IOException;
import java.io.StringReader;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Fetch_user_presence {
	Presence.Mode mode;
	Roster roster;
	Context context;
	Presence userPresence;
	/**
	 * Kept between calls. If a connection exists but is not authenticated, isOnline changes
	 * nothing and returns the previous result.
	 */
	boolean avail = false;
	String user_status = "";
	/**
	 * start is the name of the most recent start tag. It is never cleared on end tags and persists
	 * across parsepacket calls.
	 */
	String start = "", endtag = "";

	public Fetch_user_presence(Context ctx){

		context =ctx;

	}

	public boolean isOnline(String userjid){
		if(HieeService.xmppConnection!=null ){
			if (HieeService.xmppConnection.isAuthenticated()) {
				// Set on every call, so incoming subscription requests are accepted automatically.
				HieeService.xmppConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
				// Caches the roster in HieeService.roster the first time so later calls reuse it.
				if(HieeService.roster==null){
					HieeService.roster=HieeService.xmppConnection.getRoster();
					// Smack's Roster.getPresence returns an unavailable presence rather than null
					// for an unknown or offline contact, so isAvailable below is safe to call.
					userPresence =HieeService.roster.getPresence(userjid+"@"+Config.IP);
				}else{
					userPresence =HieeService.roster.getPresence(userjid+"@"+Config.IP);

				}
				if(userPresence.isAvailable()){
					avail =true;
				}else{
					avail =false;
				}
			}}else{
				avail=false;
			}
		return avail;
	}

	/**
	 * Returns the mode of the presence stored by isOnline. When not authenticated it returns
	 * whatever mode an earlier call left, or null.
	 */
	public Presence.Mode getMode(){
		
		if(HieeService.xmppConnection!=null){
			if (HieeService.xmppConnection.isAuthenticated()) {
				mode = userPresence.getMode();

			}}
		return mode;
	}
	
	public String getMode1(){
		String presence = "";
		if(HieeService.xmppConnection!=null){
			if (HieeService.xmppConnection.isAuthenticated()) {
				presence=parsepacket(userPresence);
			}}
		return presence;
	}

	public Presence.Type user_type(){
		Presence.Type presence = null;
		if(HieeService.xmppConnection!=null){
			if (HieeService.xmppConnection.isAuthenticated()) {
				presence = userPresence.getType();
			}}
		return presence;
	}
	
	/** Returns the text of the "arg1" element in the presence packet, or "" if there is none. */
	private String parsepacket(Presence message) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			StringReader reader = new StringReader(message.toXML());
			AppLogger.d("", "============reader==Fetchuser Presence=====" + message.toXML());
			// The parser reads the presence stanza's own XML serialization.
			xpp.setInput(new StringReader(message.toXML()));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					AppLogger.d("", "Start document");
				} else if (eventType == XmlPullParser.START_TAG) {
					// Recording the tag lets the TEXT branch know which element the text belongs
					// to. Example: for <presence><arg1>busy</arg1></presence>, START_TAG arg1 sets
					// start, then TEXT "busy" is returned.
					start = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					endtag = xpp.getName();
					AppLogger.d("", "End tag " + xpp.getName());

				} else if (eventType == XmlPullParser.TEXT) {
					AppLogger.d("", "XmlPullParser.TEXT==" + "Start tag==>>>> " + start);
					if(start.equalsIgnoreCase("arg1")){
						AppLogger.d("", "Start tag==>>>> " + xpp.getText()
								+ "===" + xpp.getNamespace()+"====="+xpp.getAttributeCount());
						AppLogger.d("", "=========" + xpp.getNamespace());

						return xpp.getText();
					}else if(start.equalsIgnoreCase("arg2")){
						if(xpp.getText()!=null && xpp.getText().length()>0){
							if(xpp.getText().equalsIgnoreCase("Replaced by new connection")){
							}
						}
					}
				}
				eventType = xpp.next();
			}
			AppLogger.d("", "End document");

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	

	/**
	 * Returns the status text of the presence stored by isOnline, or the last value read if not
	 * authenticated.
	 */
	public String get_status(){

		if(HieeService.xmppConnection!=null ){
			if (HieeService.xmppConnection.isAuthenticated()) {
				user_status =userPresence.getStatus();
				AppLogger.d("", "====user_status====" + user_status
						+ "==Mode==" + userPresence.getMode());
			}
		}
		return user_status;

	}
	
	/**
	 * Acts only when HieeService.UserOnline() is true. It sends a subscribe request and creates a
	 * roster entry when none exists. An existing entry of type "none" is removed and recreated
	 * with a new request. For type "from", where the contact already sees this user but not the
	 * reverse, only the request is sent. Entries of type "to" or "both" are left alone.
	 */
	public void add_user_inroster(String jid){
		RosterEntry chkentry=null;
		if(HieeService.UserOnline()){
			roster= HieeService.xmppConnection.getRoster();
			chkentry=roster.getEntry(jid+"@"+Config.IP);
			Application.showtoast.debugLog("====add_user_inroster===", "==chkentry==","===chkentry=="+chkentry);
		if(chkentry==null){
			try{
				Presence response = new Presence(Presence.Type.subscribe);

				response.setTo(jid+ "@"+Config.IP);
				HieeService.xmppConnection.sendPacket(response);

				Application.showtoast.debugLog("====add_user_inroster===", "==chkentry==","===chkentry=="+roster.getSubscriptionMode());
				// The contact's bare id is used as its roster display name.
				roster.createEntry(jid+"@"+Config.IP,jid,null);

			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		Log.e("====add_user_inroster===", "===chkentry=="+chkentry);
		// chkentry is still null after a fresh creation above, so these checks apply only to
		// entries that already existed.
		if(chkentry!=null && chkentry.getType()!=null ){
			
			if (chkentry.getType().equals(RosterPacket.ItemType.none)) {
				// re-create the entry and request subscription again
				try {
					roster.removeEntry(chkentry);
					
					try{
						Presence response = new Presence(Presence.Type.subscribe);

						response.setTo(jid+ "@"+Config.IP);
						HieeService.xmppConnection.sendPacket(response);

						Application.showtoast.debugLog("====add_user_inroster===", "==chkentry==","===chkentry=="+roster.getSubscriptionMode());
						roster.createEntry(jid+"@"+Config.IP,jid,null);

					} catch (XMPPException e1) {
						e1.printStackTrace();
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}else  if (chkentry.getType().equals(RosterPacket.ItemType.from)) {
				// request subscription to the contact's presence
				try {
					Presence response = new Presence(Presence.Type.subscribe);

					response.setTo(jid+ "@"+Config.IP);
					HieeService.xmppConnection.sendPacket(response);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		}
	}
}
