/*
 * Sends chat rows that were queued while offline to the XMPP server, and handles related catch-up
 * work. sendOffline_msgs and send_grp_Offline_msgs read pending rows from Application.dbhelper and
 * build and send a Smack Message through send_to_user_message. When that returns a non-empty
 * packet id, update_contact marks the row SENT. receive_Offlinemessage walks the server's offline
 * message store and keeps a list of the nodes already seen. download_map fetches a map image for
 * each pending location row on a Convert_Img_byte task and stores it Base64-encoded.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Customtype;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.Pojo.Offline_msg_pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Group_details_pojo;
import com.talrefen.group.Message_receive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MultipleRecipientManager;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class SendOfflinemessage {
	List<Offline_msg_pojo> offline_msgs=new ArrayList<Offline_msg_pojo>();
	Context context;
	/**
	 * Iterator over the server's offline messages; receive_Offlinemessage replaces it on each
	 * pass.
	 */
	Iterator<org.jivesoftware.smack.packet.Message> it;
	org.jivesoftware.smack.packet.Message message;
	String receivfrm;
	String currentDateandTime;
	boolean offline_msg_bool;
	List<Group_details_pojo> grp_det_pojo;
	List<String> grp_user_list=new ArrayList<String>();
	final String TAG="SendOfflinemessage";
	/**
	 * Offline nodes collected during the current pass of receive_Offlinemessage.
	 */
	List<String> offlinemsg_list=new ArrayList<String>();
	/**
	 * Nodes from earlier passes; a recursive pass skips any message whose node is listed here.
	 */
	List<String> copy_offlinemsg_list=new ArrayList<String>();
	/**
	 * Shared field that each send overwrites; its packet id is read right after sending, before
	 * the next row replaces it.
	 */
	Message xmpp_send_msg;
	OfflineMessageManager offlineManager;	
	/**
	 * Hold the body and packet id of the last offline message read; each iteration overwrites
	 * them.
	 */
	String msgbody="",msgpacketId="";
	
	/**
	 * The context is used only by download_map, to read the map key string resource.
	 */
	public SendOfflinemessage(Context con)
	{
		this.context=con;
	}
	
	/**
	 * Sends each one-to-one pending row (fetch_Pendingmsgs(0)) in cursor order. A row whose send
	 * returns null or an empty string is left unchanged in the database.
	 */
	public void sendOffline_msgs()
	{
		String msg;
		Cursor cursor=Application.dbhelper.fetch_Pendingmsgs(0);
		Log.e(TAG,"=sendOffline_msgs==cursor.getCount()===="+cursor.getCount());
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id=cursor.getInt(cursor.getColumnIndex("_id"));
				String user_id=cursor.getString(cursor.getColumnIndex("user_jid"));
				msg=cursor.getString(cursor.getColumnIndex("message"));
				String msg_type=cursor.getString(cursor.getColumnIndex("message_type"));
				String msg_time_ms=cursor.getString(cursor.getColumnIndex("message_time_ms"));
				String msg_pck_id=cursor.getString(cursor.getColumnIndex("pck_id"));
				// A location goes out as "lat,long", as Chat sends it live; the row's message holds its map.
				if(msg_type.equals(MessageType.LOCATION.message_tag()))
					msg=cursor.getString(cursor.getColumnIndex("latitude"))+","+cursor.getString(cursor.getColumnIndex("longitude"));
				// isgrp 0, an empty group JID and a null list make send_to_user_message take its
				// direct branch.
				String packet_id=send_to_user_message(_id,user_id,msg,msg_type,msg_time_ms,msg_pck_id,0,"",null);
				Log.e(TAG,"==packet_id=="+packet_id);
				// An empty string means the user was offline and nothing was sent; null means the
				// send threw. Only a real packet id is stored, with status SENT.
				if(packet_id!=null&&packet_id.length()>0)
				update_contact(_id, packet_id, Message_deliver.SENT.message_status());
			} while(cursor.moveToNext());
		}
		if(cursor!=null)
			cursor.close();
	}
	
	/**
	 * Same loop as sendOffline_msgs, but over group rows (fetch_Pendingmsgs(1)). After a
	 * successful send it also tells obj the row id and packet id; a null obj means only the
	 * database is updated.
	 */
	public void send_grp_Offline_msgs(Message_receive obj) {
		String msg;
		Log.e(TAG,"=send_grp_Offline_msgs====");
		Cursor cursor=Application.dbhelper.fetch_Pendingmsgs(1);
		Log.e(TAG,"=sendOffline_msgs==cursor.getCount()===="+cursor.getCount());
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id=cursor.getInt(cursor.getColumnIndex("_id"));
				String user_id=cursor.getString(cursor.getColumnIndex("user_jid"));
				msg=cursor.getString(cursor.getColumnIndex("message"));
				String msg_type=cursor.getString(cursor.getColumnIndex("message_type"));
				String msg_time_ms=cursor.getString(cursor.getColumnIndex("message_time_ms"));
				String msg_pck_id=cursor.getString(cursor.getColumnIndex("pck_id"));
				int is_grp=cursor.getInt(cursor.getColumnIndex("is_group"));
				String group_jid=cursor.getString(cursor.getColumnIndex("group_jid"));
				if(msg_type.equals(MessageType.LOCATION.message_tag()))
					msg=cursor.getString(cursor.getColumnIndex("latitude"))+","+cursor.getString(cursor.getColumnIndex("longitude"));
				// Builds the recipient list for each row from the group's members, leaving out the
				// own account and adding "@"+Config.IP. For example, members a, b and self give
				// ["a@IP","b@IP"]. The shared list is cleared first, so each row sees only its own
				// group.
				grp_det_pojo=Application.dbhelper.fetch_group_details(group_jid);
				grp_user_list.clear();
				for(int i=0;i<grp_det_pojo.size();i++){
					if(!grp_det_pojo.get(i).getUser_jid().equals(Application.prefrence.get_user_email_for_chat()))
					grp_user_list.add(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
				}
				// The own chat id passed here is not used by the group branch, which addresses the
				// conference JID instead.
				String packet_id=send_to_user_message(_id,Application.prefrence.get_user_email_for_chat(),msg,msg_type,msg_time_ms,msg_pck_id,is_grp,group_jid,grp_user_list);
				Log.e(TAG,"==packet_id=="+packet_id);
				if(packet_id!=null&&packet_id.length()>0){
					update_contact(_id, packet_id, Message_deliver.SENT.message_status());
					Log.e(TAG,"====_dbid==="+_id+"==message_receive==="+obj);
					if(obj!=null){
						Log.e(TAG,"====_dbid==IFFF===="+_id);
						obj.update_pending_msg_status(_id,packet_id);
					}
				}
				
			} while(cursor.moveToNext());
		}
		if(cursor!=null)
			cursor.close();
		
	}
	
	/**
	 * Returns the sent packet id, "" when HieeService.UserOnline() is false, and null if anything
	 * throws. isgrp 1 selects the group path; any other value is sent direct. msg_type is matched
	 * ignoring case; a type not matched gets no body or message type, but is still sent.
	 */
	public String send_to_user_message(int _dbid,String user_jid,String msg_body,String msg_type,String msg_time_ms,String msg_pck_id,int isgrp,String group_jid,List<String> grp_List)
	{
		String packet_id="";
		try {
			Log.d(TAG, "===packet_id==msg_body.HieeService.UserOnline()====="+HieeService.UserOnline());
			if(HieeService.UserOnline())
			{
				Log.e(TAG, "===is_grp======"+isgrp+"===message==="+msg_body);
				if(isgrp==1){
					// Group messages go to "<group_jid>@conference.<IP>" with type chat and carry
					// the group id and the GROUPCHAT custom type.
					xmpp_send_msg = new Message(group_jid+"@"+"conference."+Config.IP,Message.Type.chat);
					// Unlike the direct branch below, this branch has no RECEIPT case.
					if(msg_type.equalsIgnoreCase(MessageType.STICKER.message_tag())){
						xmpp_send_msg.setMessagetype(MessageType.STICKER.message_tag());
						xmpp_send_msg.setSticker(msg_body);
					}
					else if(msg_type.equalsIgnoreCase(MessageType.TEXT.message_tag())){
						xmpp_send_msg.setMessagetype(MessageType.TEXT.message_tag());
						xmpp_send_msg.setBody(msg_body);
					}
					else if(msg_type.equalsIgnoreCase(MessageType.LOCATION.message_tag())){
						xmpp_send_msg.setMessagetype(MessageType.LOCATION.message_tag());
						xmpp_send_msg.setBody(msg_body);
					}
					Log.e(TAG, "===grp_jidgrp_jidgrp_jid======"+group_jid+"@"+"conference."+Config.IP);
					xmpp_send_msg.setCustomtype(Customtype.GROUPCHAT.message_type());
					xmpp_send_msg.setGroupid(group_jid);
					// Asks for the offline, delivered, displayed and composing event notifications
					// and a delivery receipt. These must be attached before the packet is sent.
					MessageEventManager.addNotificationsRequests(xmpp_send_msg, true, true, true, true);
					DeliveryReceiptManager.addDeliveryReceiptRequest(xmpp_send_msg);
					Log.d("Chat", "========DeliveryReceiptManager.hasDeliveryReceiptRequest(msg)======="+DeliveryReceiptManager.hasDeliveryReceiptRequest(xmpp_send_msg));
					// Sends to each JID in grp_List as a "to" recipient, with no cc or bcc list.
					MultipleRecipientManager.send(HieeService.xmppConnection,xmpp_send_msg, grp_List, null, null);
					packet_id=xmpp_send_msg.getPacketID();
				}
				else{
					// Direct messages use the full JID "<user>@<IP>/talrefen<resource id>".
					xmpp_send_msg = new Message(user_jid+"@"+Config.IP+"/talrefen"+Application.prefrence.get_Resource_ID(),Message.Type.chat);
					Log.d(TAG, "===packet_id==msg_body.====="+msg_body+"=====messagetype==="+msg_type);
					if(msg_type.equalsIgnoreCase(MessageType.STICKER.message_tag())){
						xmpp_send_msg.setSticker(msg_body);
						xmpp_send_msg.setMessagetype(MessageType.STICKER.message_tag());
					}
					else if(msg_type.equalsIgnoreCase(MessageType.TEXT.message_tag())){
						xmpp_send_msg.setBody(msg_body);
						xmpp_send_msg.setMessagetype(MessageType.TEXT.message_tag());
					}
					else if(msg_type.equalsIgnoreCase(MessageType.RECEIPT.message_tag())){
						xmpp_send_msg.setBody(msg_body);
						xmpp_send_msg.setMessagetype(MessageType.RECEIPT.message_tag());
					}
					else if(msg_type.equalsIgnoreCase(MessageType.LOCATION.message_tag())){
						xmpp_send_msg.setBody(msg_body);
						xmpp_send_msg.setMessagetype(MessageType.LOCATION.message_tag());
					}
					MessageEventManager.addNotificationsRequests(xmpp_send_msg, true, true, true, true);
					DeliveryReceiptManager.addDeliveryReceiptRequest(xmpp_send_msg);
					// Marks this as a plain CHAT custom type; the group branch uses GROUPCHAT.
					xmpp_send_msg.setCustomtype(Customtype.CHAT.message_type());
					Log.d("Chat", "========DeliveryReceiptManager.hasDeliveryReceiptRequest(msg)======="+DeliveryReceiptManager.hasDeliveryReceiptRequest(xmpp_send_msg));
					HieeService.xmppConnection.sendPacket(xmpp_send_msg);
					Log.d("Chat", "======msg======="+xmpp_send_msg);
					packet_id=xmpp_send_msg.getPacketID();
				}
			}
		} catch(Exception e){
			Log.e(TAG, "===Exception while in send offline messages===="+e);
			return null;
		}
		return packet_id;
				
	}
	
	/**
	 * Stores the packet id and new status on the chat row with the given database id.
	 */
	void update_contact(int db_id,String pack_id,String status)
    {
        Application.insertdata.Update_Chat(db_id, pack_id, status);
    }
	
	/**
	 * Reads the server's offline messages once. For each message whose node is not yet in
	 * copy_offlinemsg_list, it records the node, logs the delay stamp and reduces the sender to
	 * its user part. If the count grew during the pass, it runs again. For example, firstcnt 3 and
	 * secondcnt 5 copy 3 nodes into copy_offlinemsg_list, and the next pass skips those 3. An
	 * XMPPException while fetching is only printed.
	 */
	public void receive_Offlinemessage() {
		try {
			int counter=0;
			offlineManager=new OfflineMessageManager(HieeService.xmppConnection);
			System.out.println("==========OFF===="+"receive_Offlinemessage" + "==" + offlineManager.getMessageCount());
			System.out.println("==========OFF===="+"receive_Offlinemessage" + "==" + offlinemsg_list.size());
			// The count is taken before getMessages, so messages that arrive during iteration show
			// up as secondcnt>firstcnt.
			int firstcnt=offlineManager.getMessageCount();
			// get the off line messages
			it = offlineManager.getMessages();
			System.out.println("==========OFF==="+"receive_Offlinemessage="+it.hasNext());
		    System.out.println("==========OFF===="+"receive_Offlinemessage"+"===getMessageCount==="+offlineManager.getMessageCount());
		    while (it.hasNext()) {       	
		    	counter++;
		    	offline_msg_bool = true;
		    	message = it.next();
		    	System.out.println("receive offline messages, the Received from ["
						+ message.getFrom() + "] the message:"
						+ message.getBody() + "===Message packet ID===" + message.getPacketID());
				msgbody = message.getBody();
				// The offline extension's node identifies the stored message and serves as the key
				// for skipping duplicates.
				org.jivesoftware.smackx.packet.OfflineMessageInfo info = (org.jivesoftware.smackx.packet.OfflineMessageInfo) 
				message.getExtension("offline","http://jabber.org/protocol/offline");
				System.out.println("=======OFF====ON SET=HHH=info.getNode()==========="+info.getNode());
				if(!copy_offlinemsg_list.contains(info.getNode()))
				{
					offlinemsg_list.add(info.getNode());
					DelayInformation inf=null;
	                // The delay extension holds the original send time. A failure reading it is
	                // logged and leaves inf null, so the date is simply not logged.
	                try {
		                 inf = (DelayInformation) message.
		                         getExtension("x", "jabber:x:delay");
	                } catch(Exception ex) {
	                	 System.out.println("====Exception===="+ex);
	                }
				if(inf!=null)
				{
					Date date=inf.getStamp();
					System.out.println("==OFF===="+"date======"+date);
				}
				msgpacketId = message.getPacketID();
				receivfrm = message.getFrom();
				// Only senders containing Config.IP are cut to the part before "@"; for example
				// "alice@<IP>/res" becomes "alice". Other senders keep the full address.
				if (receivfrm.contains(Config.IP)) {
					String[] Receivefrom = receivfrm.split("@");
					receivfrm = Receivefrom[0];
				}
				System.out.println("=======OFF====ON SET=HHH=FFF==========="+message.getBody());
				}
		    }
			try {
				int secondcnt=offlineManager.getMessageCount();
				System.out.println("=======OFF====ON SET=HHH=secondcnt==========="+secondcnt);
				System.out.println("=======OFF====ON SET=HHH=offlinemsg_list =====size======"+offlinemsg_list.size());
				System.out.println("=======OFF====ON SET=HHH=copy_offlinemsg_list =====size======"+copy_offlinemsg_list.size());
				// more messages arrived while reading, so fetch again skipping already seen nodes
				if(secondcnt>firstcnt){
					System.out.println("=======OFF====ON SET=HHH=Calling Again==========="+message.getBody());
					// The nodes are copied before the list is cleared, so the recursive call can
					// still skip them.
					copy_offlinemsg_list.addAll(offlinemsg_list);
					offlinemsg_list.clear();
					receive_Offlinemessage();
				}
			}
			 catch (XMPPException e) {
					e.printStackTrace();
				}
			} catch (XMPPException e1) {
				e1.printStackTrace();
			}
		}
	
	/**
	 * Builds a map URL for each pending map row from its latitude, longitude and the resource map
	 * key, and starts one concurrent Convert_Img_byte per row. The cursor can be closed right
	 * after the loop because each task keeps only its URL and row id.
	 */
	public void download_map(){
		String latitude,longitude;
		Cursor cursor=Application.dbhelper.fetch_Pending_Maps();
		Log.e(TAG,"======sendOffline_msgs=Query===cursor.getCount()=="+cursor.getCount());
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id=cursor.getInt(cursor.getColumnIndex("_id"));
				String user_id=cursor.getString(cursor.getColumnIndex("user_jid"));
				latitude=cursor.getString(cursor.getColumnIndex("latitude"));
				longitude=cursor.getString(cursor.getColumnIndex("longitude"));
				String Map_Url=Utils.GetMapUrl(latitude+"", longitude+"",context.getResources().getString(R.string.map_key));
				Convert_Img_byte byt = new Convert_Img_byte(Map_Url,_id);
				AsyncTaskExecutor.executeConcurrently(byt);
			} while(cursor.moveToNext());
			
		}
		cursor.close();
	}
	/**
	 * Downloads the map image off the main thread and, in onPostExecute, writes it into row id as
	 * Base64. The exception flag carries a failure from doInBackground to onPostExecute.
	 */
	public class Convert_Img_byte extends  AsyncTask<Void, Void, Void> {
		String loc_url;
		ByteArrayBuffer baf;
		Bitmap bitmap;
		Context context;
		boolean exception=false;
		String imageEncoded="";
		 int id;
		public Convert_Img_byte(String Urlimg,int _id) {
			loc_url = Urlimg;
			id=_id;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The buffer starts at 1024 bytes and grows as the stream is read byte by byte.
			baf = new ByteArrayBuffer(1024);
			BufferedInputStream bis = null;
			
			try {
			           URL imageUrl = new URL(loc_url);
		                URLConnection ucon = imageUrl.openConnection();
		                InputStream is = ucon.getInputStream();
		                bis = new BufferedInputStream(is);
		                Log.e("====bis=====", "===bis==="+bis);
		                
		                int current = 0;

		                while ((current = bis.read()) != -1) {
		                  baf.append((byte) current);
		                }
			} catch (Exception e) {
				exception=true;
				Log.d("ImageManager",
						"ImageManager ASYNC TASK Error: " + e.toString());
			} finally {
				// The stream is closed whether or not reading succeeded; a failure while closing
				// is only logged.
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						Log.d("ImageManager", "ImageManager close error: " + e.toString());
					}
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("====exception=====", "===exception==="+exception);
			// After any download error the database row is left unchanged.
			if (!exception) {
				imageEncoded = Base64.encodeToString(baf.toByteArray(),Base64.DEFAULT);
				Application.dbhelper.Update_msg_location(imageEncoded, 0,id);
			}
		}
	}
}
