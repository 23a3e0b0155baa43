/*
 * Builds outgoing XMPP messages for group roster updates and for group or one-to-one chats, sends
 * them over HieeService's shared connection, and records sent messages in the local chat and
 * conversation tables. Both send methods follow the same order: reset packet_id, check that the
 * user is online, build a Message addressed to either grp_jid@conference.<Config.IP> or
 * userjid@<Config.IP>, attach event-notification and delivery-receipt requests, send, then read
 * the packet id. They return that id, or null when the user is offline or sending threw
 * XMPPException. insert_database_value first inserts the chat row, then uses its row id to insert
 * or update the matching conversation row. State lives in the singleton's fields, so each call
 * overwrites the previous call's message and id.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.util.Log;

import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Customtype;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.group.RosterGroupTag;

import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class Xmppsendmsg {
	/**
	 * Every caller shares this one instance, so xmpp_send_msg always holds the last message built
	 * by any call, and packet_id the id returned by the last call.
	 */
	private static Xmppsendmsg instance = new Xmppsendmsg();
	static final String TAG = "Xmppsendmsg";
	/**
	 * Set to null at the start of each send method; it stays null unless the message was actually
	 * handed to the connection.
	 */
	String packet_id;
	Message xmpp_send_msg;

	/**
	 * The field is created when the class loads, so the null branch only matters if something
	 * clears it.
	 */
	public static Xmppsendmsg getInstance() {
		if (instance == null)
			instance = new Xmppsendmsg();
		return instance;
	}

	/**
	 * Matches messagetype case-insensitively against the RosterGroupTag values; delete and insert
	 * also carry user_jid, admin adds new_admin_jid, and profilepic_add adds both image URLs. If
	 * no value matches, the message is still sent with no roster tag or body, carrying only the
	 * custom type and group id.
	 */
	public String grp_message_updation(String message, String messagetype,
			String grp_jid, List<String> user_list, String user_jid,
			String new_admin_jid, String grp_url, String thumb_url) {
		packet_id = null;
		try {
			// While the user is offline nothing is built or sent, and null is returned.
			if (HieeService.UserOnline()) {
				Log.e(TAG, "===grp_jidgrp_jidgrp_jid======" + grp_jid
						+ "@conference." + Config.IP);
				// Only logs the recipients; user_list itself is passed unchanged to the send
				// below, and a null list throws NullPointerException here, which the XMPPException
				// handler does not catch.
				for (int i = 0; i < user_list.size(); i++) {
					Log.e(TAG, "===user_list.get(i)====" + user_list.get(i));
				}
				// The room address is the group id plus the conference subdomain of the configured
				// host, for example "g1" becomes "g1@conference." + Config.IP; the type is chat,
				// not groupchat.
				xmpp_send_msg = new Message(grp_jid + "@conference."
						+ Config.IP, Message.Type.chat);
				if (messagetype.equalsIgnoreCase(RosterGroupTag.rostergroup_change_subject
						.roster_group_msg())) {
					xmpp_send_msg
							.setRostertag(RosterGroupTag.rostergroup_change_subject
									.roster_group_msg());
					xmpp_send_msg.setBody(message);
				} else if (messagetype
						.equalsIgnoreCase(RosterGroupTag.rostergroup_delete
								.roster_group_msg())) {
					xmpp_send_msg.setRostertag(RosterGroupTag.rostergroup_delete
							.roster_group_msg());
					xmpp_send_msg.setBody(message);
					xmpp_send_msg.setUser_entry_jid(user_jid);
				} else if (messagetype
						.equalsIgnoreCase(RosterGroupTag.rostergroup_admin
								.roster_group_msg())) {
					xmpp_send_msg.setRostertag(RosterGroupTag.rostergroup_admin
							.roster_group_msg());
					xmpp_send_msg.setBody(message);
					xmpp_send_msg.setUser_entry_jid(user_jid);
					xmpp_send_msg.setAdmin_entry_jid(new_admin_jid);
				} else if (messagetype
						.equalsIgnoreCase(RosterGroupTag.rostergroup_insert
								.roster_group_msg())) {
					xmpp_send_msg.setRostertag(RosterGroupTag.rostergroup_insert
							.roster_group_msg());
					xmpp_send_msg.setBody(message);
					xmpp_send_msg.setUser_entry_jid(user_jid);
				} else if (messagetype
						.equalsIgnoreCase(RosterGroupTag.rostergroup_profilepic_remove
								.roster_group_msg())) {
					xmpp_send_msg
							.setRostertag(RosterGroupTag.rostergroup_profilepic_remove
									.roster_group_msg());
					xmpp_send_msg.setBody(message);
				} else if (messagetype
						.equalsIgnoreCase(RosterGroupTag.rostergroup_profilepic_add
								.roster_group_msg())) {
					xmpp_send_msg
							.setRostertag(RosterGroupTag.rostergroup_profilepic_add
									.roster_group_msg());
					xmpp_send_msg.setBody(message);
					xmpp_send_msg.setGrp_prof_url(grp_url);
					xmpp_send_msg.setGrp_prof_thumburl(thumb_url);
				}
				Log.e(TAG, "===grp_jidgrp_jidgrp_jid======" + grp_jid
						+ "@conference." + Config.IP);
				// Set after the branch, so every roster update is marked as a group chat and
				// carries the bare group id, not the full room address.
				xmpp_send_msg.setCustomtype(Customtype.GROUPCHAT
						.message_type());
				xmpp_send_msg.setGroupid(grp_jid);
				// Requests all four Smack message events (offline, delivered, displayed, composed)
				// before the receipt request is added, so both travel on the same packet.
				MessageEventManager.addNotificationsRequests(xmpp_send_msg,
						true, true, true, true);
				DeliveryReceiptManager
						.addDeliveryReceiptRequest(xmpp_send_msg);
				Log.d("Chat",
						"========DeliveryReceiptManager.hasDeliveryReceiptRequest(msg)======="
								+ DeliveryReceiptManager
										.hasDeliveryReceiptRequest(xmpp_send_msg));
				// Group updates go only to the listed members as primary recipients, with no cc or
				// bcc lists.
				MultipleRecipientManager.send(HieeService.xmppConnection,
						xmpp_send_msg, user_list, null, null);
				// Read only after a successful send, so a thrown XMPPException leaves packet_id
				// null.
				packet_id = xmpp_send_msg.getPacketID();
			}
		} catch (XMPPException e) {
			Log.e(TAG, "=====Message send Exception========" + e);
			e.printStackTrace();
		}
		return packet_id;
	}
	/**
	 * is_grp chooses the path: 1 sends to the group room through MultipleRecipientManager, 0 sends
	 * one-to-one on the connection; any other value builds nothing and returns null.
	 */
	public String send_to_user_message(String userjid, String message,
			String messagetype, int is_grp, String grp_jid, List<String> user_list) {
		packet_id = null;
		try {
			if (HieeService.UserOnline()) {
				Log.e(TAG, "===grp_jidgrp_jidgrp_jid======" + grp_jid
						+ "@conference." + Config.IP+"====is_grp===="+is_grp);
				if(is_grp==1){
				xmpp_send_msg = new Message(grp_jid + "@conference."
						+ Config.IP, Message.Type.chat);
				xmpp_send_msg.setCustomtype(Customtype.GROUPCHAT.message_type());
				xmpp_send_msg.setGroupid(grp_jid);
				// Stickers go into the sticker field rather than the body; text and location go
				// into the body. Any other type is sent with no body and no message type.
				if (messagetype
						.equalsIgnoreCase(MessageType.STICKER.message_tag())) {
					xmpp_send_msg.setMessagetype(MessageType.STICKER
							.message_tag());
					xmpp_send_msg.setSticker(message);
				} 
				else if (messagetype
						.equalsIgnoreCase(MessageType.TEXT
						.message_tag())) {
					xmpp_send_msg.setMessagetype(MessageType.TEXT
							.message_tag());
					xmpp_send_msg.setBody(message);
				}
				else if (messagetype
						.equalsIgnoreCase(MessageType.LOCATION.message_tag())) {
					xmpp_send_msg.setMessagetype(MessageType.LOCATION
							.message_tag());
					xmpp_send_msg.setBody(message);
				}
				Log.e(TAG, "===grp_jidgrp_jidgrp_jid======" + grp_jid
						+ "@conference." + Config.IP);
				MessageEventManager.addNotificationsRequests(xmpp_send_msg,
						true, true, true, true);
				DeliveryReceiptManager
						.addDeliveryReceiptRequest(xmpp_send_msg);
				Log.d("Chat",
						"========DeliveryReceiptManager.hasDeliveryReceiptRequest(msg)======="
								+ DeliveryReceiptManager
										.hasDeliveryReceiptRequest(xmpp_send_msg));
				MultipleRecipientManager.send(HieeService.xmppConnection,
						xmpp_send_msg, user_list, null, null);
				packet_id = xmpp_send_msg.getPacketID();
				}
				else if(is_grp==0){
					// One-to-one address is the bare user id at the configured host, for example
					// "u5" becomes "u5@" + Config.IP.
					xmpp_send_msg = new Message(userjid + "@" + Config.IP,
							Message.Type.chat);
			// Unlike the group path, this path also accepts RECEIPT messages, and it sets no group
			// id.
			xmpp_send_msg.setCustomtype(Customtype.CHAT.message_type());
			Log.d(TAG, "=====msg_body.====="+message+"=====messagetype==="+messagetype);
			if (messagetype
					.equalsIgnoreCase(MessageType.STICKER.message_tag())) {
				xmpp_send_msg.setSticker(message);
				xmpp_send_msg.setMessagetype(MessageType.STICKER
						.message_tag());
			} else if (messagetype
					.equalsIgnoreCase(MessageType.TEXT.message_tag())) {
				xmpp_send_msg.setBody(message);
				xmpp_send_msg.setMessagetype(MessageType.TEXT
						.message_tag());
			} else if (messagetype
					.equalsIgnoreCase(MessageType.RECEIPT.message_tag())) {
				xmpp_send_msg.setBody(message);
				xmpp_send_msg.setMessagetype(MessageType.RECEIPT
						.message_tag());
				// The enable flag mirrors the read-receipt preference: the string "true" only when
				// it equals 1, "false" for any other value.
				if (Application.prefrence.Getread_receipt() == 1) {
					xmpp_send_msg.setEnable("true");
				}else{
					xmpp_send_msg.setEnable("false");
				}
			}else if (messagetype
					.equalsIgnoreCase(MessageType.LOCATION.message_tag())) {
				xmpp_send_msg.setBody(message);
				xmpp_send_msg.setMessagetype(MessageType.LOCATION
						.message_tag());
			}
			MessageEventManager.addNotificationsRequests(xmpp_send_msg,
					true, true, true, true);
			DeliveryReceiptManager
					.addDeliveryReceiptRequest(xmpp_send_msg);
			Log.d("Chat",
					"========DeliveryReceiptManager.hasDeliveryReceiptRequest(msg)======="
							+ DeliveryReceiptManager
									.hasDeliveryReceiptRequest(xmpp_send_msg));
			// Sent directly on the connection, so user_list is not used on this path.
			HieeService.xmppConnection.sendPacket(xmpp_send_msg);
			Log.d("Chat", "======msg=======" + xmpp_send_msg);
			packet_id = xmpp_send_msg.getPacketID();
				}
			}
		} catch (XMPPException e) {
			Log.e(TAG, "=====Message send Exception========" + e);
			e.printStackTrace();
		}
		return packet_id;
	}
	/**
	 * Returns the chat-table row id from Insert_in_chat_db and passes that id, cast to int, as the
	 * conversation's message reference, so a row id beyond the int range would wrap. Group
	 * messages always update the conversation; one-to-one messages insert a conversation row when
	 * none exists for to_email, otherwise update it.
	 */
	public long insert_database_value(Context ctx, String user_jid,
			String msg_tag, String message, String message_type,
			String message_time, String server_time, String pckid,
			String msg_display_date, String msg_display_time,
			String message_time_ms, String message_delivery_status,
			String to_email, int unread_msg,String lati,String longi,int is_group,String group_jid, int enable_receipt) {
		long id = Application.insertdata.Insert_in_chat_db(user_jid, msg_tag,
				message, message_type, message_time, server_time, pckid,
				msg_display_date, msg_display_time, message_time_ms + "",
				message_delivery_status,lati,longi,0,is_group,group_jid, enable_receipt);

		if(is_group==1){
			Log.e(TAG, "==to_email=="+to_email+"==message_type======"+message_type+"===MessageType.STICKER.message_tag()===="+MessageType.STICKER.message_tag());
			// Type checks here use case-sensitive equals, unlike the case-insensitive checks in
			// the send methods.
			if(message_type.equals(MessageType.STICKER.message_tag())){
				Application.insertdata.Update_Conversation(to_email, message,
						message_time, Utils.sent, message_time_ms + "",
						unread_msg, (int) id,is_group,group_jid);
				}
			else if(message_type.equals(MessageType.LOCATION.message_tag())){
				// Location messages show the localized loc_sent string in the conversation instead
				// of the message text.
				Application.insertdata.Update_Conversation(to_email,
						ctx.getResources().getString(R.string.loc_sent), message_time,
						Utils.sent, message_time_ms + "", unread_msg, (int) id,is_group,group_jid);
				}
				else {
					Application.insertdata.Update_Conversation(to_email, message,
							message_time, Utils.sent, message_time_ms + "",
							unread_msg, (int) id,is_group,group_jid);
				}
		}else{
		// Counts existing one-to-one conversations for to_email, passing 0 and an empty group id,
		// so only a result of 0 leads to an insert.
		int cnt_conversation = Application.dbhelper.count_conversation(to_email, 0, "");
		Log.e("===Converastion===", "====tomail===" + to_email + "==cnt_conversation===" + cnt_conversation+"==message_type====="+message_type+"=====user_jid====="+user_jid);
		if (cnt_conversation == 0) {
			if(message_type.equals(MessageType.STICKER.message_tag())){
			// In a new conversation a sticker is recorded only when msg_tag is Utils.sent; any
			// other sticker tag gets no conversation row.
			if (msg_tag.equals(Utils.sent)) {
				Application.insertdata.Insert_in_conv_db(to_email, message,
						message_time, Utils.sent, message_time_ms + "", 0,
						(int) id,0,"");
				}
			}
			else if(message_type.equals(MessageType.LOCATION.message_tag())){
				Application.insertdata.Insert_in_conv_db(to_email,
						ctx.getResources().getString(R.string.loc_sent), message_time,
						Utils.sent, message_time_ms + "", 0, (int) id,0,"");
				}
				else {
					// Only this insert branch passes msg_tag through; the other inserts and every
					// update here record Utils.sent. Every insert stores an unread count of 0,
					// ignoring unread_msg.
					Application.insertdata.Insert_in_conv_db(to_email, message,
							message_time, msg_tag, message_time_ms + "", 0,
							(int) id,0,"");
				}
		} else {
			Log.e(TAG, "==to_email=="+to_email+"==message_type======"+message_type+"===MessageType.STICKER.message_tag()===="+MessageType.STICKER.message_tag());
			if(message_type.equals(MessageType.STICKER.message_tag())){
			Application.insertdata.Update_Conversation(to_email, message,
					message_time, Utils.sent, message_time_ms + "",
					unread_msg, (int) id,0,"");
			}
			else if(message_type.equals(MessageType.LOCATION.message_tag())){
				Application.insertdata.Update_Conversation(to_email,
						ctx.getResources().getString(R.string.loc_sent), message_time,
						Utils.sent, message_time_ms + "", unread_msg, (int) id,0,"");
				}
				else {
					Application.insertdata.Update_Conversation(to_email, message,
							message_time, Utils.sent, message_time_ms + "",
							unread_msg, (int) id,0,"");
				}
		}
		}
		return id;
	}
}
