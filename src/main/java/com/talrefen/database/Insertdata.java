/*
 * Turns caller-supplied field values into ContentValues rows for the Contact, Chat, conversation,
 * Groupinfo and Groupuser tables and hands each row to the shared static Application.dbhelper,
 * which must be set before any method here is called. Each method builds a fresh ContentValues,
 * puts only the columns it means to write, and makes exactly one helper call with the table name
 * and any key arguments. It then prints the helper's long result, often with the row, and returns
 * that result unchanged. Insert methods put every column, while update methods put a subset and
 * pass identifying values such as email, packet id or jid as separate arguments, so the helper
 * decides which rows match. No state is kept between calls, so methods may be called in any order.
 */
package com.talrefen.database;

import android.content.ContentValues;
import android.content.Context;

import com.talrefen.Application;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;

public class Insertdata
{

	/**
	 * Context handed in by the caller when this instance is created.
	 */
	Context context;

	public Insertdata(Context context)
	{
		this.context = context;
	}

	/**
	 * Contact
	 */

	public long insert_Contact_query(String user_id, String email_id, String phonenumber, String contactname,
                                     String username, int is_hieeuser, int is_contact, String prof_pic_url, String prof_pic_path, String status,
                                     String in_phonenumber, String date, int block, int mute, String add_by, String prof_pic_thumburl)
	{
		// Puts all sixteen parameters as same-named columns, with the int flags stored as
		// integers, and returns whatever insertquery_usingContentvalues returns for the Contact
		// table.
		ContentValues row_data= new ContentValues();
		row_data.put("user_id", user_id);
		row_data.put("email_id", email_id);
		row_data.put("phonenumber", phonenumber);
		row_data.put("contactname", contactname);
		row_data.put("username", username);
		row_data.put("is_hieeuser", is_hieeuser);
		row_data.put("is_contact", is_contact);
		row_data.put("prof_pic_url", prof_pic_url);
		row_data.put("prof_pic_path", prof_pic_path);
		row_data.put("status", status);
		row_data.put("in_phonenumber", in_phonenumber);
		row_data.put("date", date);
		row_data.put("block", block);
		row_data.put("mute", mute);
		row_data.put("add_by", add_by);
		row_data.put("prof_pic_thumburl", prof_pic_thumburl);
		long id=	Application.dbhelper.insertquery_usingContentvalues("Contact",row_data);
		System.out.println("============id============="+id+"==row_data====="+row_data);
		return id;
	}
	public long Update_Contacts(String user_id, String email_id, String phonenumber,  String username,
			int is_hieeuser, int is_contact, String prof_pic_url, String prof_pic_path, String status)
	{
		// Seven columns are written. phonenumber and is_contact are not written but passed to the
		// helper, which uses them to pick the Contact rows to change.
		ContentValues row_data= new ContentValues();
		row_data.put("user_id", user_id);
		row_data.put("email_id", email_id);
		row_data.put("username", username);
		row_data.put("is_hieeuser", is_hieeuser);
		row_data.put("prof_pic_url", prof_pic_url);
		row_data.put("prof_pic_path", prof_pic_path);
		row_data.put("status", status);
		long id=	Application.dbhelper.Update_Contacts("Contact",row_data,phonenumber,is_contact);
		System.out.println("============id============="+id);
		return id;
	}
	public long Update_Contacts_name(String email_id,String username,String prof_pic_url, String prof_pic_thumburl, String prof_pic_path,String date)
	{
		// Writes name, picture URLs, paths and date. email_id goes to Update_Contacts_name, which
		// every later Contact update in this class reuses as its email-keyed writer.
		ContentValues row_data= new ContentValues();
		row_data.put("username", username);
		row_data.put("prof_pic_url", prof_pic_url);
		row_data.put("prof_pic_thumburl", prof_pic_thumburl);
		row_data.put("prof_pic_path", prof_pic_path);
		// The single prof_pic_path argument fills both the large and thumbnail path columns, so
		// after this call they hold the same path.
		row_data.put("prof_pic_thumbpath", prof_pic_path);
		row_data.put("date", date);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}

	public long Update_Contacts_avtar(String email_id, String prof_pic_url, String prof_pic_thumburl, String prof_pic_path,String date)
	{
		// Same columns as Update_Contacts_name except username, so the stored username is left as
		// it was.
		ContentValues row_data= new ContentValues();
		row_data.put("prof_pic_url", prof_pic_url);
		row_data.put("prof_pic_thumburl", prof_pic_thumburl);
		row_data.put("prof_pic_path", prof_pic_path);
		row_data.put("prof_pic_thumbpath", prof_pic_path);
		row_data.put("date", date);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}
	public long Update_Contacts_Nickname(String email_id,String username)
	{
		// Only username changes; pictures, date and flags keep their current values.
		ContentValues row_data= new ContentValues();
		row_data.put("username", username);

		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}
	public long Update_Contacts_add_by(String email_id,String add_by,String prof_url,String prof_thumb,String username)
	{
		// Besides recording who added the contact and refreshing pictures and name, this forces
		// is_contact to 1 whatever its previous value.
		ContentValues row_data= new ContentValues();
		row_data.put("add_by", add_by);
		row_data.put("is_contact", 1);
		row_data.put("prof_pic_url", prof_url);
		row_data.put("prof_pic_thumburl", prof_thumb);
		row_data.put("username", username);

		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}
	public long Update_Contacts_tag(String email_id)
	{
		ContentValues row_data= new ContentValues();
		// Only is_contact is reset to 0; every other column of the matched contact stays as
		// stored.
		row_data.put("is_contact", 0);

		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}

	public long Update_unknwn_Contacts(String user_id,String date,String prof_img,String thumb_img,String email_id)
	{
		// Writes user_id, date and both picture URLs; the local path columns are not part of this
		// row and keep their values.
		ContentValues row_data= new ContentValues();
		row_data.put("user_id", user_id);
		row_data.put("date", date);
		row_data.put("prof_pic_url", prof_img);
		row_data.put("prof_pic_thumburl", thumb_img);

		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}
	public long Update_Contacts_add_by_phone(String email_id,String phonenumber, String add_by)
	{
		// Records the phone number and who added it, and forces is_contact to 1.
		ContentValues row_data= new ContentValues();
		row_data.put("add_by", add_by);
		row_data.put("phonenumber", phonenumber);
		row_data.put("is_contact", 1);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}
	public long Update_Contacts_remove_phone(String email_id,String phonenumber, String add_by, int contact)
	{
		// Same columns as Update_Contacts_add_by_phone, but the caller chooses is_contact, e.g.
		// passing 0 leaves the contact unmarked instead of forcing 1.
		ContentValues row_data= new ContentValues();
		row_data.put("add_by", add_by);
		row_data.put("phonenumber", phonenumber);
		row_data.put("is_contact", contact);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}

	public long Update_Contacts_imgpath(String email_id,String prof_pic_path)
	{
		// Despite the parameter name, only the thumbnail path column prof_pic_thumbpath is
		// written.
		ContentValues row_data= new ContentValues();
		row_data.put("prof_pic_thumbpath", prof_pic_path);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id+"===row_data==="+row_data);
		return id;

	}
	public long Update_Contacts_large_imgpath(String email_id,String prof_pic_path)
	{
		// Counterpart of Update_Contacts_imgpath for the full-size path; the two are updated
		// independently.
		ContentValues row_data= new ContentValues();
		row_data.put("prof_pic_path", prof_pic_path);
		long id=	Application.dbhelper.Update_Contacts_name("Contact",row_data,email_id);
		System.out.println("============id============="+id);
		return id;

	}

	/**
	 * Chat
	 */

	public long Insert_in_uniquechat_db(String user_jid, String msg_tag, String message, String message_type, String message_time, String server_time,
			String pckid, String msg_display_date, String msg_display_time, String message_time_ms, String message_delivery_status, String lat, String lon,
			int map_img, int isgrp, String grp_jid, int enable_receipt)
	{
		// Starts at 0 so that a skipped insert returns 0 rather than a row id.
		long id = 0;

		// Looks up how many Chat rows already carry this packet id, using the trimmed value; a
		// null pckid throws NullPointerException here, before anything is written.
		int cnt=Application.dbhelper.Count_pckid(pckid.trim());
		AppLogger.e("","===messagecnt=="+cnt+"=Insert_in_uniquechat_db==message.getPacketID()===="+pckid+"===message.getBody()==="+message);

		// Inserts only when no row has the packet id, e.g. a count of 1 skips the insert and
		// returns 0, which gives duplicate deliveries of one message a single row.
		if(cnt==0)  // not found
		{
			ContentValues row_data=new ContentValues();
			row_data.put("user_jid", user_jid);
			row_data.put("msg_tag", msg_tag);
			row_data.put("message", message);
			row_data.put("message_type", message_type);
			row_data.put("message_time", message_time);
			row_data.put("server_time", server_time);
			row_data.put("pck_id", pckid);
			row_data.put("msg_display_date", msg_display_date);
			row_data.put("msg_display_time", msg_display_time);
			row_data.put("message_time_ms", message_time_ms);
			row_data.put("message_delivery_status", message_delivery_status);
			row_data.put("latitude", lat);
			row_data.put("longitude", lon);
			row_data.put("map_img", map_img);
			row_data.put("is_group", isgrp);
			row_data.put("group_jid", grp_jid);
			row_data.put("enable_receipt", enable_receipt);

			id=Application.dbhelper.insertquery_usingContentvalues("Chat", row_data);

			System.out.println("============id============="+id+"===Insert_in_uniquechat_db=row_data======="+row_data);
		}

		return id;
	}

	public long Insert_in_chat_db(String user_jid, String msg_tag, String message, String message_type, String message_time, String server_time,
			String pckid, String msg_display_date, String msg_display_time, String message_time_ms, String message_delivery_status, String lat, String lon,
			int map_img, int isgrp, String grp_jid, int enable_receipt)
	{
		// Unlike Insert_in_uniquechat_db, the count is only logged here; the row below is inserted
		// however many rows already share the packet id.
		int cnt=Application.dbhelper.Count_pckid(pckid.trim());
		AppLogger.e("","===messagecnt=="+cnt+"===message.getPacketID()===="+pckid+"===message.getBody()==="+message);

		{
			ContentValues row_data=new ContentValues();
			row_data.put("user_jid", user_jid);
			row_data.put("msg_tag", msg_tag);
			row_data.put("message", message);
			row_data.put("message_type", message_type);
			row_data.put("message_time", message_time);
			row_data.put("server_time", server_time);
			row_data.put("pck_id", pckid);
			row_data.put("msg_display_date", msg_display_date);
			row_data.put("msg_display_time", msg_display_time);
			row_data.put("message_time_ms", message_time_ms);
			row_data.put("message_delivery_status", message_delivery_status);
			row_data.put("latitude", lat);
			row_data.put("longitude", lon);
			row_data.put("map_img", map_img);
			row_data.put("is_group", isgrp);
			row_data.put("group_jid", grp_jid);
			row_data.put("enable_receipt", enable_receipt);

			// Returns the helper's insert result for the new Chat row.
			long id=Application.dbhelper.insertquery_usingContentvalues("Chat", row_data);
			System.out.println("============id============="+id+"====row_data======="+row_data);

			return id;
		}
	}
	public long Update_Chat_same_id(String pckid)
	{
		// The row holds pck_id set to the same value passed as the key, so the helper receives
		// both the new value and the match value from one argument.
		ContentValues row_data=new ContentValues();
		row_data.put("pck_id", pckid);

		long id=Application.dbhelper.Update_chat_with_sameId("Chat", row_data,pckid);
		System.out.println("==========ReciptMSg==Update_Conversation===id=========="+id+"====row_data====="+row_data);
		return id;
	}
	public long Update_Chat(int chatlocal_id, String pck_id, String del_status)
	{
		ContentValues row_data=new ContentValues();
		// _id is written with chatlocal_id, the same value passed to Update_chat as the key, along
		// with the new packet id and delivery status.
		row_data.put("_id", chatlocal_id);
		row_data.put("pck_id", pck_id);
		row_data.put("message_delivery_status", del_status);

		long id=Application.dbhelper.Update_chat("Chat", row_data,chatlocal_id);
		System.out.println("==========ReciptMSg==Update_Conversation===id=========="+id+"====row_data====="+row_data);
		return id;
	}

	public long Update_Chat_read_receipt(int chatlocal_id, String pck_id, String del_status)
	{
		ContentValues row_data=new ContentValues();
		row_data.put("_id", chatlocal_id);
		row_data.put("pck_id", pck_id);
		row_data.put("message_delivery_status", del_status);
		// Same as Update_Chat but also sets msg_tag to Utils.receive.
		row_data.put("msg_tag", Utils.receive);

		long id=Application.dbhelper.Update_chat("Chat", row_data,chatlocal_id);
		System.out.println("==========ReciptMSg==Update_Conversation===id=========="+id+"====row_data====="+row_data);
		return id;
	}
	public long Update_Chat_del_status(String pck_id, String del_status, String userjid)
	{
		ContentValues row_data=new ContentValues();
		// Only the delivery status changes; the helper matches rows using pck_id and userjid.
		row_data.put("message_delivery_status", del_status);

		long id=Application.dbhelper.Update_chat_del_status("Chat", row_data,pck_id,userjid);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}

	public long Update_Chat_read_status(String pck_id, String del_status, String userjid)
	{
		ContentValues row_data=new ContentValues();
		// Same single-column row as Update_Chat_del_status, but routed to the helper's read-status
		// update.
		row_data.put("message_delivery_status", del_status);

		long id=Application.dbhelper.Update_chat_read_status("Chat", row_data,pck_id,userjid);
		System.out.println("============Update_Conversation=QUERY==id=========="+id);
		return id;
	}
	public long Update_Chat_delivery_status(String pck_id, String del_status, String userjid, String prev_stage)
	{
		ContentValues row_data=new ContentValues();
		// prev_stage goes only to the helper alongside pck_id and userjid and is not written as a
		// column.
		row_data.put("message_delivery_status", del_status);

		long id=Application.dbhelper.Update_chat_delivery_status("Chat", row_data,pck_id,userjid,prev_stage);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}

	/**
	 * conversation
	 */

	public long Insert_in_conv_db(String user_jid, String message, String time, String message_tag, String time_ms, int unread_msg, int _id, int isgrp, String grp_jid)
	{
		// _id is supplied by the caller and stored explicitly instead of being left for the table
		// to assign.
		ContentValues row_data=new ContentValues();
		row_data.put("user_jid", user_jid);
		row_data.put("message", message);
		row_data.put("message_tag", message_tag);
		row_data.put("time", time);
		row_data.put("time_ms", time_ms);
		row_data.put("unread_msg", unread_msg);
		row_data.put("_id", _id);
		row_data.put("is_group", isgrp);
		row_data.put("group_jid", grp_jid);

		long id=Application.dbhelper.insertquery_usingContentvalues("conversation", row_data);
		System.out.println("==row_data==========Insert_in_conv_db===id=========="+id+"===Insert_in_conv_db======"+row_data);
		return id;
	}

	public long Update_Conversation(String user_jid, String message, String time, String message_tag, String time_ms, int unread_msg, int _id, int isgrp, String grp_jid)
	{
		// user_jid, isgrp and grp_jid are not written; they only decide which helper call and key
		// are used below.
		ContentValues row_data=new ContentValues();
		row_data.put("message", message);
		row_data.put("time", time);
		row_data.put("message_tag", message_tag);
		row_data.put("time_ms", time_ms);
		row_data.put("unread_msg", unread_msg);
		row_data.put("_id", _id);

		long id;
		// isgrp 1 updates the group conversation keyed by grp_jid; any other value, e.g. 0,
		// updates the one-to-one conversation keyed by user_jid.
		if(isgrp==1)
		{
			id=Application.dbhelper.Update_grp_conversation("conversation", row_data,grp_jid,isgrp);
		}
		else
		{
			id=Application.dbhelper.Update_conversation("conversation", row_data,user_jid,isgrp);
		}

		System.out.println("============Update_Conversation===id=========="+id+"=====row_data==="+row_data);
		return id;
	}

	public long Update_unreadmsg(String user_jid, int unread_msg)
	{
		ContentValues row_data=new ContentValues();
		row_data.put("unread_msg", unread_msg);

		// Hardcodes 0 as the group flag, so this only targets one-to-one conversations keyed by
		// user_jid.
		long id=Application.dbhelper.Update_conversation("conversation", row_data,user_jid,0);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}

	public long Update_grp_unreadmsg(String group_jid, int unread_msg)
	{
		ContentValues row_data=new ContentValues();
		row_data.put("unread_msg", unread_msg);

		// Hardcodes 1 as the group flag, so this targets the group conversation keyed by
		// group_jid.
		long id=Application.dbhelper.Update_grp_conversation("conversation", row_data,group_jid,1);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}
	public long Update_msg_receive_status(String user_jid, String receive, String status,String msgtag)
	{
		ContentValues row_data=new ContentValues();
		// Writes to the Chat table, not conversation; user_jid, msgtag and receive are passed to
		// the helper to select the messages whose status changes.
		row_data.put("message_delivery_status", status);

		long id=Application.dbhelper.Update_receive_msg_status("Chat", row_data,user_jid,msgtag,receive);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}
	public long Update_read_receive_status(String user_jid, String receive, String status,String msgtag)
	{
		ContentValues row_data=new ContentValues();
		// Same row as Update_msg_receive_status, but sent to the helper's read-receipt update.
		row_data.put("message_delivery_status", status);

		long id=Application.dbhelper.Update_read_receipt_msg_status("Chat", row_data,user_jid,msgtag,receive);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}

	public long insert_Group_data(String group_jid, String group_name, String group_picurl, String group_picpath, String group_pic_thumburl, String group_pic_thumbpath, int is_mute, String date)
	{
		// Eight columns, one per parameter, with is_mute stored as an integer.
		ContentValues row_data= new ContentValues();
		row_data.put("group_jid", group_jid);
		row_data.put("group_name", group_name);
		row_data.put("group_picurl", group_picurl);
		row_data.put("group_picpath", group_picpath);
		row_data.put("group_pic_thumburl", group_pic_thumburl);
		row_data.put("group_pic_thumbpath", group_pic_thumbpath);
		row_data.put("is_mute", is_mute);
		row_data.put("date", date);


		long id=	Application.dbhelper.insertquery_usingContentvalues("Groupinfo",row_data);
		System.out.println("============id============="+id+"==row_data====="+row_data);
		return id;
	}

	public long insert_Group_UserInfo(String group_jid, String user_jid, String is_admin, int is_join, String color, int is_block)
	{
		// is_admin is stored as a string while is_join and is_block are integers.
		ContentValues row_data= new ContentValues();
		row_data.put("group_jid", group_jid);
		row_data.put("user_jid", user_jid);
		row_data.put("is_admin", is_admin);
		row_data.put("is_join", is_join);
		row_data.put("color", color);
		row_data.put("is_block", is_block);

		long id=	Application.dbhelper.insertquery_usingContentvalues("Groupuser", row_data);
		System.out.println("============id============="+id+"==existng_grop_pojo==row_data====="+row_data);
		return id;
	}
	public long insert_Group_UserInfo_new1(String group_jid, String user_jid, String is_admin, int is_join, String color, int is_block)
	{
		// Builds and inserts exactly the same Groupuser row as insert_Group_UserInfo; only the
		// printed log text differs.
		ContentValues row_data= new ContentValues();
		row_data.put("group_jid", group_jid);
		row_data.put("user_jid", user_jid);
		row_data.put("is_admin", is_admin);
		row_data.put("is_join", is_join);
		row_data.put("color", color);
		row_data.put("is_block", is_block);

		long id=	Application.dbhelper.insertquery_usingContentvalues("Groupuser", row_data);
		System.out.println("============id============="+id+"==existng_grop_pojo=newwwww=row_data====="+row_data);
		return id;
	}

	public long Update_group_subject(String grp_subject, String grp_jid)
	{
		// Only group_name changes; the helper picks the Groupinfo row by grp_jid.
		ContentValues row_data=new ContentValues();
		row_data.put("group_name", grp_subject);

		long id=Application.dbhelper.update_groupname("Groupinfo", row_data,grp_jid);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;
	}

	public long Update_group_admin(String group_jid, String user_jid)
	{
		ContentValues row_data= new ContentValues();
		// Sets is_admin to the string y for the member matched by group_jid and user_jid; nothing
		// here ever sets it back.
		row_data.put("is_admin", "y");

		long id=	Application.dbhelper.update_group_admin("Groupuser",row_data,group_jid,user_jid);
		System.out.println("============Update_Conversation===id=========="+id);
		return id;

	}
	public long Update_group_thumb_imgpath(String group_jid, String thumb_path)
	{
		ContentValues row_data= new ContentValues();
		// Writes only the thumbnail path column for the group matched by group_jid.
		row_data.put("group_pic_thumbpath", thumb_path);

		long id=	Application.dbhelper.update_group_imagepath("Groupinfo",row_data,group_jid);
		System.out.println("============id============="+id);
		return id;

	}

	public long Update_group_large_imgpath(String group_jid, String group_path)
	{
		ContentValues row_data= new ContentValues();
		// Full-size counterpart of Update_group_thumb_imgpath; the two paths are stored in
		// separate columns.
		row_data.put("group_picpath", group_path);

		long id=	Application.dbhelper.update_group_imagepath("Groupinfo",row_data,group_jid);
		System.out.println("============id============="+id);
		return id;

	}

	public long remove_group_imgpath(String group_jid, String thumb_path)
	{
		// The one argument overwrites all four picture columns, both URLs and both paths, so
		// afterwards they all hold the same value.
		ContentValues row_data= new ContentValues();
		row_data.put("group_picurl", thumb_path);
		row_data.put("group_picpath", thumb_path);
		row_data.put("group_pic_thumburl", thumb_path);
		row_data.put("group_pic_thumbpath", thumb_path);

		long id=	Application.dbhelper.update_group_imagepath("Groupinfo",row_data,group_jid);
		System.out.println("============id============="+id);
		return id;

	}

	public long Update_group_imgurl_path(String group_jid, String group_picurl, String group_thumburl, String group_path)
	{
		// group_path fills both the thumbnail and full-size path columns, while the two URLs are
		// set separately.
		ContentValues row_data= new ContentValues();
		row_data.put("group_picurl", group_picurl);
		row_data.put("group_pic_thumburl", group_thumburl);
		row_data.put("group_pic_thumbpath", group_path);
		row_data.put("group_picpath", group_path);

		long id=	Application.dbhelper.update_group_imagepath("Groupinfo",row_data,group_jid);
		System.out.println("============id============="+id);
		return id;

	}




}
