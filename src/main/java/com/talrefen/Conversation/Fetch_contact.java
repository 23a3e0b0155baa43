/*
 * Builds in-memory lists of contacts and conversation rows for the UI. Each method reads a cursor
 * from Application.dbhelper, adds a name from the device address book through Utils and an online
 * flag from Application.fetch_user_presence, and packs each row into a Contact_Pojo or
 * Conversation_Pojo. The three contact methods share the single user_list field and return that
 * same list object, so a later call changes what an earlier caller holds. fetch_conversation fills
 * conv_list and calls check_indb for each conversation partner, which may load the partner's vCard
 * and write a contact row through Application.insertdata.
 */
package com.talrefen.Conversation;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.Log;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smackx.packet.VCard;

public class Fetch_contact {
    Context context;
    /**
     * Shared result list for all three contact queries; fetch_Contacts and fetch_All_Contacts
     * clear it first, while fetch_uncommon_Contacts_for_group appends to whatever it already
     * holds.
     */
    List<Contact_Pojo> user_list = new ArrayList<Contact_Pojo>();
    /**
     * Result list of fetch_conversation, cleared only when the conversation cursor has at least
     * one row.
     */
    List<Conversation_Pojo> conv_list = new ArrayList<Conversation_Pojo>();
    /**
     * Holder for the row being built; the first two contact methods set it back to null after each
     * add.
     */
    Contact_Pojo contact_pojo;

    /**
     * Presence of the most recently looked-up row; each method rewrites it per row before building
     * a Contact_Pojo from it.
     */
    boolean is_online;
    final String TAG = "Fetch_contact";

    public Fetch_contact(Context context2) {
        context = context2;
    }

    /**
     * Returns only contacts whose row has a non-empty phone number and whose '$'-form JID
     * Utils.getContact_exist reports as known; all other rows are skipped. The display name is the
     * address-book name looked up by that JID. After every add, the singleton from
     * Contact_Pojo.getInstance receives the same user_list reference.
     */
    public List<Contact_Pojo> fetch_Contacts() {
        Cursor cursor = Application.dbhelper.fetchUsercontact();
        // Clearing first means the returned list holds only this query's rows, even though the
        // field is reused by the other contact methods.
        user_list.clear();

        // A cursor with no rows leaves user_list empty, and the method returns an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String User_id = cursor.getString(cursor
                        .getColumnIndex("user_id"));
                String email_id = cursor.getString(cursor
                        .getColumnIndex("email_id"));
                String phonenumber = cursor.getString(cursor
                        .getColumnIndex("phonenumber"));
                cursor.getString(cursor
                        .getColumnIndex("contactname"));
                String username = cursor.getString(cursor
                        .getColumnIndex("username"));
                String is_hieeuser = cursor.getString(cursor
                        .getColumnIndex("is_hieeuser"));
                String is_contact = cursor.getString(cursor
                        .getColumnIndex("is_contact"));
                String date = cursor.getString(cursor.getColumnIndex("date"));

                String profile_pic = cursor.getString(cursor
                        .getColumnIndex("prof_pic_url"));
                String img_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_path"));
                String add_by = cursor.getString(cursor
                        .getColumnIndex("add_by"));

                int block = cursor.getInt(cursor
                        .getColumnIndex("block"));
                int mute = cursor.getInt(cursor
                        .getColumnIndex("mute"));

                String thumb_img_url = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumburl"));
                String thumb_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumbpath"));

                boolean exist_contact = false;
                String exist_username = null;

                // Rows without a phone number are dropped before any presence or address-book
                // lookup.
                if (phonenumber != null && phonenumber.length() > 0) {

                    // User JIDs store the '@' of the e-mail address as '$'
                    exist_contact = Utils.getContact_exist(context,email_id.replace("@","$"));

                    // Presence is looked up for every row that has a phone number, even rows that
                    // are then dropped because the contact is not known.
                    boolean presence_avail = Application.fetch_user_presence.isOnline(email_id.replace("@","$"));

                    if(presence_avail)
                        is_online = true;
                    else
                        is_online = false;

                    if (exist_contact) {
                        exist_username = Utils.getContactName(context, email_id.replace("@","$"));
                        if (exist_username == null || exist_username.length() == 0) {
                            exist_username = email_id.replace("@", "$");
                        }

                        AppLogger.e("==", "====contactname====" + cursor.getString(cursor
                                .getColumnIndex("username")));

                        AppLogger.d("Presence--", "Presence==userjid=="+is_online);
                        Contact_Pojo contact = Contact_Pojo.getInstance();

                        contact_pojo = new Contact_Pojo();
                        contact_pojo.set_Contact(User_id, username, email_id,
                                phonenumber, profile_pic, thumb_img_url,
                                is_hieeuser, is_contact, date, img_path, block, mute, is_online, add_by,
                                exist_username, thumb_path);
                        user_list.add(contact_pojo);
                        // Hands the growing list to the shared singleton on each add, so the
                        // singleton ends up referring to the list as of the latest contact.
                        contact.setUser_list(user_list);
                        contact_pojo = null;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return user_list;
    }


    /**
     * Returns every row of fetchAllUsercontacts_for_update with no filtering, unlike
     * fetch_Contacts. The display name comes from the address book looked up by phone number. Rows
     * with no phone number use the contactname column instead. Presence is checked per row using
     * the '$'-form of the e-mail.
     */
    public List<Contact_Pojo> fetch_All_Contacts() {
        Cursor cursor = Application.dbhelper.fetchAllUsercontacts_for_update();
        user_list.clear();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String User_id = cursor.getString(cursor
                        .getColumnIndex("user_id"));
                String email_id = cursor.getString(cursor
                        .getColumnIndex("email_id"));
                String phonenumber = cursor.getString(cursor
                        .getColumnIndex("phonenumber"));
                cursor.getString(cursor
                        .getColumnIndex("contactname"));
                String username = cursor.getString(cursor
                        .getColumnIndex("username"));
                String is_hieeuser = cursor.getString(cursor
                        .getColumnIndex("is_hieeuser"));
                String is_contact = cursor.getString(cursor
                        .getColumnIndex("is_contact"));
                String date = cursor.getString(cursor.getColumnIndex("date"));

                String profile_pic = cursor.getString(cursor
                        .getColumnIndex("prof_pic_url"));
                String img_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_path"));
                String add_by = cursor.getString(cursor
                        .getColumnIndex("add_by"));

                int block = cursor.getInt(cursor
                        .getColumnIndex("block"));
                int mute = cursor.getInt(cursor
                        .getColumnIndex("mute"));

                String thumb_img_url = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumburl"));
                String thumb_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumbpath"));
                String exist_username = null;


                // Example: a phone number that is not in the address book gives the stored
                // username column; an empty phone number gives the contactname column, which may
                // itself be null.
                if (phonenumber != null && phonenumber.length() > 0) {
                    exist_username = Utils.getContactName(context, phonenumber);

                    AppLogger.e("==","====contactname===="+exist_username);

                    if (exist_username == null || exist_username.length() == 0) {
                        exist_username = cursor.getString(cursor
                                .getColumnIndex("username"));
                    }
                    AppLogger.e("==", "====contactname====" + cursor.getString(cursor
                            .getColumnIndex("username")));

                }else
                    exist_username =  cursor.getString(cursor
                            .getColumnIndex("contactname"));

                boolean presence_avail = Application.fetch_user_presence.isOnline(email_id.replace("@","$"));

                if(presence_avail)
                    is_online = true;
                else
                    is_online = false;

                AppLogger.d("Presence--", "Presence==userjid=="+is_online);
                Contact_Pojo contact = Contact_Pojo.getInstance();

                contact_pojo = new Contact_Pojo();
                contact_pojo.set_Contact(User_id, username, email_id,
                        phonenumber, profile_pic, thumb_img_url,
                        is_hieeuser, is_contact, date, img_path, block, mute, is_online, add_by,
                        exist_username, thumb_path);
                user_list.add(contact_pojo);
                contact.setUser_list(user_list);
                contact_pojo = null;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return user_list;
    }

    /**
     * Returns the rows of get_uncommon_frnds for the given group whose phone number is non-empty
     * and whose '$'-form JID is a known contact. user_list is not cleared here, so after another
     * contact method has run, the returned list holds the earlier rows followed by these.
     */
    public List<Contact_Pojo> fetch_uncommon_Contacts_for_group(String group_jid){
        Cursor cursor = Application.dbhelper.get_uncommon_frnds(group_jid);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String User_id = cursor.getString(cursor
                        .getColumnIndex("user_id"));
                String email_id = cursor.getString(cursor
                        .getColumnIndex("email_id"));
                String phonenumber = cursor.getString(cursor
                        .getColumnIndex("phonenumber"));
                cursor.getString(cursor
                        .getColumnIndex("contactname"));
                String username = cursor.getString(cursor
                        .getColumnIndex("username"));
                String is_hieeuser = cursor.getString(cursor
                        .getColumnIndex("is_hieeuser"));
                String is_contact = cursor.getString(cursor
                        .getColumnIndex("is_contact"));
                String date = cursor.getString(cursor.getColumnIndex("date"));

                String profile_pic = cursor.getString(cursor
                        .getColumnIndex("prof_pic_url"));
                String img_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_path"));
                String add_by = cursor.getString(cursor
                        .getColumnIndex("add_by"));

                int block = cursor.getInt(cursor
                        .getColumnIndex("block"));
                int mute = cursor.getInt(cursor
                        .getColumnIndex("mute"));

                String thumb_img_url = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumburl"));
                String thumb_path = cursor.getString(cursor
                        .getColumnIndex("prof_pic_thumbpath"));

                boolean exist_contact = false;
                String exist_username = null;

                if (phonenumber != null && phonenumber.length() > 0) {
                    exist_contact = Utils.getContact_exist(context,email_id.replace("@","$"));
                    if(exist_contact) {
                        // Here presence is looked up only for known contacts, not for every
                        // phone-bearing row as in fetch_Contacts.
                        boolean presence_avail = Application.fetch_user_presence.isOnline(email_id.replace("@", "$"));

                        if(presence_avail)
                            is_online = true;
                        else
                            is_online = false;

                        // The name lookup here is by phone number. The fallback is the raw e-mail
                        // with '@', not the '$' form used by fetch_Contacts.
                        exist_username = Utils.getContactName(context, phonenumber);
                        if (exist_username == null || exist_username.length() == 0) {
                            exist_username = email_id;
                        }

                        // Unlike the other two contact methods, this one does not update the
                        // Contact_Pojo singleton.
                        contact_pojo = new Contact_Pojo();
                        contact_pojo.set_Contact(User_id, username, email_id,
                                phonenumber, profile_pic, thumb_img_url,
                                is_hieeuser, is_contact, date, img_path, block, mute, is_online, add_by,
                                exist_username,thumb_path);
                        user_list.add(contact_pojo);
                    }

                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return user_list;
    }


    /**
     * Acts when check_userIn_db returns at least one row for fromUser: it loads that user's vCard
     * and writes a contact row through insert_Contact_query, tagged with the CONTACT add-by tag.
     * The row uses the vCard's nickname, image path, thumbnail path and profile update time.
     * Nothing is written when the cursor has no rows or the vCard loads as null.
     */
    void check_indb(String fromUser){
        Cursor cursor =
                Application.dbhelper.check_userIn_db( fromUser);

        AppLogger.e("Fetch_contact","==cursor.getCount()==="+cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            VCard vcard = Application.vcard_entry.loadvacard(fromUser.replace("@", "$")+"@"+Config.IP);
            if (vcard != null) {
                String user_nm = vcard.getNickName();
                String prof_path = vcard.getImagepath();
                String thumbpath = vcard.getThumbpath();
                vcard.getPhoneHome("PHONE");
                String prof_time;
                // When the vCard has no stored update time, the current time is used instead,
                // written as a decimal string of epoch milliseconds.
                if(vcard.getProfile_update_time()!=null) {
                    prof_time = vcard.getProfile_update_time();
                }else{
                    Calendar calender = Calendar.getInstance();
                    prof_time = "" + calender.getTimeInMillis();
                }
                Application.insertdata.insert_Contact_query("", fromUser,fromUser, fromUser, user_nm, 1, 1,
                        prof_path, "", "", "", prof_time,0,0,Add_by.CONTACT.add_by_tag(),thumbpath);
            }
        }
        cursor.close();
    }

    /**
     * For each row from dbhelper.fetch_conversation, formats the message time and resolves a
     * display name and presence for the partner JID. It then runs check_indb on that JID and adds
     * a Conversation_Pojo built mostly from raw columns. An exception in any row ends the whole
     * loop: conv_list keeps the rows added before it, and the cursor is still closed afterwards.
     */
    public List<Conversation_Pojo> fetch_conversation() {
        Calendar.getInstance();
        Cursor cursor = Application.dbhelper.fetch_conversation();
        // exist_username and presence_avail are reset at the start of every row. A row with an
        // empty JID therefore gets "" and false rather than the previous row's values.
        String exist_username= "";
        boolean presence_avail = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                try {
                    // With an empty cursor this clear is skipped, so the list from the previous
                    // call is returned unchanged.
                    conv_list.clear();
                    cursor.moveToFirst();
                    do {
                        exist_username = "";
                        presence_avail = false;
                        // The formatters are created for each row. df's pattern has two spaces
                        // before 'GMT', and the "time" column must match it exactly.
                        SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss  'GMT' yyyy", Locale.getDefault());
                        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

                        // Even though the result is not kept, this parse throws on a "time" value
                        // that does not match df. That stops the loop, so older rows also need a
                        // parseable "time".
                        df.parse(cursor.getString(cursor
                                .getColumnIndex("time")));
                        String message_timein_min = null;

                        AppLogger.e(TAG,"=message_time_ms===="+cursor.getString(cursor.getColumnIndex("time_ms")));

                        // Today's messages show the clock time, older ones a numeric date
                        if (DateUtils.isToday(Long.parseLong(cursor.getString(cursor.getColumnIndex("time_ms"))))) {
                            // Example: a message sent today at 15:45 is shown through df2 as
                            // "03:45 PM", with the AM/PM marker in the default locale.
                            Date date1 = df.parse(cursor.getString(cursor.getColumnIndex("time")));
                            message_timein_min = df2.format(date1);
                        } else {
                            // Older rows are formatted from time_ms, not from the "time" column. A
                            // non-numeric time_ms throws NumberFormatException and ends the loop.
                            message_timein_min = DateUtils.formatDateTime(context,  Long.parseLong(cursor.getString(cursor.getColumnIndex("time_ms"))), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
                        }

                        cursor.getString(cursor
                                .getColumnIndex("phonenumber"));
                        String user_jid = cursor.getString(cursor
                                .getColumnIndex("user_jid"));


                        if(user_jid.replace("@","$")!=null&&user_jid.length()>0){

                            // The presence key is the '$'-form of user_jid, while the address-book
                            // lookups below use user_jid as stored.
                            presence_avail = Application.fetch_user_presence.isOnline(cursor.getString(cursor
                                    .getColumnIndex("user_jid")).replace("@","$"));

                            Log.d("Chat", "======presence_avail========" + presence_avail+"===user_jid====="+cursor.getString(cursor
                                    .getColumnIndex("user_jid")));

                            if(presence_avail)
                                is_online = true;
                            else
                                is_online = false;


                        // Both branches call check_indb, so every non-empty JID may trigger a
                        // vCard-based contact insert whether or not it is in the address book.
                        if (Utils.getContact_exist(context,user_jid)) {
                            exist_username = Utils.getContactName(context,user_jid);
                            AppLogger.e("==","====contactname===="+exist_username);

                            check_indb( user_jid );
                            if (exist_username==null||exist_username.length()==0) {
                                exist_username = user_jid;
                            }

                        }else {
                            check_indb( user_jid );
                            exist_username = user_jid;
                        }

                        }

                        // The pojo receives presence_avail, not the is_online field; unread_msg is
                        // turned into a String by appending "".
                        Conversation_Pojo conv_pojo = new Conversation_Pojo(
                                cursor.getString(cursor
                                        .getColumnIndex("user_jid")),
                                cursor.getString(cursor
                                        .getColumnIndex("message")),
                                message_timein_min,
                                cursor.getString(cursor
                                        .getColumnIndex("message_tag")),
                                cursor.getString(cursor
                                        .getColumnIndex("user_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("phonenumber")),
                                exist_username,
                                cursor.getString(cursor
                                        .getColumnIndex("is_hieeuser")),
                                cursor.getString(cursor
                                        .getColumnIndex("is_contact")),
                                cursor.getString(cursor
                                        .getColumnIndex("prof_pic_url")),
                                cursor.getString(cursor
                                        .getColumnIndex("prof_pic_path")),
                                cursor.getInt(cursor
                                        .getColumnIndex("unread_msg"))+"",
                                cursor.getString(cursor
                                        .getColumnIndex("message_delivery_status")),
                                cursor.getInt(cursor
                                        .getColumnIndex("_id")),
                                cursor.getString(cursor
                                        .getColumnIndex("message_type")),presence_avail,
                                cursor.getString(cursor
                                        .getColumnIndex("prof_pic_thumburl")),
                                cursor.getString(cursor
                                        .getColumnIndex("prof_pic_thumbpath")),
                                cursor.getInt(cursor
                                        .getColumnIndex("is_group")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_jid")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_name")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_picurl")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_pic_thumburl")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_picpath")),
                                cursor.getString(cursor
                                        .getColumnIndex("group_pic_thumbpath")),
                                cursor.getString(cursor
                                        .getColumnIndex("date")));

                        conv_list.add(conv_pojo);

                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    // The exception is only logged, and the loop does not resume, so later rows
                    // are not added.
                    AppLogger.e("=Conversation_Pojo==", "==conv_list=Exception======"+e);
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return conv_list;
    }
}
