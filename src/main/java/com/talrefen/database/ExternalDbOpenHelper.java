/*
 * Opens or creates a named SQLite database at schema version 1. The helper does not touch the file
 * when it is constructed. The first call to openDataBase makes SQLiteOpenHelper create the file
 * and run onCreate once, which builds all five tables in a single pass. Later opens of an existing
 * version-1 file skip onCreate, so a change to these CREATE statements reaches only databases
 * created after it.
 */
package com.talrefen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates its tables the first time: Contact (friends and phone-book
 * matches), Chat (messages), conversation (one row per chat with its last message), Groupinfo and
 * Groupuser (groups and their members).
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper {

    public ExternalDbOpenHelper(Context context, String databaseName) {
        // Passing null uses the default cursor factory. The fixed version 1 is compared with the
        // version stored in the file to decide whether onCreate or onUpgrade runs.
        super(context, databaseName, null, 1);
    }

    public SQLiteDatabase openDataBase() {
        // getWritableDatabase creates the file on first use and runs onCreate before returning. It
        // throws an SQLiteException if the database cannot be opened for writing.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT on _id means SQLite never hands out a deleted row's id again within this
        // table.
        db.execSQL("CREATE TABLE Contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, email_id TEXT,"
                + " phonenumber TEXT, contactname TEXT, username TEXT, is_hieeuser INTEGER, is_contact INTEGER,"
                + " prof_pic_url TEXT, prof_pic_path TEXT, prof_pic_thumburl TEXT, prof_pic_thumbpath TEXT,"
                + " status TEXT, in_phonenumber TEXT, date TEXT, block INTEGER, mute INTEGER,"
                + " add_by TEXT)");
        // message_time_ms has NUMERIC affinity, so millisecond values written as numeric text are
        // stored as numbers and compare and sort as numbers.
        db.execSQL("CREATE TABLE Chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_jid TEXT, msg_tag TEXT,"
                + " message TEXT, message_type TEXT, message_time TEXT, server_time TEXT, pck_id TEXT,"
                + " msg_display_date TEXT, msg_display_time TEXT, message_time_ms NUMERIC,"
                + " message_delivery_status TEXT, latitude TEXT, longitude TEXT, map_img INTEGER,"
                + " is_group INTEGER, group_jid TEXT, enable_receipt INTEGER)");
        // conversation keys its rows on _cid; its _id column is a plain INTEGER with no uniqueness
        // or foreign-key rule.
        db.execSQL("CREATE TABLE conversation (_cid INTEGER PRIMARY KEY AUTOINCREMENT, _id INTEGER, user_jid TEXT,"
                + " message TEXT, message_tag TEXT, time TEXT, time_ms NUMERIC, unread_msg INTEGER,"
                + " is_group INTEGER, group_jid TEXT)");
        // Groupinfo and Groupuser declare no key, so the schema alone allows the same group_jid,
        // or the same group and user pair, to appear in several rows.
        db.execSQL("CREATE TABLE Groupinfo (group_jid TEXT, group_name TEXT, group_picurl TEXT, group_picpath TEXT,"
                + " group_pic_thumburl TEXT, group_pic_thumbpath TEXT, is_mute INTEGER, date TEXT)");
        db.execSQL("CREATE TABLE Groupuser (group_jid TEXT, user_jid TEXT, is_admin TEXT, is_join INTEGER,"
                + " color TEXT, is_block INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
