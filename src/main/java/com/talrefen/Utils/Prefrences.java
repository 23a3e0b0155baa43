package com.talrefen.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in one SharedPreferences file named by PREF_NAME. Each setter commits
 * synchronously, so the value is on disk when the setter returns, and the calling thread blocks
 * until then.
 */
public class Prefrences {

	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context context;

	// Sharedpref file name
	private static final String PREF_NAME = "Hiee";

	
	/**
	 * These strings are the stored key names, and they are case-sensitive. Renaming a value makes
	 * data saved under the old name unreachable.
	 */
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String EMAIL = "email";
	/**
	 * PASS and U_PASS are separate entries. The login and registration values never overwrite each
	 * other.
	 */
	public static final String PASS = "PASS";
	public static final String Cont_fetch = "Cont_fetch";
	public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	public static final String U_PASS = "U_PASS";
	public static final String PHONE = "PHONE";
	public static final String AUTO = "AUTO";
	public static final String MUTE = "MUTE";
	public static final String DEF_STK = "DEF_STK";
	public static final String PROF_IMG_PATH = "PROF_IMG_PATH";
	public static final String PROF_IMG_URL = "PROF_IMG_URL";
	public static final String PROF_THUMB_URL = "PROF_THUMB_URL";
	public static final String NOTIFICATION = "NOTIFICATION";
	public static final String WAKELOCK = "WAKELOCK";
	public static final String TIME = "TIME";
	public static final String UPDATE_SERVERTIME = "UPDATE_SERVERTIME";
	/**
	 * This key is lower case, unlike most others. It must match exactly what was written before.
	 */
	public static final String PREVIOUSUSER = "previoususer";
	public static final String SCREEN_CHANEG = "SCREEN_CHANEG";
	public static final String COUTRY = "COUTRY";
	public static final String COUTRY_ID = "COUTRY_ID";
	public static final String RESOURCE = "RESOURCE";
	public static final String PUSH_TIME = "PUSH_TIME";
	public static final String RUNNING_SERVICE_TIME = "RUNNING_SERVICE_TIME";
	public static final String UPDATE_TIME = "UPDATE_TIME";
	public static final String PROF_UPDATE_TIME = "PROF_UPDATE_TIME";
	public static final String CONTACT_SYNC_UPDATE_TIME = "CONTACT_SYNC_UPDATE_TIME";
	public static final String Last_MSG_Time = "Last_MSG_Time";
	public static final String READ_RCEIPT = "READ_RCEIPT";
	public static final String HISTORY = "HISTORY";
	public static final String WALLPAPER_PATH = "WALLPAPER_PATH";
	/**
	 * KEYBOARD_HEIGHT and key_height name different entries, "KEYBOARD_HEIGHT" and "KEY_HEIGHT".
	 * Only the first is read or written in this class.
	 */
	public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
	public static final String key_height = "KEY_HEIGHT";
	public static final String CONTACT_SYNC = "CONTACT_SYNC";
	public static final String CONTACT_SYNC_SUCCESS = "CONTACT_SYNC_SUCCESS";
	public static final String GROUP_SYNC_SUCCESS = "GROUP_SYNC_SUCCESS";
	public static final String ALLDATA_SYNC_SUCCESS = "ALLDATA_SYNC_SUCCESS";
	public static final String U_REG_PHONE = "U_REG_PHONE";
	public static final String U_REG_COUNTRY_CODE = "U_REG_COUNTRY_CODE";
	public static final String U_REG_COUNTRY_ID = "U_REG_COUNTRY_ID";



	/**
	 * Constructor
	 */
	public Prefrences(Context contx) {
		this.context = contx;
		// MODE_PRIVATE: only this app can read the file.
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Set user phonenumber while registration
	 */
	public void store_user_reg_phone(String phone) {
		// A fresh editor is taken for every write, so no edit stays pending between calls. The
		// boolean result of commit is ignored, so a failed write goes unnoticed here.
		editor = pref.edit();
		editor.putString(U_REG_PHONE, phone);
		editor.commit();
	}

	/**
	 * Get User phone while registration
	 */
	public String get_user_reg_phone() {
		// String getters return "" when the key is absent. Callers cannot tell an unset value from
		// a stored empty string.
		return pref.getString(U_REG_PHONE, "");
	}

	/**
	 * Set user Country Id while registration
	 */
	public void store_user_country_id(String country_id) {
		editor = pref.edit();
		editor.putString(U_REG_COUNTRY_ID, country_id);
		editor.commit();
	}

	/**
	 * Get User Country Id while registration
	 */
	public String get_user_country_id() {
		return pref.getString(U_REG_COUNTRY_ID, "");
	}

	/**
	 * Set user Country Code while registration
	 */
	public void store_user_country_code(String country_code) {
		editor = pref.edit();
		editor.putString(U_REG_COUNTRY_CODE, country_code);
		editor.commit();
	}

	/**
	 * Get User Country Code while registration
	 */
	public String get_user_country_code() {
		return pref.getString(U_REG_COUNTRY_CODE, "");
	}

	/**
	 * Set user emailid
	 */
	public void store_user_email(String email) {
		editor = pref.edit();
		editor.putString(EMAIL, email);
		editor.commit();
	}

	/**
	 * Get User emailid after login
	 */
	public String get_user_email() {
		return pref.getString(EMAIL, "");
	}
	
	/**
	 * The EMAIL entry as the user's XMPP node: '@' as '$'.
	 */
	public String get_user_email_for_chat() {
		return pref.getString(EMAIL, "").replace("@", "$");
	}

	/**
	 * Set user id while login
	 */
	public void store_user_id(String useid) {
		editor = pref.edit();
		editor.putString(USER_ID, useid);
		editor.commit();
	}

	/**
	 * Get User id while login
	 */
	public String get_user_id() {
		return pref.getString(USER_ID, "");
	}

	/**
	 * Set User name while login
	 */
	public void store_user_name(String uname) {
		editor = pref.edit();
		editor.putString(USER_NAME, uname);
		editor.commit();
	}

	/**
	 * Get User name
	 */
	public String get_user_name() {
		return pref.getString(USER_NAME, "");
	}
	
	/**
	 * Set User Password while login
	 */
	public void store_pass(String pass) {
		editor = pref.edit();
		editor.putString(PASS, pass);
		editor.commit();
	}

	/**
	 * Get User Password while login
	 */
	public String get_pass() {
		return pref.getString(PASS, "");
	}
	
	/**
	 * Set User Password while registration
	 */
	public void store_U_pass(String pass) {
		editor = pref.edit();
		editor.putString(U_PASS, pass);
		editor.commit();
	}

	/**
	 * Get User Password while registration
	 */
	public String get_U_pass() {
		return pref.getString(U_PASS, "");
	}
	
	/**
	 * Set User phonenumber while registration
	 */
	public void store_phone(String phone) {
		editor = pref.edit();
		editor.putString(PHONE, phone);
		editor.commit();
	}
	
	/**
	 * Get User phone while registration
	 */
	public String get_phone() {
		return pref.getString(PHONE, "");
	}
	
	/**
	 * Set User Contact fetch is completed or not
	 */
	public void store_con_fetch(boolean c_fetch) {
		editor = pref.edit();
		editor.putBoolean(Cont_fetch, c_fetch);
		editor.commit();
	}
	
	/**
	 * Is Contact fetch is completed or not
	 */
	public boolean get_con_fetch() {
		// Defaults to false until a contact fetch is recorded.
		return pref.getBoolean(Cont_fetch, false);
	}
	
	/**
	 * Set User device token
	 */
	public void store_device_token(String device_token) {
		editor = pref.edit();
		editor.putString(DEVICE_TOKEN, device_token);
		editor.commit();
	}
	
	/**
	 * get User device token
	 */
	public String get_device_token() {
		return pref.getString(DEVICE_TOKEN, "");
	}

	/**
	 * Set auto reply is enabled or disabled
	 */
	public void store_auto_reply(boolean auto_reply) {
		editor = pref.edit();
		editor.putBoolean(AUTO, auto_reply);
		editor.commit();
	}

	/**
	 * fetch Is auto reply enabled or disabled
	 */
	public boolean get_auto_reply() {
		// Defaults to true when never set, unlike the other boolean flags here.
		return pref.getBoolean(AUTO, true);
	}
	
	/**
	 * Set Mute contact is enabled or disabled
	 */
	public void store_mutecontact(boolean mute) {
		editor = pref.edit();
		editor.putBoolean(MUTE, mute);
		editor.commit();
	}

	/**
	 * fetch Is Mute contact enabled or disabled
	 */
	public boolean get_mutecontact() {
		// Reads the MUTE entry written by store_mutecontact and defaults to false.
		return pref.getBoolean(MUTE, false);
	}
	
	/**
	 * Set notification is enabled or disabled
	 */
	public void set_notification(int notification) {
		editor = pref.edit();
		editor.putInt(NOTIFICATION, notification);
		editor.commit();
	}

	/**
	 * fetch Is notification enabled or disabled
	 */
	public int get_notification() {
		// Defaults to 1 when never set.
		return pref.getInt(NOTIFICATION, 1);
	}
	
	
	/**
	 * Set Default Sticker Name
	 */
	public void set_def_stk(String stk_nm) {
		editor = pref.edit();
		editor.putString(DEF_STK, stk_nm);
		editor.commit();
	}
	
	/**
	 * Get Default Sticker Name
	 */
	public String get_def_stk() {
		return pref.getString(DEF_STK, "");
	}
	
	/**
	 * Store Profile Image PATH
	 */
	public void store_imgpath(String img_path) {
		editor = pref.edit();
		editor.putString(PROF_IMG_PATH, img_path);
		editor.commit();
	}
	
	/**
	 *  Profile Image PATH
	 */
	public String get_img_path() {
		return pref.getString(PROF_IMG_PATH, "");
	}
	
	/**
	 * Store Profile Image Url
	 */
	public void store_imgurl(String img_url) {
		editor = pref.edit();
		editor.putString(PROF_IMG_URL, img_url);
		editor.commit();
	}
	
	/**
	 *  GET Profile Image URL
	 */
	public String get_imgurl() {
		return pref.getString(PROF_IMG_URL, "");
	}
	
	/**
	 * Store Profile Thumb Url
	 */
	public void store_thumburl(String thumb_url) {
		editor = pref.edit();
		editor.putString(PROF_THUMB_URL, thumb_url);
		editor.commit();
	}
	
	/**
	 * Get Profile Thumb url
	 */
	public String get_thumburl() {
		return pref.getString(PROF_THUMB_URL, "");
	}
	
	
	
	/**
	 * Set Previous User Email
	 */
	public void StorePreviousUserEmail(String email) {
		editor = pref.edit();
		editor.putString(PREVIOUSUSER, email);
		editor.commit();
	}
	
	/**
	 * Get Previous User Email
	 */
	public String GetPreviousUserEmail() {
		return pref.getString(PREVIOUSUSER, "");
	}
	
	/**
	 * Set Current Server Time
	 */
	public void Storetime(long time) {
		editor = pref.edit();
		editor.putLong(TIME, time);
		editor.commit();
	}

	/**
	 * Get Current Server Time
	 */
	public long Gettime() {
		// Returns 0 when no time has been stored, so 0 means unset.
		return pref.getLong(TIME, 0);
	}
	
		/**
		 * Set update server time
		 */
		public void store_update_servertime(long time) {
			editor = pref.edit();
			editor.putLong(UPDATE_SERVERTIME, time);
			editor.commit();
		}

		/**
		 * Get update server time
		 */
		public long Get_update_servertime() {
			return pref.getLong(UPDATE_SERVERTIME, 0);
		}
		
	/**
	 * Set WakeLock Status
	 */
	public void Storewakelock(int code) {
		editor = pref.edit();
		editor.putInt(WAKELOCK, code);
		editor.commit();
	}
	
	public int Getwakelock() {
		// Defaults to 1 when never set.
		return pref.getInt(WAKELOCK, 1);
	}
	
	/**
	 * Set read reciept for chat messages
	 */
	public void Set_read_receipt(int code) {
		editor = pref.edit();
		editor.putInt(READ_RCEIPT, code);
		editor.commit();
	}
	
	public int Getread_receipt() {
		// Defaults to 1 when never set, the same as the wakelock setting.
		return pref.getInt(READ_RCEIPT, 1);
	}
	
	/**
	 * Set Screen Change Status
	 */
	public void Set_screen_chage(int code) {
		editor = pref.edit();
		editor.putInt(SCREEN_CHANEG, code);
		editor.commit();
	}
	
	public int get_screen_change() {
		// Defaults to 0, unlike the wakelock and read receipt settings.
		return pref.getInt(SCREEN_CHANEG, 0);
	}
	
	/**
	 * Store Country
	 */
	public void Store_country(String country) {
		editor = pref.edit();
		editor.putString(COUTRY, country);
		editor.commit();
	}
	
	public String get_country() {
		return pref.getString(COUTRY, "");
	}
	
	
	/**
	 * Store Country ID
	 */
	public void Store_country_ID(String country_id) {
		editor = pref.edit();
		editor.putString(COUTRY_ID, country_id);
		editor.commit();
	}
	
	public String get_country_ID() {
		return pref.getString(COUTRY_ID, "");
	}
	
	/**
	 * Store Resource ID
	 */
	public void Store_Resource_ID(String resource_id) {
		editor = pref.edit();
		editor.putString(RESOURCE, resource_id);
		editor.commit();
	}
	
	public String get_Resource_ID() {
		return pref.getString(RESOURCE, "");
	}
	
	public void Store_Push_time(long pushtime) {
		editor = pref.edit();
		editor.putLong(PUSH_TIME, pushtime);
		editor.commit();
	}
	
	public long get_Push_time() {
		return pref.getLong(PUSH_TIME, 0);
	}
	
	public void Store_running_service_time(long time) {
		editor = pref.edit();
		editor.putLong(RUNNING_SERVICE_TIME, time);
		editor.commit();
	}
	
	public long getrunning_service_time() {
		return pref.getLong(RUNNING_SERVICE_TIME, 0);
	}
	
	/**
	 * Update Time for sticker list
	 */
	public void Store_update_time(long time) {
		editor = pref.edit();
		editor.putLong(UPDATE_TIME, time);
		editor.commit();
	}
	
	public long get_update_time() {
		return pref.getLong(UPDATE_TIME, 0);
	}
	
	/**
	 * Update Time for profile
	 */
	public void Store_profile_update_time(String time) {
		// Profile update time is stored as a String, while the other times are longs. Reading this
		// key with getLong, or writing it with putLong over existing data, makes the mismatched
		// getter throw ClassCastException.
		editor = pref.edit();
		editor.putString(PROF_UPDATE_TIME, time);
		editor.commit();
	}
	
	public String get_profile_update_time() {
		return pref.getString(PROF_UPDATE_TIME, "");
	}
	
	
	/**
	 * Update Time for contact
	 */
	public void Store_contact_update_time(long time) {
		editor = pref.edit();
		editor.putLong(CONTACT_SYNC_UPDATE_TIME, time);
		editor.commit();
	}
	
	public long get_contact_update_time() {
		return pref.getLong(CONTACT_SYNC_UPDATE_TIME, 0);
	}
	
	/**
	 * Store Last_Msg_Time
	 * 
	 */
	public void Store_Last_Msg_time(long time) {
		editor = pref.edit();
		editor.putLong(Last_MSG_Time, time);
		editor.commit();
	}
	
	public long get_Last_Msg_time() {
		return pref.getLong(Last_MSG_Time, 0);
	}
	
	/**
	 * Set History Setting
	 */
	public void Store_Hisotry(int code) {
		editor = pref.edit();
		editor.putInt(HISTORY, code);
		editor.commit();
	}
	
	public int get_Hisotry() {
		// History defaults to 3 when never set.
		return pref.getInt(HISTORY, 3);
	}
	
	/**
	 * Store Wallpaper Path
	 */
	public void Store_Wallpaperpath(String path) {
		editor = pref.edit();
		editor.putString(WALLPAPER_PATH, path);
		editor.commit();
	}
	
	public String get_Wallpaperpath() {
		return pref.getString(WALLPAPER_PATH, "");
	}
	
	/**
	 * Store Keyboard Height
	 */
	public void Store_Keyboard_height(int height) {
		editor = pref.edit();
		editor.putInt(KEYBOARD_HEIGHT, height);
		editor.commit();
	}
	
	public int get_Keyboard_height() {
		return pref.getInt(KEYBOARD_HEIGHT, 0);
	}
	
	
	/**
	 * Store is contact sync
	 */
	public void store_contact_sync(int sync) {
		editor = pref.edit();
		editor.putInt(CONTACT_SYNC, sync);
		editor.commit();
	}
	
	public int get_contact_sync() {
		// The sync flags are ints that default to 0 until a sync result is stored.
		return pref.getInt(CONTACT_SYNC, 0);
	}
	
	
	/**
	 * Store is contact sync is success
	 */
	public void store_contact_sync_success(int sync) {
		editor = pref.edit();
		editor.putInt(CONTACT_SYNC_SUCCESS, sync);
		editor.commit();
	}
	
	public int get_contact_sync_success() {
		return pref.getInt(CONTACT_SYNC_SUCCESS, 0);
	}
	
	/**
	 * Store is group sync is fetched
	 */
	public void store_group_sync_success(int sync) {
		editor = pref.edit();
		editor.putInt(GROUP_SYNC_SUCCESS, sync);
		editor.commit();
	}
	
	public int get_group_sync_success() {
		return pref.getInt(GROUP_SYNC_SUCCESS, 0);
	}
	
	
	/**
	 * Store is all data sync is fetched
	 */
	public void store_alldata_sync_success(int sync) {
		editor = pref.edit();
		editor.putInt(ALLDATA_SYNC_SUCCESS, sync);
		editor.commit();
	}
	
	public int get_alldata_sync_success() {
		return pref.getInt(ALLDATA_SYNC_SUCCESS, 0);
	}
	
	
	
	
	/**
	 * Clearing Preference
	 * */
	public void clearpref() {
		// Removes every entry in the file, including the device token, the previous-user email and
		// all settings. Getters then fall back to their defaults.
		editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
