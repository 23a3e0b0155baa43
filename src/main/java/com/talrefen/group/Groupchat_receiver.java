/*
 * Handles incoming group-chat XMPP packets on a Smack connection. Text, sticker and location
 * messages are stored in the local database, then either handed to an open conversation screen or
 * turned into a notification. Roster-tag packets change group membership, admin, subject or
 * picture in the local tables and the server roster. Recieve_message picks the content by message
 * type and passes it to Insert_messgae, which skips packet ids already stored, derives the display
 * timestamps, writes the chat row and updates the conversation list. group_entry_receive
 * dispatches on the roster tag and relies on add_user_in_contact and remove_frm_group; state is
 * shared through the Application singletons and a few instance fields.
 */
package com.talrefen.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Config;
import com.talrefen.Conversation.Download_Image;
import com.talrefen.Conversation.User_group_details;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.VCard;

public class Groupchat_receiver {
	
	final String TAG = "Groupchat_receiver";
	/**
	 * Set from the sender address by Recieve_message and only read there for logging; it holds the
	 * part before the first "@".
	 */
	String[] to_jid;
	private static Groupchat_receiver fINSTANCE;
	Message thread_msg = new Message();
	Calendar calender;
	Message_receive message_receive;
    Context context;
     /**
      * Both are set only by the profile-picture-add branch of group_entry_receive, so they keep
      * the last group and thumbnail URL seen and start out empty.
      */
     String group_jid="",thumb_img="";
     /**
      * Instance fields used by the throttle in Receive_conversation_msg; they are overwritten on
      * every call, so they only hold the most recent values.
      */
     long diff_time,get_milli_sec;
     /**
      * Overwritten by every location message in Recieve_message, so concurrent calls on one
      * instance would share these two values.
      */
     String lattitude,longitude;
     /**
      * Created lazily in Insert_messgae on first use and then reused for every later message.
      */
     ConvertUTCDate utcdate;
    /**
     * Leaves message_receive null; Recieve_message takes its callback as a parameter, so dispatch
     * does not depend on this field.
     */
    public Groupchat_receiver(Context context) {
		super();
		this.context = context;
	}
	public Groupchat_receiver(Context context,Message_receive message_receive) {
		super();
		this.message_receive = message_receive;
		this.context = context;
	}
	
	 public void Receive_conversation_msg(Message_conversation_interface msg_conv_interface,org.jivesoftware.smack.packet.Message msg){
		  if(msg_conv_interface!=null){
			  Log.e("==Recieve_message==", "===INTERFACE CALL=Receive_conversation_msg===="+message_receive+"===Receive_conversation_msg==="+msg.getFrom());
				
				// This local Calendar shadows the field of the same name, which stays unset.
				Calendar calender = Calendar.getInstance();
			    get_milli_sec =calender.getTimeInMillis();
				// The last forwarding time comes from preferences, so the window is shared by
				// every instance and survives the object. Example: stored time 10,000 ms and now
				// 12,000 ms gives 2,000, so the message is dropped. At 12,600 ms the difference is
				// 2,600, so the message is forwarded and 12,600 becomes the new stored time.
				diff_time = get_milli_sec - Application.prefrence.get_update_time();
				Log.e("Groupchat_receiver", "===PushNotification =="+"diff_time=Receuve=="+diff_time+"====get_milli_sec===="+get_milli_sec+"====Application.prefrence.get_Push_time()===="+Application.prefrence.get_update_time());
				Log.e("Groupchat_receiver", "===PushNotification=="+"get_milli_sec===="+get_milli_sec);
				// pass the message on at most once every 2.5 seconds
				if(diff_time > 2500)
				{
					msg_conv_interface.conversation_receive_message(msg);
					// The time is stored only after forwarding, so messages inside the window are
					// discarded rather than queued.
					Application.prefrence.Store_update_time(get_milli_sec);
				}
	
		  }
	  }
	 
	  /**
	   * Messages with a null type, an unknown type, or an empty body or sticker are ignored
	   * without storing anything.
	   */
	  public void Recieve_message(Message_receive message_receive,org.jivesoftware.smack.packet.Message message) {
		  Log.e("==Recieve_message==", "===INTERFACE CALL=message_receive===="+message_receive+"===message.getFrom()==="+message.getFrom()+"===message.getBody()===="+message.getBody()+"====message.getGroupid()======="+message.getGroupid());
		if(message.getMessagetype()!=null)
		{

			if(message.getMessagetype().equals(MessageType.TEXT.message_tag()))
			{
				if(message.getBody()!=null&& message.getBody().toString().length()>0)
				{
					
					to_jid = message.getFrom().split("@");
					Log.e("==Recieve_message==", "===INTERFACE CALL=to_jid===="+to_jid[0]);
					Insert_messgae(message_receive,message,message.getBody().toString(),MessageType.TEXT.message_tag(),"0","0",false);
				}
			}else if(message.getMessagetype().equals(MessageType.STICKER.message_tag())){
				if(message.getSticker()!=null&&message.getSticker().toString().length()>0){
					to_jid = message.getFrom().split("@");
					Log.e("==Recieve_message==", "===INTERFACE CALL=to_jid===="+to_jid[0]);
					Insert_messgae(message_receive,message, message.getSticker().toString(),MessageType.STICKER.message_tag(),"0","0",false);
				}
			}
			else if(message.getMessagetype().equals(MessageType.LOCATION.message_tag()))
			 {
				 if(message.getBody()!=null&& message.getBody().toString().length()>0)
			      {
					
					 to_jid = message.getFrom().split("@");
					 Log.e("==Recieve_message==", "===INTERFACE CALL=to_jid===="+to_jid[0]);
					 // The body is expected to be "latitude,longitude". Without a comma the split
					 // returns one element and reading index 1 throws, which nothing here catches.
					 String[] lat_long=message.getBody().toString().split(",");
					 lattitude=lat_long[0];
					 longitude=lat_long[1];
					 String Map_Url = Utils.GetMapUrl(""+lattitude, ""+longitude,context.getResources().getString(R.string.map_key));
					 // Downloads the map image on the calling thread. converbyte never returns
					 // null, but on any failure it returns an empty or partial buffer.
					 ByteArrayBuffer baf= converbyte(Map_Url);
					 
					String imageEncoded = Base64.encodeToString(baf.toByteArray(),Base64.DEFAULT);
					// Base64 of an empty buffer is an empty string, so this branch separates a
					// failed download from a usable image. The failure case is stored as well,
					// with the exception flag set to true.
					if(imageEncoded!=null&&imageEncoded.length()>0){
						
						Insert_messgae(message_receive,message, imageEncoded, MessageType.LOCATION.message_tag(),lattitude,longitude,false);
					} else {
						 Insert_messgae(message_receive,message, imageEncoded, MessageType.LOCATION.message_tag(),lattitude,longitude,true);
					}
			        
			      }
			}
		}
		
	}

	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(android.os.Message msg) {
			Log.e("Groupchat_receiver", "==RUN ON Thread==2222==");
			Bundle bndle = msg.getData();
			String thumb=bndle.getString("thumb");
			String grpjid=bndle.getString("grpjid");
			Download_Image.BitmapManager.INSTANCE.loadBitmap(thumb, 200, 200,grpjid,grpjid,1);
			return false;
		}
	});
	
    /**
     * The roster tag selects exactly one branch. A null tag, or any exception in a branch, ends
     * the whole method at that point with only a log line, so later steps of that branch do not
     * run. For example, if removeEntry throws, the local group row is not deleted.
     */
    public void group_entry_receive(Group_info_update_interface grp_info_update,org.jivesoftware.smack.packet.Message message){
		
		try {

			Roster roster = HieeService.xmppConnection.getRoster();
			// The subject is written to the database before the listener is notified, so a
			// listener that rereads the database sees the new value.
			if(message.getRostertag().equals(RosterGroupTag.rostergroup_change_subject.roster_group_msg()))
			{
				Log.e("====Roster=======", "====group_subject======="+message.getBody()+"===group_jid===="+message.getGroupid());
				Application.insertdata.Update_group_subject(message.getBody(), message.getGroupid());
				if(grp_info_update!=null)
				{
					grp_info_update.Group_subject_update(message.getBody(),message.getGroupid());
				}
			}
			else if(message.getRostertag().equals(RosterGroupTag.rostergroup_delete.roster_group_msg()))
			{

				Log.e("====Roster=======", "====user_jid======="+message.getUser_entry_jid()+"===group_jid===="+message.getGroupid());
				// Server roster groups are named by the group id, and members are addressed as the
				// user id plus "@" plus Config.IP.
				RosterGroup roster_grp=roster.getGroup(message.getGroupid());

				if(roster_grp!=null)
				{
					Log.e("====Roster=======", "====roster_grp======="+roster_grp);
					Log.e("====Roster=======", "====roster_grp==getName====="+roster_grp.getName());
					RosterEntry roster_entry=roster_grp.getEntry(message.getUser_entry_jid()+"@"+Config.IP);
					Log.e("====Roster=======", "====user_jid======="+roster_grp.getName()+"=1111111=getEntryCount==="+roster_grp.getEntryCount());
					Log.e("====Roster=======", "====roster_entry======="+roster_entry);
					if(roster_entry!=null)
					{
						roster_grp.removeEntry(roster_entry);
						Log.e("====Roster=======", "====user_jid======="+roster_grp.getName()+"=222222=getEntryCount==="+roster_grp.getEntryCount()+"=2222222=getName======"+roster_entry.getName());
					}
				}
				// The local row is removed even when the roster group or entry was not found on
				// the server.
				Application.dbhelper.delete_user_from_group(message.getGroupid(), message.getUser_entry_jid());
				if(grp_info_update!=null)
				{
					grp_info_update.Group_user_update(message.getGroupid(),message.getUser_entry_jid(),0,"");
				}
				// When the removed member is the local user, they also leave the multi-user chat
				// room.
				if(message.getUser_entry_jid().equals(Application.prefrence.get_user_email_for_chat())){
					remove_frm_group(message.getGroupid());
				}
			}
			else if(message.getRostertag().equals(RosterGroupTag.rostergroup_admin.roster_group_msg()))
			{

				Log.e("===RosterTag===", "=====new_admin_jid===="+message.getAdmin_entry_jid()+"====group_jid===="+message.getGroupid());
				Log.e("====Roster=======", "====user_jid======="+message.getUser_entry_jid()+"===group_jid===="+message.getGroupid()+"===new_admin_jid=="+message.getAdmin_entry_jid());
				RosterGroup roster_grp=roster.getGroup(message.getGroupid());
				if(roster_grp!=null)
				{
					Log.e("====Roster=======", "====roster_grp======="+roster_grp);
					Log.e("====Roster=======", "====roster_grp==getName====="+roster_grp.getName());
					RosterEntry roster_entry=roster_grp.getEntry(message.getUser_entry_jid()+"@"+Config.IP);
					Log.e("====Roster=======", "====user_jid======="+roster_grp.getName()+"=1111111=getEntryCount==="+roster_grp.getEntryCount());
					Log.e("====Roster=======", "====roster_entry======="+roster_entry);
					if(roster_entry!=null)
					{
						roster_grp.removeEntry(roster_entry);
						Log.e("====Roster=======", "====user_jid======="+roster_grp.getName()+"=222222=getEntryCount==="+roster_grp.getEntryCount()+"=2222222=getName======"+roster_entry.getName());
					}
				}
				// The admin change reuses the removal steps for the outgoing user, then records
				// the new admin. The listener gets flag 1 and the new admin id, where a plain
				// removal sends 0 and an empty string.
				Application.dbhelper.delete_user_from_group(message.getGroupid(), message.getUser_entry_jid());
				Application.insertdata.Update_group_admin(message.getGroupid(), message.getAdmin_entry_jid());
				if(grp_info_update!=null)
				{
					grp_info_update.Group_user_update(message.getGroupid(),message.getUser_entry_jid(),1,message.getAdmin_entry_jid());
				}
				if(message.getUser_entry_jid().equals(Application.prefrence.get_user_email_for_chat())){
					remove_frm_group(message.getGroupid());
				}
			}
			else if(message.getRostertag().equals(RosterGroupTag.rostergroup_insert.roster_group_msg()))
			{

				Log.e("====.rostergroup_insert=======", "====user_jid======="+message.getUser_entry_jid()+"===group_jid==="+message.getGroupid());


				// The current member count is the starting colour index. Each user in a
				// comma-separated list takes the next index; for example, 4 existing members and
				// "a,b" give a index 4 and b index 5.
				int user_count=Application.dbhelper.count_members_in_grp(message.getGroupid());
				if(message.getUser_entry_jid().contains(","))
				{
					String[] user_jid_list = message.getUser_entry_jid().split(",");
					for (int i = 0; i < user_jid_list.length; i++) 
					{

						Log.e("===roster tag===", "==user_jid_list==FOR="+user_jid_list[i]);
						add_user_in_contact(user_jid_list[i],message.getGroupid(),user_count);
						user_count++;
					}

				}else{
					Log.e("===roster tag===","==user_jid=ELSE=="+message.getUser_entry_jid());
					add_user_in_contact(message.getUser_entry_jid(),message.getGroupid(),user_count);
				}
				if(grp_info_update!=null)
				{
					// The listener receives the raw user field, which may still hold the whole
					// comma-separated list.
					grp_info_update.Group_user_update(message.getGroupid(),message.getUser_entry_jid(),0,"");
				}
			}

			else if(message.getRostertag().equals(RosterGroupTag.rostergroup_profilepic_remove.roster_group_msg()))
			{

				Application.insertdata.remove_group_imgpath(message.getGroupid(), "");

			}
			else if(message.getRostertag().equals(RosterGroupTag.rostergroup_profilepic_add.roster_group_msg()))
			{

				// Both image caches are cleared so that a picture cached under an unchanged URL is
				// not shown in place of the new one.
				Application.imageLoader.clearDiscCache();
				Application.imageLoader.clearMemoryCache();
				Application.insertdata.Update_group_imgurl_path(message.getGroupid(),message.getGrp_prof_url(),message.getGrp_prof_thumburl(),"");
				group_jid=message.getGroupid();
				thumb_img=message.getGrp_prof_thumburl();
				// Starts User_group_details as a service. This needs the context given to the
				// constructor to be non-null.
				Intent msgIntent = new Intent(context, User_group_details.class);
				context.startService(msgIntent);
			}

		}

		catch (Exception e) {
			Log.e("Groupchat_receiver", "=group_entry_receive=="+e);
		}
		
		
	}
    
    void remove_frm_group(String group_jid){
    	MultiUserChat muc;
		try {
			muc = new MultiUserChat(HieeService.xmppConnection,group_jid+"@conference."+Config.IP);
			muc.join(group_jid);
			muc.leave();
		} catch (Exception e) {
			Log.e("===RosterTag===", "=remove_frm_group=Exception=="+e);
		}
    	
    }
    
    
    void update_group_info(Group_info_update_interface grp_info_update,org.jivesoftware.smack.packet.Message message){
		
		
	}

	/**
	 * user_jid carries "$" where the local database stores "@", so lookups replace it. The roster
	 * address is user_jid plus "@" plus Config.IP. Any exception, including a colour index beyond
	 * the colour list, stops the method after whatever steps already ran.
	 */
	void add_user_in_contact(String user_jid,String group_jid,int user_count) {
		try {
			Roster roster = HieeService.xmppConnection.getRoster();
			User_info info = Application.dbhelper.fetch_username_frm_eid(user_jid.replace("$", "@"));
			
			List<String> grp_clr = Application.showtoast.get_grp_clr();
			// A count of 0 means the user has no contact row yet. One is created from the vCard,
			// whose nickname and image path are read back from the shared vcard_entry object that
			// loadvacard filled. If no vCard loads, no contact row is created, but the group steps
			// below still run.
			if(info.cnt == 0)
			{
				Log.e("Roster==", "===existng_grop_pojo" +" ===RosterObserver add contact=========");
				VCard vcard=Application.vcard_entry.loadvacard(user_jid+"@"+Config.IP);
				if(vcard!=null)
				{
					String admin_user_nm=Application.vcard_entry.getNickname();
					String imgpath=Application.vcard_entry.getImagepath();
					Log.e("===RosterTag", "===imgpath===="+imgpath);
					Application.insertdata.insert_Contact_query("", user_jid.replace("$", "@"), "",
							"",admin_user_nm ,1,
							2,imgpath, "", "","",  "",0,0,Add_by.EMAIL.add_by_tag(),imgpath);

				}
				

			}
			
			// A user already listed in the group changes neither the local table nor the roster,
			// so a repeated insert is harmless.
			int cnt=Application.dbhelper.count_user_in_grp(group_jid, user_jid);
			if(cnt==0)
			{
				// The colour is picked by position, so user_count must be smaller than the size of
				// the colour list returned by get_grp_clr.
				Application.insertdata.insert_Group_UserInfo( group_jid, user_jid,"n", 1, grp_clr.get(user_count),0);
				RosterGroup roster_grp=roster.getGroup(group_jid);
				if(roster_grp==null)
					roster_grp=roster.createGroup(group_jid);
				RosterEntry entry =roster.getEntry(user_jid+"@"+Config.IP);
				if(entry!=null)
				{
				
	                roster_grp.addEntry(entry);
	                
				}else{
					// For a user not yet on the roster, this sends a subscribed presence first,
					// then creates the entry. The entry is fetched again before it is added to the
					// group, because createEntry returns nothing that could be used.
					Presence response = new Presence(Presence.Type.subscribed);
					response.setTo(user_jid+"@"+Config.IP);
					HieeService.xmppConnection.sendPacket(response);
					
					roster.createEntry(user_jid+"@"+Config.IP, user_jid, null);
					RosterEntry entry1 =roster.getEntry(user_jid+"@"+Config.IP);

	                if(entry1!=null)
	                {
	                    roster_grp.addEntry(entry1);
	                }
				}

			}

		}catch (Exception e) {
			Log.e("===roster tag====", "==add_user_in_contact=Exception===="+e);	
		}
	
}
	
	/**
	 * Reads the response one byte at a time into a buffer that starts at 1024 bytes and grows. On
	 * any error it logs and returns what it has read so far, so the result is never null but may
	 * be empty or truncated.
	 */
	public ByteArrayBuffer converbyte(String loc_url)
	{

		ByteArrayBuffer baf = new ByteArrayBuffer(1024);
		URLConnection ucon = null;
		InputStream is = null;
		
        try {
        	URL imageUrl = new URL(loc_url);
            
            ucon = imageUrl.openConnection();
            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
              
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            
            }
        
        } catch (Exception e) {
            Log.e("ImageManager", "ImageManager ASYNC TASK Error: " + e.toString());
        } finally {
            // Only the underlying stream is closed. Closing it releases the buffered wrapper's
            // source, and HTTP connections are also disconnected.
            if (is != null) {
                try { is.close(); } catch (Exception e) { }
            }
            if (ucon instanceof HttpURLConnection) {
                ((HttpURLConnection) ucon).disconnect();
            }
        }
		
		return baf;
		
		
	 }

	/**
	 * The exception flag changes only one integer argument of Insert_in_chat_db, 1 when false and
	 * 0 when true. Nothing happens unless the packet id is new and the chat row insert returns a
	 * non-zero id.
	 */
	private void Insert_messgae(Message_receive message_receive,org.jivesoftware.smack.packet.Message xmpp_msg_pack,String message, String msg_type,String latitude,String longitude,boolean exception) {

		String Pn_user_title = "",Pn_msg="";
		long milli_sec = 0	;
		String _getminute="", ddmm="", current_date_time = "";

		if(utcdate == null){
			utcdate = new ConvertUTCDate();
		}
		int id = 0;
		String[] to_user = xmpp_msg_pack.getFrom().split("@");
		String packet_id = xmpp_msg_pack.getPacketID();
		String grp_jid = xmpp_msg_pack.getGroupid();
		
		// A packet id that is already stored means a redelivered message, which is skipped
		// completely. A packet without an id throws here, uncaught.
		int cnt = Application.dbhelper.Count_pckid(packet_id.trim());
		Log.e("Groupchat_receiver", "===cnt==" +cnt);
		if(cnt == 0)
		{
			// The sender's colour inside this group, passed on to the open conversation screen.
			String grp_clr=Application.dbhelper.group_user_clr(to_user[0], grp_jid);
			
			Calendar calender = Calendar.getInstance();
			TimeZone timezone = calender.getTimeZone();
			SimpleDateFormat date_without_time = new SimpleDateFormat("dd-MM-yyyy ",Locale.getDefault());  
			SimpleDateFormat date_with_time = new SimpleDateFormat("hh:mm aa",Locale.getDefault());  
			// The full pattern keeps only whole seconds and prints a literal GMT in the device
			// time zone. Parsing the formatted string back loses milliseconds, so a stamp of
			// 14:05:33.789 becomes 14:05:33.000.
			SimpleDateFormat date_full = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy",Locale.getDefault()); 
			SimpleDateFormat date_mnth = new SimpleDateFormat("EEE MMM dd ",Locale.getDefault()); 
			date_full.setTimeZone(timezone);
			
			// offline messages carry the original send time in a delay extension
			DelayInformation inf=(DelayInformation)xmpp_msg_pack.getExtension("x", "jabber:x:delay"); 
			System.out.println("====Info===="+ inf);
			if(inf != null)
			{
				Log.e("Groupchat_receiver", "==Offline=====Offlinemsg======="+ inf.getStamp()+"==current_date_time===="+current_date_time+"====message===="+message);
				try 
			    {
					// Offline messages use the delayed send time for all derived fields.
					Date formattedDate = inf.getStamp() ;
					ddmm = date_mnth.format(formattedDate);
					current_date_time = date_full.format(formattedDate);
					Date date_date_widout_time = date_full.parse(current_date_time);
					 String date_widout_time = date_without_time.format(date_date_widout_time);
					 Log.d("Chat", "==Offline======Offlinemsg==calender.getTime();====="+ calender.getTime().toString()+"=====current_date_time===="+current_date_time+"==Offlinemsg===ddmm======"+ddmm+"====message======"+message);
					 formattedDate = date_full.parse(current_date_time);
					 _getminute = date_with_time.format(formattedDate);
					 Log.d("Chat", "==current_Calendar.DATE==="+date_widout_time+"===time==="+_getminute);
					 // Despite the variable name, this is the parsed full timestamp with the time
					 // of day, not midnight. Only the date-only string, which is logged, drops the
					 // time.
					 milli_sec = date_date_widout_time.getTime();
				
					 Log.d("Chat", "=Offline=====Offlinemsg=milli_sec=====" + milli_sec+"===message===="+message);
				} 
			    catch (Exception e2) 
			    {
			        // If parsing fails, the fields not yet set stay empty or 0, and the message is
			        // still stored with them.
			        e2.printStackTrace();
			    }
			    
			 
			}else{
			try 
		    {
		        // Live messages use the time held in preferences, converted by ConvertUTCDate,
		        // instead of a timestamp from the packet.
		        current_date_time=utcdate._funConvertdate(Application.prefrence.Gettime());
				Date date_ddmm = date_full.parse(current_date_time);
				ddmm = date_mnth.format(date_ddmm);
				Date date_date_widout_time = date_full.parse(current_date_time);
				 String date_widout_time = date_without_time.format(date_date_widout_time);
				 Log.d("Chat", "====calender.getTime();====="+ calender.getTime().toString()+"=====current_date_time===="+current_date_time+"=====ddmm======"+ddmm);
				 Date formattedDate = date_full.parse(current_date_time);
				 _getminute = date_with_time.format(formattedDate);
				 Log.d("Chat", "==current_Calendar.DATE==="+date_widout_time+"===time==="+_getminute);
				 milli_sec =utcdate._fun_getmillisec(Application.prefrence.Gettime());
				  Log.d("Chat", "====Offline====Offlinemsg===Online===milli_sec=====" + milli_sec);
			} 
		    catch (Exception e1) 
		    {
		        e1.printStackTrace();
		    }
			}
			long roe_id;
			if(!exception){
			 roe_id = Application.insertdata.Insert_in_chat_db( to_user[0], Utils.receive, message, msg_type, current_date_time, current_date_time, packet_id, ddmm, _getminute, ""+milli_sec, Message_deliver.PENDING.message_status(), latitude, longitude,1,1,grp_jid,0);
			} else {
				 roe_id = Application.insertdata.Insert_in_chat_db( to_user[0], Utils.receive, message, msg_type, current_date_time, current_date_time, packet_id, ddmm, _getminute, ""+milli_sec, Message_deliver.PENDING.message_status(), latitude, longitude,0,1,grp_jid,0);
			}

			if(roe_id != 0){

				id = (int) roe_id;
				User_info userinfo = Application.dbhelper.fetch_username_frm_eid(to_user[0].replace("$", "@"));
				String group_name = Application.dbhelper.get_groupname(grp_jid);
				String grp_user_name=Utils.getContactName(context,to_user[0].replace("$", "@"));
				String group_U_name;
				// Prefers the sender's name in the device contacts. Otherwise it shows the sender
				// id, a tilde and the stored username.
				if(grp_user_name != null && grp_user_name.length() > 0)
				{
					group_U_name = grp_user_name;	
				} else {
					 group_U_name = to_user[0] + " ~ " +userinfo.username;	
				}
				String Pn_ticker = group_U_name+"@"+group_name;

				Log.e("Groupchat_receiver", "===GROUPCHAT RECEIVE==IFFFF=="+msg_type);
				if(message_receive != null)
				{
					// The UI callback is used only when the open group matches this message's
					// group. Otherwise the message is counted as unread and a notification is
					// raised.
					if( Utils.getGrp_jid().equals(grp_jid))
					{
						// Location rows show the word "location" in the conversation list instead
						// of the Base64 image.
						if(msg_type.equals(MessageType.LOCATION.message_tag()))
						{
							Log.e("Groupchat_receiver", "===msg_type==IFFFF=="+msg_type);
							Application.insertdata.Update_Conversation(to_user[0].replace("$", "@"), "location", current_date_time,Utils.receive, ""+milli_sec, 0, id,1,grp_jid);
						} else {
							Application.insertdata.Update_Conversation(to_user[0].replace("$", "@"), message, current_date_time,Utils.receive, ""+milli_sec, 0, id,1,grp_jid);
						}
						// The open chat gets the message directly, and its conversation row is
						// updated with an unread value of 0, so no notification is sent.
						message_receive.receive_message(id,to_user[0].replace("$", "@"), message, msg_type, current_date_time, packet_id, ddmm, _getminute, ""+milli_sec,latitude,longitude,group_U_name,grp_clr);
					}else{

						// A count of 0 means the group has no conversation-list row yet, so one is
						// inserted with an unread value of 1. Otherwise fetch_unreadmsg updates
						// the existing row.
						int is_user_in_conv = Application.dbhelper.Count_user_in_conv("", 1, grp_jid);
						Log.e("Groupchat_receiver", "===grp_tot_unread_msg==grp_tot_unread_msg=="+is_user_in_conv);
						if(msg_type.equals(MessageType.LOCATION.message_tag()))
						{
							Log.e("Groupchat_receiver", "===msg_type==ELSEEEEEEEEEE=="+msg_type);
							if(is_user_in_conv == 0)
							{
								Application.insertdata.Insert_in_conv_db(to_user[0].replace("$", "@"), "location", current_date_time,Utils.receive, ""+milli_sec, 1, id,1,grp_jid);
							} else {
								Application.dbhelper.fetch_unreadmsg(to_user[0].replace("$", "@"), "location", current_date_time,Utils.receive, ""+milli_sec, id,1,grp_jid);
							}
						} else {
							if(is_user_in_conv == 0)
							{
								Application.insertdata.Insert_in_conv_db(to_user[0].replace("$", "@"), message, current_date_time,Utils.receive, ""+milli_sec, 1, id,1,grp_jid);
							} else {
								Application.dbhelper.fetch_unreadmsg(to_user[0].replace("$", "@"), message, current_date_time,Utils.receive, ""+milli_sec, id,1,grp_jid);	
							} 
						}
						int tot_unread_msg = Application.dbhelper.Count_user_total_unread();
						int grp_tot_unread_msg = Application.dbhelper.Count_user_unread("", 1, grp_jid);
						// Unread messages in other chats produce a summary: total 5 and group 3
						// give "5 New messages" under the app title. If only this group has unread
						// messages, one message shows as "sender:text" and several as a count
						// under the group name.
						if(tot_unread_msg > grp_tot_unread_msg)
						{
							Pn_user_title = "TalreFen";
							Pn_msg =  tot_unread_msg + " New messages";
						} else if (grp_tot_unread_msg ==1 && grp_tot_unread_msg == tot_unread_msg ) {
							Pn_user_title = group_name;
							Pn_msg = group_U_name+":"+ (msg_type.equals(MessageType.LOCATION.message_tag()) ? "location" : message);
						} else if (grp_tot_unread_msg > 1 && grp_tot_unread_msg == tot_unread_msg) 
						{
							Pn_user_title = group_name;
							Pn_msg = grp_tot_unread_msg +" New messages";
						}	
						// If none of the three cases matches, for example both counts are 0, the
						// title and text stay empty, and the notification is still sent.
						send_notification_screen(Pn_ticker, Pn_user_title, Pn_msg,msg_type,Pn_msg,"",null);
					}
				}else {
					int is_user_in_conv = Application.dbhelper.Count_user_in_conv("", 1, grp_jid);
					Log.e("Groupchat_receiver", "===grp_tot_unread_msg==grp_tot_unread_msg=="+is_user_in_conv);
					if(msg_type.equals(MessageType.LOCATION.message_tag()))
					{
						Log.e("Groupchat_receiver", "===msg_type==ELSEEEEEEEEEE=="+msg_type);
						if(is_user_in_conv == 0)
						{
							Application.insertdata.Insert_in_conv_db(to_user[0].replace("$", "@"), "location", current_date_time,Utils.receive, ""+milli_sec, 1, id,1,grp_jid);
						} else {
							Application.dbhelper.fetch_unreadmsg(to_user[0].replace("$", "@"), "location", current_date_time,Utils.receive, ""+milli_sec, id,1,grp_jid);
						}
					} else {
						if(is_user_in_conv == 0)
						{
							Application.insertdata.Insert_in_conv_db(to_user[0].replace("$", "@"), message, current_date_time,Utils.receive, ""+milli_sec, 1, id,1,grp_jid);
						} else {
							Application.dbhelper.fetch_unreadmsg(to_user[0].replace("$", "@"), message, current_date_time,Utils.receive, ""+milli_sec, id,1,grp_jid);	
						} 
					}

					int grp_tot_unread_msg = Application.dbhelper.Count_user_unread("", 1, grp_jid);

					int tot_unread_msg = Application.dbhelper.Count_user_total_unread();

					if(tot_unread_msg > grp_tot_unread_msg)
					{
						Pn_user_title = "TalreFen";
						Pn_msg =  tot_unread_msg + " New messages";
					} else if (grp_tot_unread_msg ==1 && grp_tot_unread_msg == tot_unread_msg ) {
						Pn_user_title = group_name;
						Pn_msg = group_U_name+":"+ (msg_type.equals(MessageType.LOCATION.message_tag()) ? "location" : message);
					} else if (grp_tot_unread_msg > 1 && grp_tot_unread_msg == tot_unread_msg) 
					{
						Pn_user_title = group_name;
						Pn_msg = grp_tot_unread_msg +" New messages";
					}
					send_notification_screen(Pn_ticker, Pn_user_title, Pn_msg,msg_type,Pn_msg,"",null);
				}
			}

		}
	}
	/**
	 * Forwards to the shared notifier with a fixed 0 argument; every caller here passes an empty
	 * email and a null bitmap.
	 */
	public void send_notification_screen(String ticker,String usernm,String msg,String type,String noti_msg,String email,Bitmap bitmap)
    {
    	System.out.println("==========pushnotification1========");
		System.out.println("==========pushnotification2========");
		Application.push_notification.send_notification(ticker, usernm, msg,type,noti_msg,email,0,bitmap);
    }
}
