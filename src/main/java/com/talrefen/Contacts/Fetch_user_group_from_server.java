/*
 * Runs as an AsyncTask that posts request parameters to a group URL, walks the returned "addgroup"
 * array and stores each successful group in local tables through Application.insertdata and
 * Application.dbhelper. For each member marked "true" it adds a contact when none matches the
 * email, then a group-user row when the member is not yet in the group. For a group not yet stored
 * it inserts the group row and a "created group" event into the chat and conversation tables.
 * doInBackground leaves reachability, an exception flag, the last status and a count flag in
 * fields, and onPostExecute reads them to choose one of three listener callbacks.
 */
package com.talrefen.Contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Config;
import com.talrefen.MessageType;
import com.talrefen.Network.Rechability;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Memberlist_pojo;
import com.talrefen.group.User_group_detail_pojo;
import com.talrefen.group.User_info;
import com.talrefen.parsing.Parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/* Fetches the user's groups from the server and stores the groups, their members
   and a group creation event in the local database. */

public class Fetch_user_group_from_server extends AsyncTask<Void, Void, Void> {

    final String TAG = "Group_asynctask";
    /**
     * Latest row counts from count_group and count_user_in_grp; zero means the row is absent and
     * must be inserted.
     */
    int grp_cnt, user_cnt;
    /**
     * Set by the reachability check in doInBackground and read in onPostExecute; while false, the
     * fail callback runs.
     */
    boolean rechability = false;
    /**
     * Set when any exception escapes the parsing loop; once true, onPostExecute reports failure
     * whatever res_status holds.
     */
    boolean exception = false;
    /**
     * Becomes true when an entry whose status is not "true" carries a "count" key, so
     * onPostExecute reports no groups instead of failure.
     */
    boolean count =false;
    Rechability reachability;
    /**
     * Colours indexed by a group's position in the server array, so every member of the group at
     * index i is stored with grp_clr.get(i).
     */
    List<String> grp_clr;
    Context context;
    /**
     * res_status holds the status of whichever entry was parsed last, group or member, and
     * onPostExecute compares it with "true".
     */
    String  res_status,returnstring;
    List<NameValuePair> grp_namevalues;
    Fetch_group_interface fetch_group_interface;
    String group_join_url;

    String grp_jid,grp_name;

    List<User_group_detail_pojo> grp_delete_responce = new ArrayList<User_group_detail_pojo>();
    List<User_group_detail_pojo> user_det_pojo;
    List<Memberlist_pojo> member_list;
    String user_grp_list;
    String imgepath = "";

    JSONObject json_obj, parse_json_obj, member_json_obj;
    JSONArray entryArray, member_json_ary;


    /**
     * admin_name is a field, so it keeps the name of the last admin member processed and supplies
     * the text of the creation event.
     */
    String msg_display_time = "", msg_display_date = "", admin_name = "";
    String group_id, group_name, group_jid, group_image, group_thumb, date, userid, name, email, group_admin,profil_image,profil_thumb;

    /**
     * mDate holds the parsed creation date; when a group's date is empty or "none" it keeps its
     * earlier value, null at first.
     */
    Date mDate, formattedDate;
    /**
     * timeInMilliseconds is the creation time in epoch milliseconds, stored as text in the chat
     * and conversation rows; id is the chat row id returned by Insert_in_chat_db.
     */
    long timeInMilliseconds, id;
    String _getminute = "", contactname = "";
    /**
     * call_count and contact_pojo are only handed back through the success and no-group callbacks.
     */
    int call_count;
    List<Contact_Pojo> contact_pojo;


    public Fetch_user_group_from_server(Context context, Fetch_group_interface interfac, String url, List<NameValuePair> url_helper_arraylist, int call_cnt,List<Contact_Pojo> contact_Pojos) {

        this.context = context;

        reachability = new Rechability(context);

        this.group_join_url = url;
        this.grp_namevalues = url_helper_arraylist;
        // The colour list is read once, when the task is built, and reused for every group in the
        // response.
        grp_clr = Application.showtoast.get_grp_clr();
        this.fetch_group_interface = interfac;
        this.call_count = call_cnt;
        this.contact_pojo = contact_Pojos;
    }

    //--------------------------onPreExecute-------------------------//
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The group sync flag is stored as 0 before the listener hears that fetching has begun.
        Application.prefrence.store_group_sync_success(0);
        fetch_group_interface.on_group_start_fetching();

    }

    //-----------------------Do in Background----------------------//
    @Override
    protected Void doInBackground(Void... params) {


        try {


            // Checked on the background thread; when false the whole body is skipped and
            // onPostExecute goes to the fail callback.
            rechability = reachability.isReachable(context, Config.config);

            if (rechability) {

                // When post_data gives null, nothing is parsed, no flag is set and res_status
                // stays null, so onPostExecute ends in the fail callback.
                json_obj = new Parser().post_data(group_join_url, grp_namevalues);
                if (json_obj != null) {
                    // org.json throws JSONException when "addgroup" is missing rather than
                    // returning null, and the outer catch turns that into the exception flag.
                    entryArray = json_obj.getJSONArray("addgroup");

                    if (entryArray != null) {
                        for (int i = 0; i < entryArray.length(); i++) {


                            parse_json_obj = entryArray.getJSONObject(i);
                            // getString throws on a missing key, so one malformed entry stops the
                            // loop and the groups after it are not stored.
                            res_status = parse_json_obj.getString("status");

                            AppLogger.e(TAG, "===res_status===" + res_status+"===parse_json_obj====="+parse_json_obj);

                            // Only entries whose status is exactly "true" are stored; any other
                            // entry is checked for a "count" key instead.
                            if (res_status.equals("true")) {


                                group_id = parse_json_obj.getString("group_id");
                                group_name = parse_json_obj.getString("group_name");
                                group_jid = parse_json_obj.getString("group_jid");
                                group_image = parse_json_obj.getString("group_image");
                                group_thumb = parse_json_obj.getString("group_thumb");
                                date = parse_json_obj.getString("date");


                                AppLogger.e(TAG, "==" +group_id+ "=group_name===" + group_name + "==group_jid===" + group_jid + "=group_image===" + group_image + "===" + group_thumb + "=date===" + date);


                                // Members are handled before the group row, so the contact and
                                // group-user rows already exist when the group and its creation
                                // event are inserted.
                                member_json_ary = parse_json_obj.getJSONArray("memberlist");
                                if (member_json_ary != null) {
                                    for (int j = 0; j < member_json_ary.length(); j++) {

                                        member_json_obj = member_json_ary.getJSONObject(j);

                                        // This overwrites res_status, so after the loop it can
                                        // hold a member's status: a "true" group whose last member
                                        // is "false" leaves "false", and onPostExecute then skips
                                        // the success callback.
                                        res_status = member_json_obj.getString("status");

                                        if (res_status.equals("true")) {

                                            userid = member_json_obj.getString("userid");
                                            name = member_json_obj.getString("name");
                                            email = member_json_obj.getString("email");
                                            group_admin = member_json_obj.getString("group_admin");
                                            profil_image = member_json_obj.getString("profil_image");
                                            profil_thumb = member_json_obj.getString("profil_thumb");


                                            AppLogger.e(TAG, "==" + userid + "=name===" + name + "==email===" + email + "=group_admin===" + group_admin + "===" + profil_image+"=profil_thumb==="+profil_thumb);

                                            // Members are matched to local contacts by email, not
                                            // by userid.
                                            User_info fetch_username = Application.dbhelper.fetch_username_frm_eid(email);

                                            // A cnt of zero means no local contact has this email,
                                            // so the member, unless it is the user, is first added as a contact.
                                            if (fetch_username.cnt == 0 && !email.equals(Application.prefrence.get_user_email())) {

                                                /*insert new contact data in contact table*/
                                                Application.insertdata.insert_Contact_query(userid, email, "", "", name, 1, 2, profil_image, "", "", "", "", 0, 0, Add_by.EMAIL.add_by_tag(),profil_thumb);
                                            }


                                            /*--------------------------------fun to check user exist in grp user table-------------------------*/
                                            user_cnt = Application.dbhelper.count_user_in_grp(group_jid, email.replace("@", "$"));
                                            if (user_cnt == 0) {

                                                // Only the exact value "yes" gives an admin row
                                                // flagged "y"; any other value gives "n".
                                                if (group_admin.equals("yes")) {

                                                    admin_name = name;
                                                    /*-------admin name check function----------------*/
                                                    if (email.equals(Application.prefrence.get_user_email())) {
                                                        // For the current user the event reads "You  created
                                                        // group", the trailing space here joining the
                                                        // leading space of the event text.
                                                        admin_name = "You ";
                                                    } else {
                                                        if (email != null && email.length() > 0) {
                                                            // contactname is a field, so it keeps its earlier
                                                            // value whenever this lookup is skipped.
                                                            contactname = Utils.getContactName(context, email);
                                                        }

                                                        // The device contact name wins, then the raw email,
                                                        // so the server name set above is replaced in both
                                                        // branches.
                                                        if (contactname != null && contactname.length() > 0) {
                                                            admin_name = contactname;
                                                        } else {
                                                            admin_name = email;
                                                        }

                                                    }

                                                    /*-----insert user info in group user table for admin----------*/
                                                    Application.insertdata.insert_Group_UserInfo(group_jid, email.replace("@", "$"), "y", 1, grp_clr.get(i), 0);
                                                } else {
                                                    /*-----insert user info in grp user table for user-------------------*/
                                                    Application.insertdata.insert_Group_UserInfo(group_jid, email.replace("@", "$"), "n", 1, grp_clr.get(i), 0);
                                                }

                                            }

                                            AppLogger.e(TAG, "===existng_grop_pojo ===Xmppgroupcreate==admin_name=======" + admin_name);

                                        }
                                    }
                                }
                                //--------------------------member json ary end--------------------------------//


                                grp_cnt = Application.dbhelper.count_group(group_jid);
                                AppLogger.e(TAG, "=======Group_CNT======" + grp_cnt);

                                // The group row and its creation event are written only when no
                                // group row exists for this jid, so a repeated fetch adds neither
                                // again.
                                if (grp_cnt == 0) {

                                    // Fields the server does not send are stored as empty strings
                                    // and 0.
                                    Application.insertdata.insert_Group_data(group_jid,group_name, group_image, "", group_thumb,"", 0, date);


                                    if (date != null && date.length() > 0) {
                                        if (!date.equals("none")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                            try {

                                                // The server date is read as UTC; the formatter then
                                                // switches to the device zone only for the printed
                                                // string, while getTime gives the same instant in
                                                // either zone.
                                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                mDate = sdf.parse(date);
                      /*--------mDate have corresponding server date in UTC format--*/
                                                sdf.setTimeZone(TimeZone.getDefault());
                                                String formattedDate = sdf.format(mDate);
                                                System.out.println("DateformattedDate :: " + formattedDate);
                                                timeInMilliseconds = mDate.getTime();
                                                System.out.println("Date in milli :: " + timeInMilliseconds);
                                            } catch (ParseException e) {
                                                System.out.println("ParseException:: " + e);
                                                e.printStackTrace();
                                            }
                                        }

                                    }


                                    System.out.println("Dateinmilli :: " + timeInMilliseconds + "===mDate=====" + mDate);
                                    ConvertUTCDate utcdate = new ConvertUTCDate();
                                    // The stored time setting and mDate give current_date_time,
                                    // from which the display date and the display time are split.
                                    String current_date_time = utcdate._fun_group_Convertdate(Application.prefrence.Gettime(), mDate);
                                    System.out.println("Dateinmilli :: " + timeInMilliseconds + "===current_date_time=====" + current_date_time);
                                    String msg_display_date = utcdate._fun_getddmm(current_date_time);
                                    String msg_display_time = utcdate._fun_getmin(current_date_time);


                                    AppLogger.e(TAG, "===existng_grop_pojo ===Xmppgroupcreate==group_admin=======" + admin_name + "====" + email + "===admin_name=" + admin_name);
                                    // The event is stored as a sent EVENT message marked
                                    // delivered, with group_jid as the chat partner; a non-zero
                                    // row id also puts the event in the conversation table.
                                    id = Application.insertdata.Insert_in_chat_db(Application.prefrence.get_user_email_for_chat(), Utils.sent, admin_name + " created group ", MessageType.EVENT.message_tag(), current_date_time, current_date_time, group_jid,  msg_display_date,msg_display_time,  timeInMilliseconds + "",Message_deliver.DELIEVER.message_status(), "", "", 0, 1, group_jid,1);
                                    //insert newgroup data in conversation db
                                    if (id != 0) {
                                        //insert data in conversation db
                                        Application.insertdata.Insert_in_conv_db(Application.prefrence.get_user_email(), admin_name + " created group ", current_date_time, Utils.sent, timeInMilliseconds + "", 0, (int) id, 1, group_jid);

                                    }


                                }


                                /*-------------end function here---------*/

                            } else {

                                AppLogger.e(TAG,"==parse_json_obj.has(count)=="+parse_json_obj.has("count"));
                                // A non-true entry with a "count" key marks that no group was
                                // found; without the key nothing is recorded and the fail callback
                                // follows.
                                if (parse_json_obj.has("count")) {
                                    count = true;
                                }

                            }


                        }

                    }
                }


            }

        } catch (Exception io) {

            // Groups and members written before the exception stay in the database, yet
            // onPostExecute still reports failure.
            exception = true;

            AppLogger.e(TAG, "IOException==" + io);

            io.printStackTrace();

        }


        // The outcome goes through fields, not through a return value.
        return null;
    }


    //----------------------On PostExecute-----------------//

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (rechability) {
            if (!exception) {

                // Success needs the last status read to be "true", with reachability true and no
                // exception.
                if ("true".equals(res_status)) {
                    fetch_group_interface.on_group_successful_fetch(call_count, contact_pojo);

                } else {
                    if (count) {
                        fetch_group_interface.no_group_found(call_count, contact_pojo);
                    } else {
                        // A non-true status and no "count" key means an ordinary failure.
                        fetch_group_interface.on_group_fail_fetch();
                    }

                }

            } else {

                fetch_group_interface.on_group_fail_fetch();


            }

        } else {

            fetch_group_interface.on_group_fail_fetch();


        }

    }

    /*--------looks up the display name of a device contact matching the given value---*/
    public static String getContactName(Context context, String phoneNumber) {

        // Looks up a device contact through the PhoneLookup filter URI, with the input string
        // encoded into the path.
        AppLogger.e("===phoneNumber===", "===phoneNumber====" + phoneNumber);
        String contactName = "";
        // Null or empty input skips the lookup and returns an empty string.
        if (phoneNumber != null && phoneNumber.length() > 0) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // When several contacts match, the loop overwrites contactName each time, so the
                // last row's name is returned.
                do {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed on every path that got one, and a query returning null simply
            // yields the empty name.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactName;
    }

}
