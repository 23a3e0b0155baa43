/*
 * Wraps one SQLite database, opened through ExternalDbOpenHelper, with the queries the chat
 * features run against five tables: contacts, chat messages, conversation summaries, group info
 * and group members. Open must run before any other method, because every query goes through
 * myDataBase, which stays null until then. Methods come in three shapes. Some return a live Cursor
 * that the caller must close. Some read one value from an aggregate cursor and close it
 * themselves. Updates return the affected row count. Chat and group-member rows store a user as
 * the contact email with '@' replaced by '$', and several joins convert between the two forms.
 */
package com.talrefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrefen.Adduser.Add_by;
import com.talrefen.Adduser.Add_user_info_pojo;
import com.talrefen.Application;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.MessageType;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.group.Group_Infopojo;
import com.talrefen.group.Group_details_pojo;
import com.talrefen.group.ManageGroup_detail_pojo;
import com.talrefen.group.User_info;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds one database handle. The shared cursor field is replaced by each method that
 * assigns it, so a Cursor returned earlier is reachable only through the caller's own reference.
 */
public class DataBase_queries {

    static final String TAG = "DataBase_queries";
    /**
     * Passed to ExternalDbOpenHelper in Open. It is public and not final, so changing it before
     * Open selects a different database.
     */
    public String Database_Name = "Hiee";

    /**
     * Three of these names are used by the bulk-delete methods at the end. The rest of the class
     * spells table names inline, and the update methods take the table name from the caller.
     */
    public static final String CONTACT_TABLE_NAME = "Contact";
    public static final String CHAT_TABLE_NAME = "Chat";
    public static final String CONV_TABLE_NAME = "conversation";
    public static final String Group_TABLE_NAME = "Groupinfo";
    public static final String Groupuser_TABLE_NAME = "Groupuser";

    /**
     * Null until Open runs. isopen only checks this reference, not the state of the underlying
     * database.
     */
    SQLiteDatabase myDataBase;
    /**
     * Holds the last cursor produced by the fetch methods that assign it, and each such call
     * replaces it. This class never closes it, so the caller that received it is responsible for
     * closing.
     */
    Cursor cursor;
    Context context;

    public DataBase_queries(Context context) {
        this.context = context;
    }

    /**
     * Builds a new helper and replaces myDataBase on every call. It returns this so that
     * construction and opening can be chained.
     */
    public DataBase_queries Open() {
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(context, Database_Name);
        myDataBase = dbOpenHelper.openDataBase();
        return this;
    }

    public boolean isopen() {
        return myDataBase != null;
    }

    /**
     * Runs a complete SQL statement exactly as given, with no bound arguments, so the caller must
     * build and quote the whole statement.
     */
    public void insertquery(String uservalue) {
        AppLogger.d("DataAdapterOld",
                "=================DB IN====uservalue======" + uservalue);
        myDataBase.execSQL(uservalue);
    }

    /**
     * Returns every Chat row, with no filter and no order. The caller closes the cursor.
     */
    public Cursor fetch_Chat() {

        String str = "select * from Chat";

        cursor = myDataBase.rawQuery(str, null);

        return cursor;
    }



    /**
     * Returns registered users (is_hieeuser = 1) whose is_contact is anything but 2, sorted by
     * contactname. The variant below drops the is_contact filter and sorts by username instead.
     */
    public Cursor fetchUsercontact() {
        String str = "select * from Contact" +
                " where is_hieeuser = 1 and is_contact != 2 order by contactname " +
                " asc";
        cursor = myDataBase.rawQuery(str, null);
        return cursor;
    }

    public Cursor fetchAllUsercontacts_for_update() {
        String str = "select * from Contact" +
                " where is_hieeuser = 1  order by username " +
                " asc";
        cursor = myDataBase.rawQuery(str, null);
        return cursor;
    }


    /**
     * SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails. The table name
     * comes from the caller.
     */
    public long insertquery_usingContentvalues(String tablename,
                                               ContentValues rows) {
        AppLogger.d("DataAdapterOld",
                "=================DB IN====rows======" + rows);
        long id = myDataBase.insert(tablename, null, rows);
        return id;
    }

    /**
     * Updates only rows whose is_contact equals the given value and whose phonenumber matches.
     * is_contact is concatenated as an int while the number is bound. Returns the number of rows
     * changed.
     */
    public long Update_Contacts(String tablename, ContentValues rows,
                                String phonenumber,int is_contact) {

        AppLogger.d("DataAdapterOld",
                "=================DB IN====rows======" + rows);

        long id = myDataBase.update(tablename, rows,
                "is_contact = "+is_contact+" and phonenumber = ?", new String[]{phonenumber});
        return id;
    }

    /**
     * Updates every Contact row with this email_id. Returns the number of rows changed, which is 0
     * when the email is unknown.
     */
    public long Update_Contacts_name(String tablename,
                                     ContentValues rows,
                                     String email) {

        AppLogger.d("DataAdapterOld", "=================DB" +
                "IN====rows======" + rows);

        long id = myDataBase.update(tablename, rows,
                "email_id = ?", new String[]{email});
        return id;
    }

    /**
     * Cursor with three columns for the contact with this email. The caller closes it.
     */
    public Cursor get_user_det(String email) {
        String str = "select prof_pic_path,phonenumber,add_by from Contact where email_id = ?";
        Cursor cursor = myDataBase.rawQuery(str, new String[]{email});
        return cursor;

    }

    /**
     * Matches on user_jid together with is_group, so one jid can have a one-to-one row and a group
     * row that are updated separately.
     */
    public long Update_conversation(String tablename,
                                    ContentValues rows, String user_jid, int is_group) {
        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows + "===user_jid====" + user_jid);
        long id = myDataBase.update(tablename, rows, "user_jid = ?" + " and " + "is_group" + " = " + is_group, new String[]{user_jid});
        return id;
    }

    /**
     * Same as Update_conversation but keyed on group_jid. The parameter named user_jid carries the
     * group jid here.
     */
    public long Update_grp_conversation(String tablename,
                                      ContentValues rows, String user_jid, int is_group) {

        AppLogger.d("DataAdapterOld", "======row_data===========DB IN====rows======" + rows + "===user_jid====" + user_jid);

        long id = myDataBase.update(tablename, rows, "group_jid = ?" + " and " + "is_group" + " = " + is_group, new String[]{user_jid});
        return id;
    }

    /**
     * Works as a compare-and-set on status: a row changes only while it still holds
     * prev_msg_status, so a status that has already moved on is not overwritten. For example, with
     * prev SENT, a row already at READ is left alone and 0 is returned.
     */
    public long Update_receive_msg_status(String tablename, ContentValues rows, String user_jid, String msgtag, String prev_msg_status) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows + "===user_jid====" + user_jid);

        long id = myDataBase.update(tablename, rows, "user_jid = ?" + " and " + "message_delivery_status" + " = ?" + " and " + "msg_tag" + " = ?", new String[]{user_jid, prev_msg_status, msgtag});

        return id;
    }

    /**
     * Same compare-and-set as above, plus enable_receipt != 0, so rows with receipts disabled keep
     * their status.
     */
    public long Update_read_receipt_msg_status(String tablename, ContentValues rows, String user_jid, String msgtag, String prev_msg_status) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows + "===user_jid====" + user_jid);

        long id = myDataBase.update(tablename, rows, "user_jid = ?" + " and " + "message_delivery_status" + " = ?" + " and " + "msg_tag" + " = ?" + " and " + "enable_receipt" + " != 0", new String[]{user_jid, prev_msg_status, msgtag});

        return id;
    }

    /**
     * Updates every row that shares this pck_id.
     */
    public long Update_chat_with_sameId(String tablename, ContentValues rows, String pck_id) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows + "===pck_id====" + pck_id);

        long id = myDataBase.update(tablename, rows, "pck_id= ?", new String[]{pck_id});

        return id;
    }

    /**
     * _id is concatenated as an int. Returns the rows changed, which is 0 if no row has that id.
     */
    public long Update_chat(String tablename, ContentValues rows,int c_id) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows+"===id====" + c_id);

        long id = myDataBase.update(tablename, rows, "_id= " + c_id, null);

        return id;
    }

    /**
     * A row changes only when both pck_id and user_jid match.
     */
    public long Update_chat_del_status(String tablename, ContentValues rows,String pck_id,String user_jid) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows+"===id====" + user_jid);

        long id = myDataBase.update(tablename, rows, "pck_id= ?"
                +" and user_jid = ?", new String[]{pck_id, user_jid});

        return id;
    }

    /**
     * Updates only the row with this pck_id and user_jid, and only while its status is SENT or
     * DELIEVER. The _id bound compares that row with the _id of the row found by the same pck_id.
     */
    public long Update_chat_read_status(String tablename, ContentValues rows,String pck_id,String user_jid) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows+"===id====" + user_jid +"===QUERY====pck_id= '"+pck_id+"'"
                +" and user_jid = '" + user_jid + "'"+" and message_delivery_status = '" + Message_deliver.SENT.message_status() + "' OR message_delivery_status ='" + Message_deliver.DELIEVER.message_status() + "'  and _id  <= (select _id from Chat  where  pck_id = '" + pck_id + "')");

        // The parentheses around the OR keep it from escaping the pck_id and user_jid conditions.
        // Without them, any row in DELIEVER status that passes the _id check would match.
        long id = myDataBase.update(tablename, rows, "pck_id= ?"
                +" and user_jid = ?"+" and (message_delivery_status = '" + Message_deliver.SENT.message_status() + "' OR message_delivery_status ='" + Message_deliver.DELIEVER.message_status() + "' ) and _id  <= (select _id from Chat  where  pck_id = ?)", new String[]{pck_id, user_jid, pck_id});

        return id;
    }



    /**
     * Moves a row away from the given msg_status only; rows in any other status stay unchanged.
     */
    public long Update_chat_delivery_status(String tablename, ContentValues rows,String pck_id,String user_jid,String msg_status) {

        AppLogger.d("DataAdapterOld", "=================DB IN====rows======" + rows+"===id====" + user_jid);

        long id = myDataBase.update(tablename, rows, "pck_id= ?"
                +" and message_delivery_status = ? and user_jid = ?", new String[]{pck_id, msg_status, user_jid});

        return id;
    }

            /**
             * Returns the _id of the Chat row with this pck_id. If several rows share it, the last
             * one read wins, and 0 is returned when none matches. Closes its own cursor.
             */
            public int fetch_id(String pck_id) {

        String str = "select _id from Chat where pck_id = ?";
        Cursor cursor = myDataBase.rawQuery(str, new String[]{pck_id});
        int chat_id = 0;

        // The same do-while pattern is repeated below: it walks every row and keeps the last
        // value, which for a single-row aggregate is simply that row.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                chat_id = cursor.getInt(cursor.getColumnIndex("_id"));


            } while (cursor.moveToNext());

        }
        cursor.close();
        return chat_id;
    }

    /**
     * Returns a single-row aggregate cursor whose cnt column counts phone matches among rows with
     * is_contact = 1. The caller reads and closes it.
     */
    public Cursor Count_user_indb(String phonenumber) {
        String str = "select count(*) as cnt " +
                " from Contact where phonenumber = ?"+" and " + " is_contact = 1";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        cursor = myDataBase.rawQuery(str, new String[]{phonenumber});
        return cursor;
    }

    /**
     * count(*) without GROUP BY always yields exactly one row, so a pojo is always built and null
     * is never returned. add_by and is_contact come from a matching row when cnt is at least 1,
     * and are NULL in SQL terms when cnt is 0.
     */
    public Add_user_info_pojo Count_user_add_by(String email_id) {

        Add_user_info_pojo add_user_info = null;
        String str = "select count(*) as cnt , add_by,is_contact from Contact where  email_id =?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{email_id});

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                AppLogger.d("DataAdapterOld", "============cursor.getInt(cursor.getColumnIndex(cnt)=================" + cursor.getInt(cursor.getColumnIndex("cnt")));


                add_user_info = new Add_user_info_pojo(cursor.getInt(cursor.getColumnIndex("cnt")), cursor.getString(cursor.getColumnIndex("add_by")), cursor.getInt(cursor.getColumnIndex("is_contact")));

            } while (cursor.moveToNext());

        }

        cursor.close();
        return add_user_info;
    }

    /**
     * SUM over all conversation rows, giving the total of the unread counters across chats and
     * groups. The aggregate always returns one row.
     */
    public int Count_user_total_unread() {

        int tot_unread_cnt = 0;

        String str = "SELECT sum (unread_msg ) as sum from conversation";

        Cursor cursor = myDataBase.rawQuery(str, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                tot_unread_cnt = cursor.getInt(cursor.getColumnIndex("sum"));

            } while (cursor.moveToNext());

        }

        cursor.close();
        return tot_unread_cnt;

    }

    /**
     * When is_grp is 1, counts group conversation rows by group_jid. Any other value counts
     * one-to-one rows by email_id. The result is a row count, not an unread total.
     */
    public int Count_user_in_conv(String email_id, int is_grp, String group_jid) {

        int user_tot_unread_cnt = 0;

        String str = "";
        String[] args;
        if (is_grp == 1) {
             str = "SELECT  count(*) as cnt from conversation where group_jid = ?"+"  and "+"is_group = 1";
             args = new String[]{group_jid};
        }
        else {
           str = "SELECT  count(*) as cnt from conversation where user_jid = ?"+"  and "+"is_group = 0";
           args = new String[]{email_id};
        }

        AppLogger.e(TAG, "=====grp_tot_unread_msg====" + str);

        Cursor cursor = myDataBase.rawQuery(str, args);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                user_tot_unread_cnt = cursor.getInt(cursor.getColumnIndex("cnt"));

            } while (cursor.moveToNext());

        }

        cursor.close();
        return user_tot_unread_cnt;

    }

    /**
     * Reads unread_msg from the matching conversation row, chosen by the same is_grp rule. If
     * several rows match, the last one read wins, and 0 is returned when none match.
     */
    public int Count_user_unread(String email_id, int is_grp, String group_jid) {

        int user_tot_unread_cnt = 0;

        String str = "";
        String[] args;
        if (is_grp == 1) {
            str = "SELECT  unread_msg from conversation where group_jid = ?"+"  and "+"is_group = 1";
            args = new String[]{group_jid};
        }
        else {
            str = "SELECT  unread_msg from conversation where user_jid = ?"+"  and "+"is_group = 0";
            args = new String[]{email_id};
        }

        AppLogger.e(TAG, "=====grp_tot_unread_msg====" + str);

        Cursor cursor = myDataBase.rawQuery(str, args);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                user_tot_unread_cnt = cursor.getInt(cursor.getColumnIndex("unread_msg"));

            } while (cursor.moveToNext());

        }
        cursor.close();

        return user_tot_unread_cnt;

    }

    /**
     * Reopens the shared Application.dbhelper when it reports closed, but the query below runs on
     * this instance's myDataBase. The table name chat still matches Chat because SQLite table
     * names are case-insensitive.
     */
    public int Count_pckid(String pckid) {
        if (!Application.dbhelper.isopen()) {
            Application.dbhelper.Open();
        }
        String str = "select count(*) as count from chat where pck_id = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{pckid});
        int cnt = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                cnt = cursor.getInt(cursor.getColumnIndex("count"));

            } while (cursor.moveToNext());
        }
        cursor.close();


        return cnt;
    }

    /**
     * Counts Contact rows with this email. Returns 0 for an unknown email.
     */
    public int Count_user(String email) {
        String str = "select count(*) as count from Contact where email_id = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{email});
        int cnt = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                cnt = cursor.getInt(cursor.getColumnIndex("count"));

            } while (cursor.moveToNext());
        }

        cursor.close();
        AppLogger.d("DataAdapterOld", "============Chat==str===cnt==============" + cnt);
        return cnt;
    }

    /**
     * Counts memberships of this jid across all groups, not within one group.
     */
    public int Count_groupuser_as_jid(String user_jid) {
        String str = "select count(*) as count from Groupuser where user_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{user_jid});
        int cnt = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                cnt = cursor.getInt(cursor.getColumnIndex("count"));

            } while (cursor.moveToNext());
        }
        cursor.close();

        AppLogger.d("DataAdapterOld", "============Chat==str===cnt==============" + cnt);
        return cnt;
    }




    /**
     * The filter value is concatenated as an int. Returns every contact whose mute column equals
     * it.
     */
    public Cursor fetch_mutecontact(int mutenumber) {
        String str = "select * from Contact" +
                " where mute = " + mutenumber;
        cursor = myDataBase.rawQuery(str, null);
        return cursor;
    }

    public Cursor fetch_blockcontact(int blocknumber) {
        String str = "select * from Contact" + " where block = " + blocknumber;
        cursor = myDataBase.rawQuery(str, null);
        return cursor;
    }


    /**
     * The int is written inside quotes as a text literal, while the email is bound as an argument.
     */
    public void updateblockunblock(int blockunblockid, String useremail) {

        String updateblockunblockurser = "UPDATE Contact set block=" + "'" + blockunblockid + "'" + " WHERE email_id=?";

        AppLogger.v("updateblockunblockurser", "" + updateblockunblockurser);

        myDataBase.execSQL(updateblockunblockurser, new Object[]{useremail});
    }

    public void updatemuteunmute(int muteunmute, String useremail) {

        String updateblockunblockurser = "UPDATE Contact set mute=" + "'" + muteunmute + "'" + " WHERE email_id=?";

        AppLogger.v("updateblockunblockurser", "" + updateblockunblockurser);

        myDataBase.execSQL(updateblockunblockurser, new Object[]{useremail});
    }

    /**
     * True only when a Contact row exists and its block value reads as 1. A missing row or any
     * other value gives false, and only the first matching row is checked.
     */
    public boolean isUserBlocked(String email) {
        boolean blocked = false;
        String isuserblcok = "SELECT block FROM Contact where email_id=?";
        Cursor cursor = myDataBase.rawQuery(isuserblcok, new String[]{email});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getInt(cursor.getColumnIndex("block")) == 1)
                    blocked = true;
                else
                    blocked = false;
            }
            cursor.close();
        }
        return blocked;

    }

    /**
     * True only when the first matching Contact row has mute equal to 1. No row gives false.
     */
    public boolean isUserMute(String email) {
        boolean muteuser = false;
        String ismuteUser = "SELECT mute FROM Contact where email_id=?";
        Cursor muteCursor = myDataBase.rawQuery(ismuteUser, new String[]{email});
        if (muteCursor.getCount() > 0) {
            muteCursor.moveToFirst();
            if (muteCursor.getInt(muteCursor.getColumnIndex("mute")) == 1)
                muteuser = true;
            else
                muteuser = false;
        }
        muteCursor.close();
        return muteuser;
    }

    /**
     * The inner query takes the 15 newest one-to-one messages by _id, and the outer query re-sorts
     * them oldest first. For example, with _ids 1 to 40 for this user, rows 26 to 40 come back in
     * ascending order.
     */
    public Cursor Chat_history(String userjid) {

        String str = "select * from (select * from Chat where is_group = 0 and user_jid = ? ORDER BY _id DESC  LIMIT 15) ORDER BY _id ASC ";

        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);

        cursor = myDataBase.rawQuery(str, new String[]{userjid});

        return cursor;
    }

    public Cursor Groupchat_history(String group_jid) {

        String str = "select * from (select chat.*,grpuser.*,contact.username from Chat as chat left join Contact as contact on Chat.user_jid = replace(Contact .email_id,'@','$') left join Groupuser as grpuser on grpuser.user_jid =  Chat.user_jid where Chat.group_jid = ? GROUP BY Chat. _id ORDER BY _id DESC  LIMIT 15) ORDER BY _id ASC ";

        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);

        cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        return cursor;
    }

    /**
     * Returns messages newer than date with no limit and no ORDER BY. The group branch reuses the
     * joins of Groupchat_history and puts is_grp inside quotes, while date and the jids are bound.
     */
    public Cursor Chat_latest_history(String userjid,String date,int is_grp,String grp_jid) {

        String str = "";
        String[] args;
        if (is_grp == 1) {
             str = "select chat .* ,grpuser.*,Contact.username from Chat as chat " +
                     "left join Contact on Chat.user_jid = replace(Contact .email_id,'@','$') " +
                     "left join Groupuser as grpuser on grpuser.user_jid =  Chat.user_jid " +
                     "where is_group = '" + is_grp + "' and Chat.group_jid = ? and message_time_ms > ?"+
                     "  GROUP BY Chat. _id";
             args = new String[]{grp_jid, date};
        }
        else {
             str = "select * from Chat where is_group = 0 and user_jid = ? and message_time_ms > ?";
             args = new String[]{userjid, date};
        }

        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);

        cursor = myDataBase.rawQuery(str, args);

        return cursor;
    }

    /**
     * Pages backwards: returns the 15 newest messages older than date_ms, in descending _id order.
     * Unlike Chat_history, the result is not re-sorted ascending. date_ms is concatenated into the
     * SQL, so it must be numeric text for the comparison to parse.
     */
    public Cursor Chat_history_from_date(String userjid, String date_ms,int is_grp,String grp_jid) {

        String str = "";
        String[] args;
        if (is_grp == 1) {
             str = "select chat .* ,grpuser.*,Contact.username from Chat As " +
                     "chat left join Contact on Chat.user_jid = replace(Contact .email_id,'@','$') " +
                     "left join Groupuser as grpuser  on grpuser.user_jid =  Chat.user_jid where " +
                     "is_group = '" + is_grp + "' and Chat.group_jid = ? and message_time_ms < " + date_ms + "" +
                     " GROUP BY Chat. _id ORDER BY _id DESC  LIMIT 15";
             args = new String[]{grp_jid};
        }
        else {
            str = "select * from Chat where is_group = 0 and user_jid = ? and message_time_ms < " + date_ms + " ORDER BY _id DESC  LIMIT 15  ";
            args = new String[]{userjid};
        }

        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);

        cursor = myDataBase.rawQuery(str, args);

        return cursor;
    }

    /**
     * Sets the stored picture path to an empty string rather than NULL.
     */
    public void delete_user_image(String email) {
        String str = "update Contact set prof_pic_path = '' where email_id = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{email});
    }

    /**
     * The int is a Chat _id, whatever the parameter name says, so exactly one message is deleted.
     */
    public void delete_Chat(int userjid) {
        String str = "delete from Chat where _id = " + userjid;
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str);
    }

    /**
     * Deletes every Chat row for this user_jid, with no is_group filter.
     */
    public void delete_whole_Chat(String userjid) {
        String str = "delete from Chat where user_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{userjid});
    }

    /**
     * Removes conversation rows for this user_jid, with no is_group filter.
     */
    public void delete_Chat_conversation(String userjid) {
        String str = "delete from conversation  where user_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{userjid});
    }

    public void delete_Contact(String email_id) {
        String str = "delete from Contact  where email_id = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{email_id});
    }

    /**
     * Counts one-to-one conversation rows only; the is_grp and grp_jid parameters are not used.
     */
    public int count_conversation(String userjid, int is_grp, String grp_jid) {
        int count = 0;
        String str = "select count(*) as cnt from conversation where user_jid = ? and is_group = 0";
        Cursor cursor = myDataBase.rawQuery(str, new String[]{userjid});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                count = cursor.getInt(cursor.getColumnIndex("cnt"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return count;
    }


    /**
     * Builds the conversation list with one row per conversation (grouped by _cid), newest first
     * by the Chat _id each row points to. Each row carries the last message's Chat fields, the
     * contact's profile and, for groups, the Groupinfo fields. Contact is joined on
     * conversation.user_jid equal to email_id as stored, with no '@' to '$' conversion. The caller
     * closes the cursor.
     */
    public Cursor fetch_conversation() {
        String str = " select con._cid,con._id,con.user_jid,con.message,con.is_group,con.group_jid,con.message_tag,con.time,con.time_ms,con.unread_msg ,Groupinfo.group_name,Groupinfo.group_picurl,Groupinfo.group_picpath,Groupinfo.group_pic_thumburl," +
                "Groupinfo.group_pic_thumbpath,Contact.user_id,Contact.email_id,Contact.username ,Contact.in_phonenumber,Contact.contactname,Contact.phonenumber,Contact.is_contact,Contact.is_hieeuser,Contact.mute,Contact.block,Contact.status,Contact.prof_pic_url,Contact.prof_pic_path,Contact.prof_pic_thumburl,Contact.prof_pic_thumbpath,Contact.add_by,Contact.date,Chat.message_type,Chat.message_time,Chat.message_time_ms,message_delivery_status " +
                "from  conversation  as con left join Contact on con.user_jid = Contact .email_id " +
                "left join Chat on  con._id = Chat._id   " +
                "left join Groupinfo on con.group_jid =  Groupinfo.group_jid   group by con._cid order by con._id desc";
        Cursor cursor = myDataBase.rawQuery(str, null);
        return cursor;
    }

    /**
     * Despite the name, returns the largest time_ms across conversations as text. MAX always
     * yields one row, so the empty-string start value is only a fallback.
     */
    public String fetch_last_msg_Id() {

        String time = "";

        String str = "select Max(time_ms)as time_ms from conversation";

        AppLogger.e(TAG, "===fetch_unm_frm_eid===str==" + str);

        Cursor cursor = myDataBase.rawQuery(str, null);

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                time = cursor.getString(cursor.getColumnIndex("time_ms"));

            } while (cursor.moveToNext());

        }

        cursor.close();
        return time;
    }

    /**
     * Binds the argument against phonenumber rather than email and keeps rows with is_contact = 2.
     * The caller closes the cursor.
     */
    public Cursor check_userIn_db(String email_id) {
        String str = "select *  from Contact where is_contact = 2 and  phonenumber = ?";
        AppLogger.e(TAG, "===fetch_unm_frm_eid===str==" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{email_id});

        return cursor;

    }

    /**
     * The username column is contactname when add_by equals the CONTACT tag, and the stored
     * username otherwise. The caller closes the cursor.
     */
    public Cursor fetch_unm_frm_eid(String email_id) {
        String str = "select _id,add_by,phonenumber,prof_pic_thumbpath,case when (add_by = '" + Add_by.CONTACT.add_by_tag() + "')" +
                " then ( contactname ) else (username) END as username " +
                "from  Contact where email_id = ? ";
        AppLogger.e(TAG, "===fetch_unm_frm_eid===str==" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{email_id});

        return cursor;
    }

    /**
     * One aggregate row always comes back, so the result is never null. The name is read only when
     * exactly one contact matches, and stays empty for zero or duplicate matches. For example, two
     * rows with this email give User_info(2, "").
     */
    public User_info fetch_username_frm_eid(String email_id) {

        String usernm = "";
        User_info userinfo = null;

        String str = "select  count(*) as cnt , username from  Contact where email_id = ? ";

        AppLogger.e(TAG, "==str==" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{email_id});

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                int count = cursor.getInt(cursor.getColumnIndex("cnt"));

                if (count == 1) {

                    usernm = cursor.getString(cursor.getColumnIndex("username"));

                }

                AppLogger.e(TAG, "=existng_grop_pojo=count==" + count + "===usernm==" + usernm);

                userinfo = new User_info(count, usernm);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return userinfo;
    }

    /**
     * Refreshes the conversation summary for a new message: its text, time, tag, time_ms, the Chat
     * _id it points to, and an incremented unread counter. Always returns an empty string.
     */
    public String fetch_unreadmsg(String user_jid, String message, String time, String message_tag, String time_ms, int id, int is_grp, String grp_jid) {
        String unm = "";
        String str = "";
        Object[] args;
        if (is_grp == 0) {
             // SUM(1+unread_msg) over the matching rows adds one when a single row matches, so 3
             // becomes 4. If two rows held 3 and 5, both would get 10. time_ms and id are
             // concatenated; the other values are bound.
             str = " UPDATE conversation  SET message = ?,time = ?,"
                    + "message_tag = ?,time_ms = " + time_ms + ","
                    + "_id = " + id + ","
                    + " unread_msg = (SELECT SUM(1+unread_msg) FROM conversation WHERE user_jid =? and is_group = 0)"
                    + " where user_jid =? and is_group = 0";
             args = new Object[]{message, time, message_tag, user_jid, user_jid};

        }
        else {
            // The group branch also overwrites user_jid with the sender and is keyed on group_jid.
            // The args must follow the placeholder order: message, time, tag, sender, then
            // group_jid twice.
            str = " UPDATE conversation  SET message = ?,time = ?,"
                    + "message_tag = ?,time_ms = " + time_ms + ","
                    + "_id = " + id + ","
                    + "user_jid = ?,"
                    + " unread_msg = (SELECT SUM(1+unread_msg) FROM conversation WHERE group_jid =? and is_group = 1)"
                    + " where group_jid =? and is_group = 1";
            args = new Object[]{message, time, message_tag, user_jid, grp_jid, grp_jid};
        }

        AppLogger.e(TAG, "==row_data==fetch_unreadmsg=====" + str);

        // the message text is bound so quotes in it cannot break the statement
        myDataBase.execSQL(str, args);

        return unm;
    }

    /**
     * Returns outgoing messages (msg_tag sent) with the given is_group value that are still in
     * PENDING status. The caller closes the cursor.
     */
    public Cursor fetch_Pendingmsgs(int is_grp) {
        String str = "SELECT * FROM Chat where msg_tag = '" + Utils.sent + "' and is_group = " + is_grp + " and message_delivery_status = '" + Message_deliver.PENDING.message_status() + "'";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, null);

        return cursor;
    }

    /**
     * Returns location messages whose map_img is still 0.
     */
    public Cursor fetch_Pending_Maps() {
        String str = "SELECT * FROM Chat where message_type = '" + MessageType.LOCATION.message_tag() + "' and map_img = 0";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, null);

        return cursor;
    }

    /**
     * Returns received messages in DELIEVER status across every chat. The variant below narrows
     * this to one-to-one rows of a single jid.
     */
    public Cursor fetch_receipt_msgs() {
        String str = "SELECT * FROM Chat where msg_tag = '" + Utils.receive + "' and message_delivery_status = '" + Message_deliver.DELIEVER.message_status() + "'";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, null);

        return cursor;
    }

    public Cursor fetch_user_receipt_msgs(String jid) {
        String str = "SELECT * FROM Chat where user_jid =? and msg_tag = '" + Utils.receive + "' and is_group = 0 and message_delivery_status = '" + Message_deliver.DELIEVER.message_status() + "'";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{jid});

        return cursor;
    }

    /**
     * Marks every message sent to this user that is still SENT and sits at or before the Chat row
     * with pckid as DELIEVER. For example, if the pckid row has _id 50 and rows 45 to 50 are SENT,
     * all six change while _id 51 stays SENT. If no row has pckid, the subquery yields NULL and
     * nothing changes. Returns an empty string.
     */
    public String UPDATE_DELIVER_MSG(String user_jid, String pckid) {

        String unm = "";
        String str = "update Chat  set  message_delivery_status = '" + Message_deliver.DELIEVER.message_status() + "'" +
                " where user_jid = ? and msg_tag = '" + Utils.sent + "' and message_delivery_status =" +
                "'" + Message_deliver.SENT.message_status() + "'  and _id  <= (select _id from Chat  where  pck_id = ?)";

        AppLogger.e(TAG, "==str=" + str);

        myDataBase.execSQL(str, new Object[]{user_jid, pckid});

        return unm;
    }

    /**
     * map_img and id are concatenated inside quotes, while the message is bound. Returns an empty
     * string.
     */
    public String Update_msg_location(String msg, int map_img,int id) {
        String unm = "";
        String str = "update Chat  set  message = ?" +" , map_img = '" + map_img + "'"+" where _id = '" + id + "'";

        AppLogger.e(TAG, "==str=" + str);

        myDataBase.execSQL(str, new Object[]{msg});

        return unm;
    }

    /**
     * Works like UPDATE_DELIVER_MSG, but promotes both SENT and DELIEVER rows up to the pckid row
     * to READ, so rows still at SENT jump straight to READ. Returns an empty string.
     */
    public String UPDATE_READ_MSG(String user_jid, String pckid) {

        String unm = "";
        String READ_MSG = "update Chat  set  message_delivery_status = '" + Message_deliver.READ.message_status() + "'" +
                " where user_jid = ? and msg_tag = '" + Utils.sent + "' and message_delivery_status in" +
                " ('" + Message_deliver.SENT.message_status() + "','" + Message_deliver.DELIEVER.message_status() + "')  and _id  <= (select _id from Chat  where  pck_id = ?)";

        AppLogger.e(TAG, "==UPDATE_READ_MSG=" + READ_MSG);

        myDataBase.execSQL(READ_MSG, new Object[]{user_jid, pckid});

        return unm;
    }

    /**
     * Returns every group_jid in Groupinfo, or an empty list when the table is empty.
     */
    public List<String> fetch_all_group_jid() {
        List<String> list_grp_jid = new ArrayList<>();
        String str = "SELECT group_jid FROM Groupinfo ";

        Cursor cursor = myDataBase.rawQuery(str, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                String group_jid = cursor.getString(cursor.getColumnIndex("group_jid"));

                list_grp_jid.add(group_jid);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list_grp_jid;

    }

    /**
     * Builds one ManageGroup_detail_pojo per Groupinfo row, in cursor order.
     */
    public List<ManageGroup_detail_pojo> fetch_all_group_details() {

        List<ManageGroup_detail_pojo> list_grp_info = new ArrayList<>();
        String str = "select * from Groupinfo";

        Cursor cursor = myDataBase.rawQuery(str, null);

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                String group_jid = cursor.getString(cursor.getColumnIndex("group_jid"));
                String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                String group_pic_url = cursor.getString(cursor.getColumnIndex("group_picurl"));
                String group_pic_path = cursor.getString(cursor.getColumnIndex("group_picpath"));
                String group_pic_thumburl = cursor.getString(cursor.getColumnIndex("group_pic_thumburl"));
                String group_pic_thumbpath = cursor.getString(cursor.getColumnIndex("group_pic_thumbpath"));

                list_grp_info.add(new ManageGroup_detail_pojo(group_jid, group_name, group_pic_url, group_pic_path, group_pic_thumburl, group_pic_thumbpath));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list_grp_info;
    }

    /**
     * Lists the members of a group. Member jids are converted from '$' to '@' to join Contact. The
     * logged-in user's entry is filled from Application.prefrence, and other members with no
     * matching Contact row are left out.
     */
    public ArrayList<Group_details_pojo> fetch_group_details(String gjid) {

        ArrayList<Group_details_pojo> grp_details = new ArrayList<>();

        String str = "SELECT Groupuser.user_jid,Groupuser.is_admin,Contact.email_id,Contact.phonenumber," +
                "Contact.username ,Contact.prof_pic_thumbpath ,Contact.prof_pic_thumburl,Contact.prof_pic_url " +
                " ,Contact.add_by from Groupuser left join Contact on  Contact.email_id" +
                " = replace(Groupuser.user_jid,'$','@') where group_jid = ?";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{gjid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                // Compares the member jid with the user's chat id from preferences. On a match,
                // the entry is built from stored profile values with the EMAIL tag, and the image
                // url is passed for both the thumbnail and the full url.
                if (cursor.getString(cursor.getColumnIndex("user_jid")).equals(Application.prefrence.get_user_email_for_chat())) {

                    Group_details_pojo grp_det = new Group_details_pojo(cursor.getString(cursor.getColumnIndex("user_jid")),
                            cursor.getString(cursor.getColumnIndex("is_admin")),
                            Application.prefrence.get_user_email(),
                            Application.prefrence.get_phone(),
                            Application.prefrence.get_user_name(),
                            Application.prefrence.get_img_path(),
                            Application.prefrence.get_imgurl(),
                            Application.prefrence.get_imgurl(),
                            Add_by.EMAIL.add_by_tag()
                    );

                    grp_details.add(grp_det);

                } else {

                    String u_jid = cursor.getString(cursor.getColumnIndex("user_jid"));
                    String is_admin = cursor.getString(cursor.getColumnIndex("is_admin"));
                    String email_id = cursor.getString(cursor.getColumnIndex("email_id"));
                    String phonenumber = cursor.getString(cursor.getColumnIndex("phonenumber"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String prof_pic_thumbpath = cursor.getString(cursor.getColumnIndex("prof_pic_thumbpath"));
                    String prof_pic_thumburl = cursor.getString(cursor.getColumnIndex("prof_pic_thumburl"));
                    String prof_pic_url = cursor.getString(cursor.getColumnIndex("prof_pic_url"));
                    String add_by = cursor.getString(cursor.getColumnIndex("add_by"));

                    AppLogger.e("=fetch_group_details===", "===add_by===" + add_by + "===email_id====" + email_id);

                        // email_id is null when the left join found no Contact row, so such
                        // members are skipped.
                        if (email_id != null) {

                            boolean exist_contact = Utils.getContact_exist(context, email_id);

                            if (exist_contact) {
                                username = Utils.getContactName(context, email_id);
                            } else {
                                username = email_id + "  ~ " + username;
                            }

                            Group_details_pojo grp_det = new Group_details_pojo(
                                    u_jid, is_admin, email_id, phonenumber, username,
                                    prof_pic_thumbpath, prof_pic_thumburl, prof_pic_url, add_by
                            );
                            grp_details.add(grp_det);
                        }


                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        return grp_details;
    }

    /**
     * Joins the group to its members and their Contact rows, keeping only admins (is_admin = 'y').
     * With several admins the last one read fills the pojo. Returns null when the group has no
     * admin or does not exist.
     */
    public Group_Infopojo get_groupdet(String group_jid) {

        Group_Infopojo group_info_pojo = null;

        String str = "select Groupinfo.group_name,Groupinfo.group_picurl,Groupinfo.group_picpath," +
                "Groupinfo.group_pic_thumburl,Groupinfo.group_pic_thumbpath,Groupuser.user_jid,Contact.username " +
                "from Groupinfo  left join Groupuser  on Groupuser .group_jid  =  Groupinfo.group_jid " +
                "left join Contact on Contact.email_id = replace(Groupuser.user_jid,'$','@')  where Groupinfo.group_jid =?"+" and Groupuser.is_admin = 'y'";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        AppLogger.e(TAG, "=scursor.getCount()..===" + cursor.getCount());

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                String group_nm = cursor.getString(cursor.getColumnIndex("group_name"));

                group_info_pojo = new Group_Infopojo(cursor.getString(cursor.getColumnIndex("group_name")),
                        cursor.getString(cursor.getColumnIndex("group_picurl")),
                        cursor.getString(cursor.getColumnIndex("group_picpath")),
                        cursor.getString(cursor.getColumnIndex("group_pic_thumburl")),
                        cursor.getString(cursor.getColumnIndex("group_pic_thumbpath")),
                        cursor.getString(cursor.getColumnIndex("user_jid")),
                        cursor.getString(cursor.getColumnIndex("username")));
            } while (cursor.moveToNext());

        }
        cursor.close();
        return group_info_pojo;
    }

    /**
     * Returns the group name, or an empty string when the group is unknown.
     */
    public String get_groupname(String group_jid) {
        String group_name = "";
        String str = "select group_name from Groupinfo where group_jid = ?";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                group_name = cursor.getString(cursor.getColumnIndex("group_name"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return group_name;
    }

    /**
     * Returns 1 or more when this member row exists in the group, and 0 otherwise.
     */
    public int count_user_in_grp(String group_jid, String user_jid) {
        int count = 0;

        String str = "select count(*) as cnt from Groupuser where group_jid = ? and user_jid = ?";
        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid, user_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                count = cursor.getInt(cursor.getColumnIndex("cnt"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return count;
    }

    /**
     * Counts Groupinfo rows for this jid; 0 means the group is not stored.
     */
    public int count_group(String group_jid) {
        int count = 0;

        String str = "select count(*) as cnt from Groupinfo where group_jid = ? ";
        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                count = cursor.getInt(cursor.getColumnIndex("cnt"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return count;
    }


    /**
     * Counts member rows of the group; an unknown group gives 0.
     */
    public int count_members_in_grp(String group_jid) {
        int count = 0;

        String str = "select count(*) as cnt from Groupuser where group_jid = ? ";
        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                count = cursor.getInt(cursor.getColumnIndex("cnt"));

            } while (cursor.moveToNext());

        }
        cursor.close();
        return count;
    }

    /**
     * Returns the stored color for the member in this group, or an empty string when there is no
     * such row.
     */
    public String group_user_clr(String user_jid, String group_jid) {
        String group_clr = "";
        String str = "select  color from Groupuser where user_jid = ? and group_jid = ?";
        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{user_jid, group_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {

                group_clr = cursor.getString(cursor.getColumnIndex("color"));

            } while (cursor.moveToNext());

        }

        cursor.close();
        return group_clr;
    }

    /**
     * Updates rows matching group_jid in whichever table the caller passes.
     */
    public long update_groupname(String tablename,
                                 ContentValues rows, String grp_jid) {

        AppLogger.d("DataAdapterOld", "======row_data===========DB IN====rows======" + rows + "===user_jid====" + grp_jid);

        long id = myDataBase.update(tablename, rows, "group_jid = ?", new String[]{grp_jid});
        return id;
    }

    /**
     * A row changes only when both the group and the user match.
     */
    public long update_group_admin(String tablename,
                                   ContentValues rows, String grp_jid,String user_jid) {

        AppLogger.d("DataAdapterOld", "======row_data===========DB IN====rows======" + rows + "===user_jid====" + user_jid);

        long id = myDataBase.update(tablename, rows,
                "group_jid = ?"+" and user_jid = ?", new String[]{grp_jid, user_jid});
        return id;
    }

    public long update_group_imagepath(String tablename,
                                       ContentValues rows, String grp_jid) {

        AppLogger.d("DataAdapterOld", "======row_data===========DB IN====rows======" + rows);

        long id = myDataBase.update(tablename, rows, "group_jid = ? ", new String[]{grp_jid});
        return id;
    }

    /**
     * Removes only the Groupinfo row. Members, chat and conversation rows have their own delete
     * methods.
     */
    public void delete_group_info(String group_jid) {
        String str = "delete from Groupinfo where group_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{group_jid});
    }

    public void delete_group_user(String group_jid) {
        String str = "delete from Groupuser where group_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{group_jid});
    }

    /**
     * Clears the group's chat but keeps EVENT messages.
     */
    public void delete_group_chat(String group_jid) {
        String str = "delete from Chat where is_group = 1 and group_jid = ? and message_type != '" + MessageType.EVENT.message_tag() + "'";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{group_jid});
    }

    /**
     * Reads the earliest event message of the group. SQLite fills the bare * columns from the row
     * that supplies min(), so they belong to the lowest _id. Grouping by a fixed group_jid gives
     * at most one row, which is passed to Application.insertdata.Update_Conversation. Nothing
     * happens when the group has no event rows.
     */
    public void get_min_chat(String group_jid) {
        String str = "select min(_id) as id ,* from Chat where message_type = 'event' and group_jid = ? group by group_jid";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();

            int _id;
            String user_jid;
            String msg_tag;
            String msg;
            String msg_time;
            String msg_ms;

            do {

                _id = cursor.getInt(cursor.getColumnIndex("_id"));
                user_jid = cursor.getString(cursor.getColumnIndex("user_jid"));
                msg_tag = cursor.getString(cursor.getColumnIndex("msg_tag"));
                msg = cursor.getString(cursor.getColumnIndex("message"));
                msg_time = cursor.getString(cursor.getColumnIndex("message_time"));
                msg_ms = cursor.getString(cursor.getColumnIndex("message_time_ms"));

            } while (cursor.moveToNext());

            // The do-while runs at least once, so every local is assigned before this call.
            Application.insertdata.Update_Conversation(user_jid, msg, msg_time, msg_tag, "" + msg_ms, 0, _id, 1, group_jid);

        }
        cursor.close();

    }

    public void delete_group_conversation(String group_jid) {
        String str = "delete from conversation where is_group = 1 and group_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{group_jid});
    }

    public void delete_user_from_group(String group_jid, String user_jid) {
        String str = "delete from Groupuser where user_jid = ? and group_jid = ?";
        AppLogger.d("DataAdapterOld", "============Chat==str=================" + str);
        myDataBase.execSQL(str, new Object[]{user_jid, group_jid});
    }

    /**
     * Returns contacts with is_contact other than 2 whose email, in '$' form, is not among the
     * group's members. The caller closes the cursor.
     */
    public Cursor get_uncommon_frnds(String group_jid) {
        String str = "select * from Contact " +
                " where is_contact != 2 and replace(Contact.email_id,'@','$')  " +
                " Not In (select Groupuser.user_jid from Groupuser where  group_jid = ?)";

        AppLogger.e(TAG, "=sendOffline_msgs=Query..===" + str);

        Cursor cursor = myDataBase.rawQuery(str, new String[]{group_jid});

        return cursor;
    }

    /**
     * Removes every row but keeps the table itself.
     */
    public void DeleteChatTableRecords() {
        String chattablerecord = "DELETE FROM " + CHAT_TABLE_NAME;
        myDataBase.execSQL(chattablerecord);
    }

    public void DeleteContactTableRecords() {
        String contacttablerecord = "DELETE FROM " + CONTACT_TABLE_NAME;
        myDataBase.execSQL(contacttablerecord);
    }

    public void DeleteconversationTableRecords() {
        String conversationtablerecord = "DELETE FROM " + CONV_TABLE_NAME;
        myDataBase.execSQL(conversationtablerecord);
    }
}
