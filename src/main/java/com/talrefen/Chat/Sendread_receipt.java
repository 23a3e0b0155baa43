/*
 * Sends receipt messages for database rows, either all rows returned by fetch_receipt_msgs or one
 * contact's rows from fetch_user_receipt_msgs. Each row's stored packet id becomes the body of a
 * RECEIPT chat message to that user, flagged with the user's read-receipt preference. When the
 * send yields a non-empty id, the row is updated to READ_RECEIPT. Nothing is sent while
 * HieeService reports the user offline.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Customtype;
import com.talrefen.HieeService;
import com.talrefen.MessageType;

import org.jivesoftware.smack.packet.Message;

public class Sendread_receipt {
	Context context;
	final String TAG="Sendread_receipt";
	Message xmpp_send_msg;
	
	
	public Sendread_receipt(Context con)
	{
		this.context=con;
	}
	
	public void fetch_receipt_msgs()
	{
		String msg;
		Cursor cursor=Application.dbhelper.fetch_receipt_msgs();
		Log.e(TAG,"=sendOffline_msgs==cursor.getCount()===="+cursor.getCount());
		// try/finally closes the cursor even if a send throws partway through the rows.
		try {
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id=cursor.getInt(cursor.getColumnIndex("_id"));
				String user_id=cursor.getString(cursor.getColumnIndex("user_jid"));
				msg=cursor.getString(cursor.getColumnIndex("message"));
				String msg_type=cursor.getString(cursor.getColumnIndex("message_type"));
				String msg_time_ms=cursor.getString(cursor.getColumnIndex("message_time_ms"));
				String msg_pck_id=cursor.getString(cursor.getColumnIndex("pck_id"));
				// Of the row's columns, only _id, user_jid and pck_id are used; the original
				// packet id is sent as the receipt body.
				send_to_user_message(_id,user_id,msg_pck_id);
			} while(cursor.moveToNext());
		}
		} finally {
			if(cursor!=null) cursor.close();
		}
	}
	
	/**
	 * Same loop as fetch_receipt_msgs, limited to the rows of the given jid.
	 */
	public void fetch_user_msgs(String jid)
	{
		String msg;
		Cursor cursor=Application.dbhelper.fetch_user_receipt_msgs(jid);
		Log.e(TAG,"=sendOffline_msgs==cursor.getCount()===="+cursor.getCount());
		try {
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id=cursor.getInt(cursor.getColumnIndex("_id"));
				String user_id=cursor.getString(cursor.getColumnIndex("user_jid"));
				msg=cursor.getString(cursor.getColumnIndex("message"));
				String msg_type=cursor.getString(cursor.getColumnIndex("message_type"));
				String msg_time_ms=cursor.getString(cursor.getColumnIndex("message_time_ms"));
				String msg_pck_id=cursor.getString(cursor.getColumnIndex("pck_id"));
				send_to_user_message(_id,user_id,msg_pck_id);
			} while(cursor.moveToNext());
		}
		} finally {
			if(cursor!=null) cursor.close();
		}
	}
	
	public String send_to_user_message(int _dbid,String user_jid,String msg_body)
	{
		String packet_id="";
    	// Returns "" and leaves the row untouched when offline. A send exception is not caught
    	// here and passes up to the calling loop.
    	if(HieeService.UserOnline())
		{
			// The receipt is addressed to the full JID with the "/Humming" resource prefix plus
			// the stored resource id.
			xmpp_send_msg = new Message(user_jid+"@"+Config.IP+"/Humming"+Application.prefrence.get_Resource_ID(),Message.Type.chat);
			xmpp_send_msg.setBody(msg_body);
			xmpp_send_msg.setCustomtype(Customtype.CHAT.message_type());
			xmpp_send_msg.setMessagetype(MessageType.RECEIPT.message_tag());
			// The enable flag is "true" only when the preference equals 1. Any other value sends
			// "false", but the receipt is still sent.
			if(Application.prefrence.Getread_receipt()==1){
				xmpp_send_msg.setEnable("true");
			}
			else{
				xmpp_send_msg.setEnable("false");
			}
			HieeService.xmppConnection.sendPacket(xmpp_send_msg);
			Log.d("Chat", "======msg======="+xmpp_send_msg);
			packet_id=xmpp_send_msg.getPacketID();
			Log.d("Chat", "======packet_id======="+packet_id);
			if(packet_id!=null&&packet_id.length()>0)
			update_msg(_dbid, packet_id, Message_deliver.READ_RECEIPT.message_status());
	      }
		return packet_id;
	}
	
	void update_msg(int db_id,String pack_id,String status)
    {
        Application.insertdata.Update_Chat_read_receipt(db_id, pack_id, status);
    }
}
