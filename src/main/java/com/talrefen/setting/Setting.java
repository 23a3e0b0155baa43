/*
 * Runs the settings screen, where most buttons double as check boxes by showing a chkbox or
 * unchkbox drawable on their right side. onCreate binds the views, styles them for the device
 * class and attaches one shared click listener; onResume then redraws the check marks from
 * Application.prefrence. Each click reads the button's current right-hand drawable, writes the
 * matching preference value and swaps the drawable, or opens another screen. The wallpaper button
 * picks a gallery image, turns it into a file path and passes that to the crop screen. Logout
 * posts the email and device token in the background, then stops the chat service, clears
 * preferences and restarts at sign-up.
 */
package com.talrefen.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.Registration.Device_reg;
import com.talrefen.Registration.Signup;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The on-screen state of every toggle is the right compound drawable, index 2 of
 * getCompoundDrawables(); click handling compares it with the chkbox and unchkbox resources, so
 * that slot must hold one of them before a toggle is clicked.
 */
public class Setting extends AppCompatActivity {

	/**
	 * Section and screen headings; their fonts are set in Typeface and their sizes in settextsize.
	 */
	TextView txt_title, txt_chat_title, tx_profile_title,
			txt_seting_notification_title, txt_setting_reply_title,
			txt_setting_contact_title, tx_customize_title;

	/**
	 * All sixteen buttons share the SettingView_btn_click listener; every one except
	 * btn_enable_receipt also gets the thin typeface in Typeface.
	 */
	Button btn_prof_change_pic, btn_prof_changepass, btn_prof_logout,
			btn_wallpaper, btn_noti_def_tone, btn_noti_def_frnd_tone,
			btn_noti_wake_screen, btn__noti_sys_sounds, btn_reply_auto_reply,
			btn_reply_block_reply, btn_contact_block_contact, btn_contact_unblock_contact,
			btn_contact_Mute_contact, btn_contact_unmute_contact,
			btn_customize_noti, btn_enable_receipt;
	/**
	 * Header container; Utils.settitle_height sizes it and int_widget gives it the header
	 * background.
	 */
	View title_bar;

	/**
	 * Request code for the gallery pick; onActivityResult matches it to route the picked image to
	 * cropping.
	 */
	private static final int PICK_FROM_FILE = 3;
	static final String TAG = "Setting";

	/**
	 * Static, so the last resolved image path is shared by every instance of this screen; it is
	 * set only in onActivityResult.
	 */
	static String picturePath = "";
	private Uri mImageCaptureUri;
	static String call = "";

	/**
	 * Form fields for the logout request; the logout click fills them before starting
	 * Reg_asynctask, whose doInBackground reads them.
	 */
	List<NameValuePair> nameValuePairs;
	/**
	 * Endpoint URL, formed once per instance by joining Config.config and
	 * Config.delete_devicetoken.
	 */
	String delete_device_token = Config.config+ Config.delete_devicetoken;
	ImageView imageView1;
	/**
	 * One listener instance serves every button and hands the clicked view to
	 * fun_SsettingView_btn_click, which dispatches on the view id.
	 */
	View.OnClickListener SettingView_btn_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			fun_SsettingView_btn_click(v);
		}
	};
	/**
	 * Replaced by the parsed logout response inside Reg_asynctask; only its size is logged.
	 */
	List<Device_reg> regisration_list = new ArrayList<Device_reg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: Typeface dereferences the views, so int_widget must bind them first
		// or the styling calls would hit null fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		init_actionbar();
		int_widget();
		Typeface();

	}

	
	/**
	 * Home closes the screen. Every item returns true, so no selection is passed on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}


	/**
	 * Shows the up arrow, sets the localized title and colours the action bar with the title_clr
	 * resource.
	 */
	void init_actionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);//show back button
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.setting_title));
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						R.color.title_clr));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	/**
	 * Finds a drawable whose resource name is stored in preferences. getIdentifier returns 0 when
	 * no drawable has that name, so the image is left as it was. Any exception is only logged.
	 */
	void setsticker() {
		try {
			int rid = getResources().getIdentifier(
					Application.prefrence.get_def_stk(), "drawable",
					getPackageName());
			if (rid != 0) {
				imageView1.setImageResource(rid);
			}
		} catch (Exception e) {
			Log.e(TAG, "==Exception===" + e);
		}
	}

	/**
	 * Gives the headings the Application.railway_reg font and the buttons helvetica_neue_thin,
	 * then continues into settextsize for colours and sizes.
	 */
	void Typeface() {
		tx_profile_title.setTypeface(Application.railway_reg);
		txt_seting_notification_title.setTypeface(Application.railway_reg);
		txt_setting_reply_title.setTypeface(Application.railway_reg);
		txt_setting_contact_title.setTypeface(Application.railway_reg);
		tx_customize_title.setTypeface(Application.railway_reg);

		btn_wallpaper.setTypeface(Application.helvetica_neue_thin);
		btn_prof_change_pic.setTypeface(Application.helvetica_neue_thin);
		btn_prof_changepass.setTypeface(Application.helvetica_neue_thin);
		btn_prof_logout.setTypeface(Application.helvetica_neue_thin);
		btn_noti_def_tone.setTypeface(Application.helvetica_neue_thin);
		btn_noti_def_frnd_tone.setTypeface(Application.helvetica_neue_thin);
		btn_noti_wake_screen.setTypeface(Application.helvetica_neue_thin);
		btn__noti_sys_sounds.setTypeface(Application.helvetica_neue_thin);
		btn_reply_auto_reply.setTypeface(Application.helvetica_neue_thin);
		btn_reply_block_reply.setTypeface(Application.helvetica_neue_thin);
		btn_contact_block_contact.setTypeface(Application.helvetica_neue_thin);
		btn_contact_unblock_contact
				.setTypeface(Application.helvetica_neue_thin);
		btn_contact_Mute_contact.setTypeface(Application.helvetica_neue_thin);
		btn_contact_unmute_contact
				.setTypeface(Application.helvetica_neue_thin);
		btn_customize_noti.setTypeface(Application.helvetica_neue_thin);
		settextsize();

	}

	/**
	 * Colours every button with list_heading_clr, then picks sizes by device class. Tablets take
	 * sizes from resources: the main title in pixels from a dimension, the rest in sp from
	 * integers. Phones scale fixed pixel bases by Application.font_size.
	 */
	public void settextsize() {

		btn_prof_change_pic.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_prof_changepass.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_prof_logout.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_wallpaper.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_noti_def_tone.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_noti_def_frnd_tone.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_noti_wake_screen.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn__noti_sys_sounds.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_reply_auto_reply.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_reply_block_reply.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_contact_block_contact.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_contact_unblock_contact.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_contact_Mute_contact.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_contact_unmute_contact.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_customize_noti.setTextColor(getResources().getColor(
				R.color.list_heading_clr));
		btn_enable_receipt.setTextColor(getResources().getColor(
				R.color.list_heading_clr));

		// is10Tab is tested first, so a device with both tablet flags set takes this branch.
		if (Application.is10Tab) {

			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			txt_chat_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			tx_profile_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_seting_notification_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_setting_reply_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_setting_contact_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));

			btn_prof_change_pic.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_prof_changepass.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_prof_logout.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_wallpaper.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_def_tone.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_def_frnd_tone.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_wake_screen.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn__noti_sys_sounds.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_reply_auto_reply.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_reply_block_reply.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_block_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_unblock_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_Mute_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_unmute_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_customize_noti.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_enable_receipt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));

		} else if (Application.is7Tab) {

			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			txt_chat_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			tx_profile_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_seting_notification_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_setting_reply_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));
			txt_setting_contact_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_title));

			btn_prof_change_pic.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_prof_changepass.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_prof_logout.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_wallpaper.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_def_tone.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_def_frnd_tone.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_noti_wake_screen.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn__noti_sys_sounds.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_reply_auto_reply.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_reply_block_reply.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_block_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_unblock_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_Mute_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_contact_unmute_contact.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_customize_noti.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));
			btn_enable_receipt.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.setting_menu_subtitle));

		} else {

			// Phone sizes are base times Application.font_size in pixels, for example with
			// font_size 1.5: title 18 gives 27px, headings 17 give 25.5px, buttons 16 give 24px.
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18
					* Application.font_size);
			txt_chat_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17
					* Application.font_size);
			tx_profile_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17
					* Application.font_size);
			txt_seting_notification_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					17 * Application.font_size);
			txt_setting_reply_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					17 * Application.font_size);
			txt_setting_contact_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					17 * Application.font_size);
			tx_customize_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17
					* Application.font_size);

			btn_prof_change_pic.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_prof_changepass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_prof_logout.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_wallpaper.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_noti_def_tone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_noti_def_frnd_tone.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_noti_wake_screen.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn__noti_sys_sounds.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_reply_auto_reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_reply_block_reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_contact_block_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_contact_unblock_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					16 * Application.font_size);
			btn_contact_Mute_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_contact_unmute_contact.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					16 * Application.font_size);
			btn_customize_noti.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);
			btn_enable_receipt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16
					* Application.font_size);

		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so choices made in the sticker or other screens show
		// up. Wake screen counts as checked only when the stored value is exactly 1; any other
		// value draws it unchecked.
		super.onResume();

		// set sticker after opening custamise window
		setsticker();

		// set notification
		set_notification();

		// set receipt
		set_receipt();

		// set wake screen
		btn_noti_wake_screen.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
				Application.prefrence.Getwakelock() == 1 ? R.drawable.chkbox : R.drawable.unchkbox), null);
	}

	/**
	 * Binds every view field by id. The notification heading comes from the id with the trailing
	 * 1. It also sets the title text and font and the header look, then attaches listeners.
	 */
	public void int_widget() {

		title_bar = findViewById(R.id.title_bar);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_chat_title = (TextView) findViewById(R.id.txt_chat_title);
		tx_profile_title = (TextView) findViewById(R.id.tx_profile_title);

		btn_prof_change_pic = (Button) findViewById(R.id.btn_prof_change_pic);
		btn_prof_changepass = (Button) findViewById(R.id.btn_prof_changepass);
		btn_prof_logout = (Button) findViewById(R.id.btn_prof_logout);
		btn_wallpaper = (Button) findViewById(R.id.btn_wallpaper);

		txt_seting_notification_title = (TextView) findViewById(R.id.txt_seting_notification_title1);

		btn_enable_receipt = (Button) findViewById(R.id.btn_enable_receipt);
		btn_noti_def_tone = (Button) findViewById(R.id.btn_noti_def_tone);
		btn_noti_def_frnd_tone = (Button) findViewById(R.id.btn_noti_def_frnd_tone);
		btn_noti_wake_screen = (Button) findViewById(R.id.btn_noti_wake_screen);
		btn__noti_sys_sounds = (Button) findViewById(R.id.btn__noti_sys_sounds);

		txt_setting_reply_title = (TextView) findViewById(R.id.txt_setting_reply_title);

		btn_reply_auto_reply = (Button) findViewById(R.id.btn_reply_auto_reply);
		btn_reply_block_reply = (Button) findViewById(R.id.btn_reply_block_reply);

		txt_setting_contact_title = (TextView) findViewById(R.id.txt_setting_contact_title);

		btn_contact_block_contact = (Button) findViewById(R.id.btn_contact_block_contact);
		btn_contact_unblock_contact = (Button) findViewById(R.id.btn_contact_unblock_contact);
		btn_contact_Mute_contact = (Button) findViewById(R.id.btn_contact_Mute_contact);
		btn_contact_unmute_contact = (Button) findViewById(R.id.btn_contact_unmute_contact);
		btn_customize_noti = (Button) findViewById(R.id.btn_customize_noti);
		tx_customize_title = (TextView) findViewById(R.id.tx_customize_title);

		imageView1 = (ImageView) findViewById(R.id.imageView1);

		txt_title.setText(getResources().getString(R.string.setting_title));
		txt_title.setTypeface(Application.helvetica_neue_thin);
		// Lets the shared utility size the header before its background is applied.
		Utils.settitle_height(title_bar);
		title_bar.setBackgroundResource(R.drawable.header);

		setclick_listner();
		
	}

	/**
	 * Attaches the one shared listener to each button; a button left out here would ignore taps,
	 * since nothing else sets listeners.
	 */
	void setclick_listner() {
		btn_prof_change_pic.setOnClickListener(SettingView_btn_click);
		btn_prof_changepass.setOnClickListener(SettingView_btn_click);
		btn_prof_logout.setOnClickListener(SettingView_btn_click);

		btn_enable_receipt.setOnClickListener(SettingView_btn_click);
		btn_noti_def_tone.setOnClickListener(SettingView_btn_click);
		btn_noti_def_frnd_tone.setOnClickListener(SettingView_btn_click);
		btn_noti_wake_screen.setOnClickListener(SettingView_btn_click);
		btn__noti_sys_sounds.setOnClickListener(SettingView_btn_click);
		btn_wallpaper.setOnClickListener(SettingView_btn_click);

		btn_reply_auto_reply.setOnClickListener(SettingView_btn_click);
		btn_reply_block_reply.setOnClickListener(SettingView_btn_click);

		btn_contact_block_contact.setOnClickListener(SettingView_btn_click);
		btn_contact_unblock_contact.setOnClickListener(SettingView_btn_click);
		btn_contact_Mute_contact.setOnClickListener(SettingView_btn_click);
		btn_contact_unmute_contact.setOnClickListener(SettingView_btn_click);
		btn_customize_noti.setOnClickListener(SettingView_btn_click);
	}

	/**
	 * A stored 0 shows unchecked and 1 shows checked; any other value leaves the button's drawable
	 * as the layout set it.
	 */
	void set_receipt() {

		// read receipt
		switch (Application.prefrence.Getread_receipt()) {
		case 0:
			btn_enable_receipt.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.unchkbox), null);
			break;
		case 1:
			btn_enable_receipt.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.chkbox), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Values 0, 1 and 2 mark the default tone, the friend tone or the system sounds button as
	 * checked. Only the chosen one is set, and the other two keep whatever drawable they already
	 * had.
	 */
	void set_notification() {

		// set notification
		switch (Application.prefrence.get_notification()) {
		case 0:
			btn_noti_def_tone.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.chkbox), null);
			break;
		case 1:
			btn_noti_def_frnd_tone.setCompoundDrawablesWithIntrinsicBounds(null,
					null, getResources().getDrawable(R.drawable.chkbox), null);
			break;
		case 2:
			btn__noti_sys_sounds.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.chkbox), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles compare ConstantState objects because two loads of the same drawable resource share
	 * one constant state, while the Drawable objects themselves differ. If the right drawable
	 * matches neither resource, no branch runs and nothing changes.
	 */
	private void fun_SsettingView_btn_click(View view) {
		switch (view.getId()) {
		// Block and unblock open the same ContactBlock screen and differ only in the
		// "blockunblock" extra, 0 or 1.
		case R.id.btn_contact_block_contact:
			Intent block_intent = new Intent(Setting.this, ContactBlock.class);
			block_intent.putExtra("blockunblock", 0);
			startActivity(block_intent);
			break;
		case R.id.btn_contact_unblock_contact:
			Intent unblock_intent = new Intent(Setting.this, ContactBlock.class);
			unblock_intent.putExtra("blockunblock", 1);
			startActivity(unblock_intent);
			break;
		// Mute and unmute share ContactMute in the same way, told apart by the "muteunmute" extra,
		// 0 or 1.
		case R.id.btn_contact_Mute_contact:
			Intent mute_intent = new Intent(Setting.this, ContactMute.class);
			mute_intent.putExtra("muteunmute", 0);
			startActivity(mute_intent);
			break;
		case R.id.btn_contact_unmute_contact:
			Intent unmute_intent = new Intent(Setting.this, ContactMute.class);
			unmute_intent.putExtra("muteunmute", 1);
			startActivity(unmute_intent);
			break;
		case R.id.btn_customize_noti:
			Intent iStickerSetting = new Intent(getApplicationContext(),
					Sticker_Notification.class);
			startActivity(iStickerSetting);
			break;

		case R.id.btn_enable_receipt:

			Drawable readrcpt[] = btn_enable_receipt.getCompoundDrawables();
			Log.e(TAG, "=====drwa[3]========" + readrcpt[3] + "==0==" + readrcpt[0]
					+ "==1==" + readrcpt[1] + "==2===" + readrcpt[2]);

			// Unchecked becomes checked with 1 stored, and checked becomes unchecked with 0
			// stored; the preference and the drawable change together.
			if (readrcpt[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.unchkbox)
							.getConstantState())) {
				Log.e(TAG, "=====FIRST IF========");

				Application.prefrence.Set_read_receipt(1);
				btn_enable_receipt.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.chkbox), null);

			} else if (readrcpt[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.chkbox)
							.getConstantState())) {
				Log.e(TAG, "=====SECOND IF========");

				Application.prefrence.Set_read_receipt(0);
				btn_enable_receipt.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.unchkbox), null);

			}
			break;
		// The three tone buttons act as radio buttons. A click acts only when this one is
		// unchecked: it stores 0 and unchecks the other two. Clicking the already checked one does
		// nothing, so one choice stays selected.
		case R.id.btn_noti_def_tone:
			Drawable rcpt[] = btn_noti_def_tone.getCompoundDrawables();

			if (rcpt[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.unchkbox)
							.getConstantState())) {
				btn_noti_def_tone.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.chkbox), null);
				Application.prefrence.set_notification(0);
				btn_noti_def_frnd_tone.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.unchkbox), null);
				btn__noti_sys_sounds.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.unchkbox), null);
			}
			break;
		// Same radio pattern as the default tone, storing 1 and clearing the default tone and
		// system sounds marks.
		case R.id.btn_noti_def_frnd_tone:
			Drawable friend[] = btn_noti_def_frnd_tone.getCompoundDrawables();
			if (friend[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.unchkbox)
							.getConstantState())) {
				btn_noti_def_frnd_tone.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.chkbox), null);
				Application.prefrence.set_notification(1);
				btn_noti_def_tone.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.unchkbox), null);
				btn__noti_sys_sounds.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.unchkbox), null);
			}
			break;
		// Same radio pattern again, storing 2 and clearing the other two tone buttons.
		case R.id.btn__noti_sys_sounds:
			Drawable system[] = btn__noti_sys_sounds.getCompoundDrawables();
			if (system[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.unchkbox)
							.getConstantState())) {
				btn__noti_sys_sounds.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.chkbox), null);
				Application.prefrence.set_notification(2);
				btn_noti_def_frnd_tone.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.unchkbox), null);
				btn_noti_def_tone.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.unchkbox), null);
			}
			break;
		case R.id.btn_noti_wake_screen:

			// The wake-screen state is written here as 1 or 0, and onResume redraws it from the
			// preference.
			Drawable drwa[] = btn_noti_wake_screen.getCompoundDrawables();
			Log.e(TAG, "=====drwa[3]========" + drwa[3] + "==0==" + drwa[0] + "==1=="
					+ drwa[1] + "==2===" + drwa[2]);

			// Same two-way toggle as read receipts. Because onResume redraws from the stored
			// value, the preference and drawable must stay in step here.
			if (drwa[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.unchkbox)
							.getConstantState())) {
				Log.e(TAG, "=====FIRST IF========");

				Application.prefrence.Storewakelock(1);
				btn_noti_wake_screen.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.chkbox), null);

			} else if (drwa[2].getConstantState().equals(
					getResources().getDrawable(R.drawable.chkbox)
							.getConstantState())) {
				Log.e(TAG, "=====SECOND IF========");

				Application.prefrence.Storewakelock(0);
				btn_noti_wake_screen.setCompoundDrawablesWithIntrinsicBounds(null,
						null, getResources().getDrawable(R.drawable.unchkbox), null);

			}

			break;
		case R.id.btn_prof_change_pic:
			Intent iProfilePic = new Intent(getApplicationContext(),
					Changeprofie.class);
			startActivity(iProfilePic);
			break;
		case R.id.btn_prof_changepass:
			Intent iChangepass = new Intent(getApplicationContext(),
					Chanepassword.class);
			startActivity(iChangepass);
			break;
		// Builds the logout form from the stored email and device token; the field must be filled
		// before the task starts, since the background thread reads it.
		case R.id.btn_prof_logout:

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence
					.get_user_email()));
			nameValuePairs.add(new BasicNameValuePair("devicetoken",
					Application.prefrence.get_device_token()));

			Reg_asynctask reg_async = new Reg_asynctask();
			// Runs the task through the shared executor helper with no parameters, since
			// doInBackground reads only fields.
			AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);

			break;
		// Opens the gallery picker for external images; the result comes back to onActivityResult
		// under PICK_FROM_FILE.
		case R.id.btn_wallpaper:
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, PICK_FROM_FILE);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		// Auto reply and block reply form a two-button radio pair. Checking auto reply stores
		// true, and checking block reply stores false; each clears the other's mark, and clicking
		// a checked one does nothing.
		case R.id.btn_reply_auto_reply:
			if (btn_reply_auto_reply.getCompoundDrawables()[2]
					.getConstantState().equals(
							getResources().getDrawable(R.drawable.unchkbox)
									.getConstantState())) {
				Application.prefrence.store_auto_reply(true);
				btn_reply_auto_reply
				.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.chkbox),
						null);
				btn_reply_block_reply
				.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.unchkbox),
						null);
			}
			break;
		case R.id.btn_reply_block_reply:
			if (btn_reply_block_reply.getCompoundDrawables()[2]
					.getConstantState().equals(
							getResources().getDrawable(R.drawable.unchkbox)
									.getConstantState())) {
				Application.prefrence.store_auto_reply(false);
				btn_reply_block_reply
				.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.chkbox),
						null);
				btn_reply_auto_reply
				.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.unchkbox),
						null);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Any result other than RESULT_OK, including a cancelled pick, returns before the switch, so
	 * the crop screen opens only for a completed pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {

		case PICK_FROM_FILE:
			// Resolves the picked content URI to a file path through MediaStore and keeps it in
			// the static field before handing it to the crop screen.
			mImageCaptureUri = data.getData();
			picturePath = getRealPathFromURI(mImageCaptureUri);
			Intent i = new Intent(getApplicationContext(), WallpaperCropImage.class);
			// The path travels as text. Concatenating with "" turns a null path into the string
			// "null" rather than a null extra.
			i.putExtra("uri", "" + picturePath);
			i.putExtra("act_nm", Utils.activity_reg);
			startActivity(i);
			break;

		default:
			break;
		}

	}

	/**
	 * Reads only the first row of the MediaStore DATA column for the given content URI. The cursor
	 * is closed before returning. No cursor, row or column gives null.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(proj[0]);
		// This local picturePath hides the static field of the same name, so the field changes
		// only through the caller's assignment. An empty cursor makes moveToFirst false, and a
		// missing column gives index -1; both lead to null.
		String picturePath = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
		cursor.close();

		return picturePath;
	}

	/**
	 * Background logout: onPreExecute shows a progress dialog, doInBackground posts the
	 * device-token removal, and onPostExecute dismisses the dialog and tears down the session.
	 */
	class Reg_asynctask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		boolean exception = false;

		@Override
		protected Void doInBackground(Void... v) {

			// With no network flag the request is skipped entirely, yet onPostExecute still runs
			// and logs the user out on the device.
			if (Utils.NW_Connec) {

				// Unknown JSON properties are ignored, so extra fields in the server's records do
				// not stop mapping into Device_reg.
				ObjectMapper ob = new ObjectMapper();
				ob.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				try {
					Log.e(TAG, "====delete_device_token===" + delete_device_token);

					// A null response skips parsing. Otherwise the array under
					// "delete_devicetoken" is mapped into a list, and a missing key throws
					// JSONException, which is caught below.
					JSONObject js_obj = new Parser().post_data(
							delete_device_token, nameValuePairs);

					if (js_obj != null) {
						JSONArray j_name = js_obj
								.getJSONArray("delete_devicetoken");

						regisration_list = ob
								.readValue(
										j_name.toString(),
										new TypeReference<List<Device_reg>>() {
										});

						Log.d("tag...", "" + regisration_list.size());
					}

				} catch (JSONException e) {
					exception = true;
					Log.e(TAG, "JSONException==" + e);
					e.printStackTrace();
				} catch (JsonParseException e) {
					exception = true;
					Log.e(TAG, "JsonParseException==" + e);
					e.printStackTrace();
				} catch (JsonMappingException e) {
					exception = true;
					Log.e(TAG, "JsonMappingException==" + e);
					e.printStackTrace();
				} catch (IOException e) {
					exception = true;
					Log.e(TAG, "IOException==" + e);
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog belongs to this activity and is dismissed in onPostExecute, which runs
			// after doInBackground in every case.
			pdialog = new ProgressDialog(Setting.this);
			pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			pdialog.show();

		}

		/**
		 * Local logout runs whatever the server returned: it stops the chat service, drops the
		 * static XMPP connection, resets preferences, opens sign-up and ends the process.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialog.dismiss();

			Intent stop_intent = new Intent(getApplicationContext(),
					HieeService.class);
			System.out
					.println("=====================Application ====BEUP STOP SERVIC======");
			getApplicationContext().stopService(stop_intent);
			HieeService.xmppConnection = null;

			// The email is read before clearpref wipes preferences, so it can be stored back as
			// the previous user's email.
			String previoususer = Application.prefrence.get_user_email();
			Application.prefrence.clearpref();
			Application.prefrence.StorePreviousUserEmail(previoususer);

			// NEW_TASK with CLEAR_TASK removes every earlier activity from the task, so back
			// cannot return to screens from the signed-out session.
			Intent intent = new Intent(getApplicationContext(), Signup.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);

			finish();
			// After finish, the process sends SIGNAL_KILL to its own pid, so no in-memory state
			// survives into the next launch.
			android.os.Process.sendSignal(android.os.Process.myPid(),
					android.os.Process.SIGNAL_KILL);

		}
	}

}
