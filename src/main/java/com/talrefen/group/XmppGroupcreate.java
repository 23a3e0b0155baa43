/*
 * Manages XMPP multi-user chat groups through Smack: creating a room and inviting members,
 * inviting new members to an existing room, turning received invitations into roster groups and
 * local database rows, and rejoining stored rooms. Invitations carry a comma-separated reason
 * string of group name, image url, thumb url and then member ids with '@' replaced by '$'. Both
 * task classes build that string and invitationReceived splits it back apart. Each path reads
 * HieeService.xmppConnection and reassigns the shared roster field from it. invitation_receive
 * must run before invitations reach the listener, and join_inGroup fills user_group_list, which
 * get_participate then walks.
 */
package com.talrefen.group;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.Config;
import com.talrefen.Conversation.Download_Image;
import com.talrefen.HieeService;
import com.talrefen.MessageType;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.RosterExchangeManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Used as a lazily created single instance through getInstance(); the constructor does no setup,
 * so every field starts from its initializer.
 */
public class XmppGroupcreate {
	
	/**
	 * Static, so it holds the room most recently created by any create_group task across
	 * instances.
	 */
	static MultiUserChat muc;
	final String TAG = "XmppGroupcreate";
	 Roster roster;
	 /**
	  * packid receives the id returned by grp_message_updation; grp_img_url and grp_thumb_url are
	  * written by the create_group constructor and read later in its doInBackground, so
	  * create_group tasks share them through this instance.
	  */
	 String packid = "", grp_img_url = "", grp_thumb_url = "";
	 
	
	/**
	 * Filled by join_inGroup, one element per room joined successfully; it is never cleared, so
	 * each further call appends again.
	 */
	List<MultiUserChat> user_group_list = new ArrayList<>();
	 public static XmppGroupcreate getInstance;
	 Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();
	public XmppGroupcreate() {
		 
	}
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static XmppGroupcreate getInstance() {
		if (getInstance == null) {
			getInstance = new XmppGroupcreate();
		}
		return getInstance;
	}
	/**
	 * Formats the current time in GMT with English month names as month abbreviation, two-digit
	 * day, year, and 12-hour time with an AM/PM marker, followed by a trailing space; three 'y'
	 * letters still print the full year.
	 */
	public String get_utctime() {
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyy hh:mm:ss a ",
				Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone("gmt"));
		String utc_time = df.format(new Date());

		return utc_time;
	}
	/**
	 * Registers the listener on the current connection, so the connection must already exist when
	 * this is called.
	 */
	public void invitation_receive(){
		MultiUserChat.addInvitationListener(HieeService.xmppConnection, invitation_listener);
		}

	Message thread_msg = new Message();
	/**
	 * Overwritten by each invitation that has a thumbnail; the download thread copies them into
	 * final locals so that a later invitation cannot change the values it posts.
	 */
	String grp_thumb = "", grp_jid = "";
	
	/**
	 * Mirrors a received room invitation into the roster and the database: ensures a roster group
	 * named after the room, records the inviter as admin and each listed id as a member, and on
	 * the group's first sighting stores the group row plus a "created group" event.
	 */
	InvitationListener invitation_listener = new InvitationListener() {
		
		@Override
		public void invitationReceived(Connection conn, String room, String inviter, String reason, String password,
				org.jivesoftware.smack.packet.Message message, String roomname) {
			try {
				Log.e(TAG, "====reason====" + reason+"=======room====="+room+"=="+"inviter=="+inviter+"=====roomname===="+roomname);

				String admin_user_nm = "";

				roster = HieeService.xmppConnection.getRoster();
				String room_virtual_jid[] = room.split("@"), room_admin[] = inviter.split("@");

				// reason holds: group name, image url, thumb url, then the member ids
				List<String> userlist = Arrays.asList(reason.split(","));

				// Indexed with the same i as userlist in the member loop, so it needs at least as
				// many entries as userlist has.
				List<String> grp_clr = Application.showtoast.get_grp_clr();

				RosterGroup newGroup = roster.getGroup(room_virtual_jid[0]);
				if (newGroup == null) {
					newGroup = roster.createGroup(room_virtual_jid[0]);
				}

				// The inviter is stored with flag "y" and the admin colour, only when no row for
				// this group and user exists yet.
				int admin_cnt = Application.dbhelper.count_user_in_grp(room_virtual_jid[0],room_admin[0]);
				if(admin_cnt == 0){

					Application.insertdata.insert_Group_UserInfo(room_virtual_jid[0],
							room_admin[0], "y",1,""+Application.showtoast.admin_clr(),0);
				}


				Log.e(TAG, "==message.getRoom_name()=="+message.getRoomname());

				String utc_time = get_utctime();
				// Starts at 3 to skip the name and the two urls; for a reason
				// "Team,img,thumb,a$x,b$y" the loop handles "a$x" and "b$y".
				for (int i = 3; i < userlist.size(); i++) {

					
					Log.e(TAG, "==userlist.get(i)=="+userlist.get(i));
					// Ids carry '$' in place of '@', so they are turned back into emails for the
					// contact lookup.
					User_info info = Application.dbhelper.fetch_username_frm_eid(userlist.get(i).replace( "$", "@"));

					// Unknown members other than the current user are fetched from their vCard;
					// loadvacard fills vcard_entry, and the getters then read from it.
					if (info.cnt == 0 && !userlist.get(i).equals(Application.prefrence.get_user_email_for_chat())) {
						 VCard vcard= Application.vcard_entry.loadvacard(userlist.get(i) + "@" + Config.IP);
						
						if (vcard != null) {
							admin_user_nm = Application.vcard_entry.getNickname();
							String imgpath = Application.vcard_entry.getImagepath();
							String thumbpath = Application.vcard_entry.getThumbpath();
							String prof_update = "";
							if (Application.vcard_entry.get_profile_update_time() != null) {
								prof_update = Application.vcard_entry.get_profile_update_time();
							}
							Log.e(TAG, "===imgpath===="+imgpath);
							Application.insertdata.insert_Contact_query("",
									userlist.get(i).replace("$","@"), userlist.get(i).replace("$", "@"),
									"", admin_user_nm, 1, 2, imgpath,
									"", "", "", prof_update,0,0, Add_by.EMAIL.add_by_tag(),thumbpath);
						}
					}

					
					// An existing roster entry is moved into the group. Otherwise a subscribed
					// presence is sent, the entry is created inside the group, and it is fetched
					// again; that fetch can return null, hence the check.
					RosterEntry entry = roster.getEntry(userlist.get(i) + "@" + Config.IP);
					if (entry != null) {
						
						newGroup.addEntry(entry);
						
					}else {
						Presence response = new Presence(Presence.Type.subscribed);
						response.setTo(userlist.get(i)+"@"+Config.IP);
						HieeService.xmppConnection.sendPacket(response);
					
						roster.createEntry(userlist.get(i)
								+ "@" + Config.IP, userlist.get(i), new String[]{room_virtual_jid[0]});
						
						entry = roster.getEntry(userlist.get(i) + "@"
								+ Config.IP);
						  
						if (entry!=null) {
							
							newGroup.addEntry(entry);
							
						}
					}

					// Each member row gets flag "n" and is inserted only once per group.
					int cnt = Application.dbhelper.count_user_in_grp(room_virtual_jid[0],
							userlist.get(i));

					if (cnt == 0) {
						Log.e(TAG, "===existng_grop_pojo ===Xmppgroupcreate=========");
						Application.insertdata.insert_Group_UserInfo(room_virtual_jid[0],
								userlist.get(i), "n", 1, grp_clr.get(i),0);
					}
				}

				// The inviter joins the roster group by the same steps as the members.
				RosterEntry entry = roster.getEntry(room_admin[0] + "@"
						+ Config.IP);
				if (entry != null) {
					
					newGroup.addEntry(entry);
					
				}else {
					Presence response = new Presence(Presence.Type.subscribed);
					response.setTo(room_admin[0]+"@"+Config.IP);
					HieeService.xmppConnection.sendPacket(response);
				
					roster.createEntry(room_admin[0]
							+ "@" + Config.IP, room_admin[0], new String[]{room_virtual_jid[0]});
					Log.e("==RosterGroup==", "==admin_id[0]==="+room_admin[0]);
					entry = roster.getEntry(room_admin[0] + "@"
							+ Config.IP);
					if (entry!=null) {
						
						newGroup.addEntry(entry);
					
					}
				}
				
				// admin_user_nm comes from the stored contact if one exists, otherwise from the
				// vCard; it is used for the "created group" text below.
				User_info info = Application.dbhelper.fetch_username_frm_eid(room_admin[0].replace("$", "@"));
				if (info.cnt == 0) {
					VCard vcard = Application.vcard_entry.loadvacard(room_admin[0] + "@" + Config.IP);
					if (vcard != null) {
						admin_user_nm = Application.vcard_entry.getNickname();
						String imgpath = Application.vcard_entry.getImagepath();
						String thumbpath = Application.vcard_entry.getThumbpath();
						String prof_update = "";
						if (Application.vcard_entry.get_profile_update_time() != null) {
							prof_update = Application.vcard_entry.get_profile_update_time();
						}
						Log.e(TAG, "===imgpath===="+imgpath);
						Application.insertdata.insert_Contact_query("",
								room_admin[0].replace("$", "@"), room_admin[0].replace("$", "@"),
								"", admin_user_nm, 1, 2, imgpath,
								"","", "", prof_update,0,0,Add_by.EMAIL.add_by_tag(),thumbpath);
					}
				}else {
					admin_user_nm = info.username;
				}
				Log.e(TAG, "======ReceiveInvitation=====room==="+room+"====inviter=="+inviter+"==reason==="
						+reason+"===message=getBody==="+message.getBody()+"======message.getFrom()===="+message.getFrom());
			
			
				// Group data and the creation event are written only the first time this group is
				// seen; repeated invitations only update roster and membership.
				int cnt = Application.dbhelper.count_group(room_virtual_jid[0]);
				if (cnt == 0) {
					
				
					// Fields 0, 1 and 2 of the reason string supply the name, image url and thumb
					// url.
					Application.insertdata.insert_Group_data(room_virtual_jid[0], userlist.get(0),
							userlist.get(1), "", userlist.get(2), "", 0,
							utc_time);

					ConvertUTCDate utcdate = new ConvertUTCDate();
					String current_date_time = utcdate._funConvertdate(Application.prefrence.Gettime());

					String msg_display_date = utcdate._fun_getddmm(current_date_time);
					String msg_display_time = utcdate._fun_getmin(current_date_time);
				
					long milli_sec = utcdate._fun_getmillisec(Application.prefrence.Gettime());

					long id = Application.insertdata.Insert_in_chat_db(Application.prefrence.get_user_email_for_chat(), Utils.sent, admin_user_nm+" created group",
							MessageType.EVENT.message_tag(), current_date_time, current_date_time, "", msg_display_date, msg_display_time, ""+milli_sec, Message_deliver.DELIEVER.message_status(),
							"", "",0,1,room_virtual_jid[0],0);
					// The conversation row is written only when the chat insert returned a nonzero
					// id, and that id links the two rows.
					if (id != 0) {

						Application.insertdata.Insert_in_conv_db(Application.prefrence.get_user_email(), admin_user_nm + " created group",
								current_date_time, Utils.sent, "" + milli_sec, 1, (int) id,
								1,room_virtual_jid[0]);
					
						// The thumbnail is fetched only when field 2 contains "http".
						if(userlist.get(2).contains("http") && userlist.get(2).length()>0){
							grp_thumb = userlist.get(2);
							grp_jid = room_virtual_jid[0];
							final String thumb_for_thread = grp_thumb;
							final String jid_for_thread = grp_jid;
							// load the group thumbnail through the handler
							new Thread(){
								public void run() {
									Log.e(TAG, "==RUN ON Thread====");
									Message thread_msg = Message.obtain();
									thread_msg.arg1 = 1; 
									 Bundle bundle = new Bundle();
								     bundle.putString("thumb", thumb_for_thread);
								     bundle.putString("grpjid", jid_for_thread);
								     thread_msg.setData(bundle);
									handler.sendMessage(thread_msg);
									
										}
							}.start();	
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "===create_group==="+e);
			}
		
			
		}
	};
	/**
	 * Built with the Looper of the thread that constructed this instance, so that thread must have
	 * one. It reads the "thumb" and "grpjid" keys set by the posting thread and loads a 200 by 200
	 * bitmap keyed by the group jid.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.e(TAG, "==RUN ON Thread==2222==");
             Bundle bundle = msg.getData();
             String thumb = bundle.getString("thumb");
             String grpjid = bundle.getString("grpjid");
							Download_Image.BitmapManager.INSTANCE.loadBitmap(thumb, 200, 200, grpjid,
									grpjid, 1);
			
			// Returning false lets Handler.handleMessage run as well after this callback.
			return false;
		}
	});
	/**
	 * Logs the user and name of every entry in the roster group "test1"; nothing is returned or
	 * stored.
	 */
	public void get_rostergroup(){
		roster = HieeService.xmppConnection.getRoster();
		RosterGroup  group = roster.getGroup("test1");
		Log.e(TAG, "==group====="+group);
		if (group != null) {
			Collection<RosterEntry> entry = group.getEntries();
			List<RosterEntry> list = new ArrayList<RosterEntry>(entry);
			for (RosterEntry list_entry : list) {
				Log.e(TAG, "==list_entry.getUser()====="+list_entry.getUser()+"===list_entry.getName()====="+list_entry.getName());
			}
		
		}
		
	}
	public void join_inGroup(){
		try {
	
			List<String> list_grp_jid = Application.dbhelper.fetch_all_group_jid();
			for (String grp_jid : list_grp_jid) {
				try {
					MultiUserChat muc = new MultiUserChat(HieeService.xmppConnection,grp_jid+"@conference." + Config.IP);
					muc.join(grp_jid);
					Log.e(TAG, "===GROUP User join in group==========");
					user_group_list.add(muc);
				} catch (Exception e) {
					Log.e(TAG, "=====Error while join in group=========="+e);
				}
			}
		
			
		} catch (Exception e) {
			Log.e(TAG, "=====Error while join in group=========="+e);
			e.printStackTrace();
		}
	}
	/**
	 * Logs each joined room's nickname and occupant count. It attaches a subject listener with an
	 * empty body, and every call adds another listener to each room.
	 */
	public void get_participate(){
		Log.e(TAG, "===GROUP get_participate=====user_group_list.size()====="+user_group_list.size());
		for (MultiUserChat muc : user_group_list) {
			Log.e(TAG, "===GROUP User join in group==========");
			Log.e(TAG, "===GROUP getNickname()==="+muc.getNickname()+"====getOccupantsCount====="+muc.getOccupantsCount());
			
			muc.addSubjectUpdatedListener(new SubjectUpdatedListener() {
				
				@Override
				public void subjectUpdated(String subject, String from) {
					
				}
			});
			
			
		}
	}
	
	/**
	 * Creates the room on a background thread. OnInit runs before the work, and onPostExecute
	 * reports either success or an error depending on raise_error.
	 */
	class create_group extends AsyncTask<Void, Void, Void> {

		String group_jid , grp_name_userlist, group_name,user_group_list ;
		List<Contact_Pojo> user_list;
		Group_create_Inter group_create_interface;
		boolean raise_error;
		
		public create_group(String g_jid, List<Contact_Pojo> u_list,
				Group_create_Inter grp_interface, String grp_name, String user_grp_list,
				String imgurl, String thumb_url) {
			group_jid = g_jid;
			user_list = u_list;
			group_name = grp_name;
			group_create_interface = grp_interface;
			user_group_list = user_grp_list;
			grp_img_url = imgurl;
			grp_thumb_url = thumb_url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When the user is offline no network call is made and the task reports an error.
			if(HieeService. UserOnline()){
				try {
					
					
					get_utctime();
				
					muc = new MultiUserChat(HieeService.xmppConnection, group_jid + "@conference."
							+ Config.IP);

					// The group jid doubles as the creator's nickname. The answer form then sets
					// the standard multi-user chat options that make the room moderated, public,
					// persistent and open to invites and subject changes.
					muc.create(group_jid);

					muc.grantAdmin(Application.prefrence.get_user_email_for_chat());

					Form form = muc.getConfigurationForm();

					Form submitForm = form.createAnswerForm();

					submitForm.setAnswer("muc#roomconfig_moderatedroom", true);
					submitForm.setAnswer("muc#roomconfig_publicroom", true);
					submitForm.setAnswer("muc#roomconfig_persistentroom", true);
					submitForm.setAnswer("muc#roomconfig_allowinvites", true);
					submitForm.setAnswer("muc#roomconfig_changesubject", true);

					muc.sendConfigurationForm(submitForm);

					roster = HieeService.xmppConnection.getRoster();
					RosterGroup newGroup = roster.createGroup(group_jid);
					
					
					 // user_group_list is expected to be already '$'-encoded; a name "Team", urls
					 // "img" and "thumb" and the list "a$x,b$y" give "Team,img,thumb,a$x,b$y",
					 // which invitationReceived reads starting at index 3.
					 grp_name_userlist = group_name+ ","
										+ grp_img_url + "," + grp_thumb_url+","
							+ user_group_list;
					
					for (int i = 0; i < user_list.size(); i++) {
						
						muc.invite(user_list.get(i).getEmail().replace("@", "$") + "@"
								+ Config.IP, grp_name_userlist, "chkgrp2222");
					
						RosterEntry entry = roster.getEntry(user_list
								.get(i).getEmail().replace("@", "$") + "@" + Config.IP);
						if (entry!=null) {
							newGroup.addEntry(entry);
						}else {
							// A missing entry is created directly inside the group, so it is not
							// added to newGroup again.
							roster.createEntry(user_list.get(i).getEmail().replace("@", "$") + "@" + Config.IP,
									user_list.get(i).getEmail().replace("@", "$"), new String[]{group_jid});
						   }

					}
					
					Log.e(TAG, "=======Create Group successfullyy=======");
				} catch (Exception e) {
					// Any failure sets raise_error, and onPostExecute then calls
					// OnError_whilecreate in place of the success callback.
					raise_error = true;
					Log.e(TAG, "===create_group==="+e);
				}
				}else{
					raise_error = true;
				}
		
			return null;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			group_create_interface.OnInit();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!raise_error){
				group_create_interface.Onsuccessfully_created(group_jid,"",group_name);
			}else{
				group_create_interface.OnError_whilecreate();
			}
			
		
			

		}

	}
	
	/**
	 * Invites new members into an existing room and tells existing members about them with a group
	 * update message; the callbacks follow the same order as create_group.
	 */
	class Add_new_member_invitation extends AsyncTask<Void, Void, Void> {
		
		 String group_jid,group_name,img_url,thumb_url;
		List<Contact_Pojo> new_member_user_list;
		Group_create_Inter group_create_interface;
		ArrayList<Group_details_pojo> existng_grop_pojo;
		 ArrayList<String> user_list = new ArrayList<String>();
		boolean raise_error;
		
		Add_new_member_invitation(String g_jid,String g_name, List<Contact_Pojo> new_u_list,
				Group_create_Inter grp_interface, ArrayList<Group_details_pojo> exst_grp_pojo
				,String imgurl , String thumburl) {
			group_jid = g_jid;
			new_member_user_list = new_u_list;
			group_create_interface = grp_interface;
			existng_grop_pojo = exst_grp_pojo;
			group_name = g_name;
			img_url = imgurl;
			thumb_url = thumburl;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A missing, disconnected or unauthenticated connection each set raise_error without
			// any network call.
			if(HieeService.xmppConnection != null){
				if(HieeService.xmppConnection.isConnected()){
					if(HieeService.xmppConnection.isAuthenticated()){

						try {

							raise_error = false;

							MultiUserChat muc = new MultiUserChat(HieeService.xmppConnection,group_jid+"@conference." + Config.IP);

							// The room is joined first with the group jid as nickname, and the
							// invites are sent from that joined room.
							muc.join(group_jid);

							roster = HieeService.xmppConnection.getRoster();

							StringBuilder  occupants_builder = new StringBuilder();
							StringBuilder new_user_builder =  new StringBuilder();

							// The full member list gets existing members other than the current
							// user, then the new ones, with commas only between items. Existing
							// members [me, a@x] and new [b@y] give "a$x,b$y" here and "b$y" in
							// new_user_builder.
							for(Group_details_pojo pojo : existng_grop_pojo){
								if(!pojo.getEmail_id().equals(Application.prefrence.get_user_email())){
									if(occupants_builder.length() > 0){
										occupants_builder.append(",");
									}
									occupants_builder.append(pojo.getEmail_id().replace("@", "$"));
								}
							}

							for(Contact_Pojo pojo : new_member_user_list){

								if(new_user_builder.length() > 0){
									new_user_builder.append(",");
								}
								if(occupants_builder.length() > 0){
									occupants_builder.append(",");
								}

								occupants_builder.append(pojo.getEmail().replace("@","$"));
								new_user_builder.append(pojo.getEmail().replace("@","$"));

							}


							// Same layout as create_group's reason string, so invitationReceived
							// can parse what new members receive.
							String grp_user_list = group_name+","+img_url+","+thumb_url+","+occupants_builder.toString();

							String grp_newuser_list = new_user_builder.toString();
							RosterGroup newGroup = roster.getGroup(group_jid);
							if (newGroup == null) {
								newGroup = roster.createGroup(group_jid);
							}
							
							new RosterExchangeManager(HieeService.xmppConnection);

							for (int i = 0; i < new_member_user_list.size(); i++) {
								Log.e(TAG, "===existng_grop_pojo ===Inviteee========="+new_member_user_list.get(i).getEmail());
								
								muc.invite(new_member_user_list.get(i).getEmail().replace("@","$") + "@" + Config.IP, grp_user_list, "");
								
								RosterEntry entry = roster.getEntry(new_member_user_list
										.get(i).getEmail().replace("@","$") + "@" + Config.IP);
								if (entry!=null) {
									newGroup.addEntry(entry);
								}else {
									roster.createEntry(new_member_user_list.get(i).getEmail().replace("@", "$") + "@" + Config.IP,
											new_member_user_list.get(i).getEmail().replace("@", "$"), new String[]{group_jid});
								   }

							}

							
							// The update goes to existing members other than the current user,
							// each as a full address; new members learn of the group through the
							// invite. user_list is a field, so a second run of the same task adds
							// to it.
							for (int i = 0; i < existng_grop_pojo.size(); i++) {
								if(!existng_grop_pojo.get(i).getEmail_id().equals(Application.prefrence.get_user_email()))
								user_list.add(existng_grop_pojo.get(i).getEmail_id().replace("@","$")
										+ "@" + Config.IP);
							}
							if(HieeService.xmppConnection != null && HieeService.xmppConnection.isAuthenticated()){
								// The update carries the '$'-encoded list of new user ids, and its
								// returned id is kept in packid.
								packid = xmppsend_msg.grp_message_updation("", RosterGroupTag.rostergroup_insert.roster_group_msg(), group_jid, user_list, grp_newuser_list,"","","");
							}
						} catch (XMPPException e) {
							
							raise_error = true;
							e.printStackTrace();
						}
					}
					else{
						raise_error = true;
					}
				}
				else{
					raise_error = true;
				}
			}
			else{
				raise_error = true;
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			group_create_interface.OnInit();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(!raise_error){
				group_create_interface.Onsuccessfully_created(group_jid,"",group_name);
			}else{
				group_create_interface.OnError_whilecreate();
			}

		}

	}
}
