/*
 * Shows the user's one-to-one and group conversations, loaded by Fetch_contact.fetch_conversation
 * into conv_list, and lets the user search, open, or delete them. copy_conv_list holds the
 * unfiltered snapshot that the search filter reads from, and every refresh refills it. Updates
 * come in through the implemented callback interfaces and through a local broadcast that is
 * registered in onResume and unregistered in onPause. Most handlers post a Runnable to the UI
 * thread that refetches or patches the list and then notifies the static conv_adapter. The action
 * bar switches between a title view and a search field.
 */
package com.talrefen.Conversation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorio.widget.StaticData;
import com.talrefen.Adduser.Add_Friends;
import com.talrefen.Application;
import com.talrefen.Chat.Chat;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Chat.Receipt_interface;
import com.talrefen.Config;
import com.talrefen.Contacts.Humming_Contacts;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Chat_Contact_Hashmap;
import com.talrefen.Pojo.Chat_Contact_Pojo;
import com.talrefen.Pojo.Chat_Conversation_Hashmap;
import com.talrefen.Pojo.Chat_Conversation_Pojo;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.R;
import com.talrefen.Roster_interface;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.fab.ActionButton;
import com.talrefen.group.Creategroup_subject;
import com.talrefen.group.GroupChat;
import com.talrefen.group.Group_info_update_interface;
import com.talrefen.group.Message_conversation_interface;
import com.talrefen.setting.Setting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Message;

/**
 * Acts as listener for the floating button, long presses on rows, deletion results, contact
 * fetches, and service events for incoming messages, group changes, presence and receipts.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, Roster_interface, AdapterView.OnItemLongClickListener, Delete_user_interface,
		Contact_interface, Message_conversation_interface, Group_info_update_interface, Receipt_interface {
	static final String TAG = "HomeActivity";
	static boolean filedownload_error = false;
	/**
	 * Rows currently shown, which may be filtered by search. Several runnables reassign this
	 * reference, so the adapter gets new rows either through updateList or by being rebuilt.
	 */
	List<Conversation_Pojo> conv_list;
	/**
	 * Static, so it is shared by every HomeActivity object. It is created in init_Obj and may be
	 * replaced in fetch_conversation_list.
	 */
	static Conversation_adapter conv_adapter;
	ListView list_conversation;
	LinearLayout linear_title_bar;
	LinkedHashMap<String, Chat_Conversation_Pojo> linked_hashmap = null;
	Chat_Conversation_Hashmap chat_conv_hashmap;
	Chat_Conversation_Pojo chat_conv_pojo;
	List<LinkedHashMap<String, Chat_Conversation_Pojo>> chat_conv_list = new ArrayList<LinkedHashMap<String, Chat_Conversation_Pojo>>();
	Roster roster;
	List<LinkedHashMap<String, Chat_Contact_Pojo>> chat_Contact_list = new ArrayList<LinkedHashMap<String, Chat_Contact_Pojo>>();
	Chat_Contact_Pojo chat_Contact_pojo;
	Chat_Contact_Hashmap chat_Contact_hashmap;
	ArrayList<Object> arraydata = new ArrayList<Object>();
	/**
	 * Set in onCreate to the live activity and handed out by getInstance.
	 */
	public static HomeActivity homeactivity;
	Fetch_contact fetch_contact;
	TextView txt_title;

	LinearLayout linear_btn_plus;
	ImageButton btn_add1, btn_search1;
	EditText edt_search_bar;
	String Contact_url = Config.config + Config.contactlist;
	String User_delete = Config.config + Config.user_delete;
	ProgressDialog pdialog;
	ProgressDialog delete_pdialog;
	List<NameValuePair> delete_nameValuePairs;
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();
	List<Contact_Pojo> copy_user_list = new ArrayList<Contact_Pojo>();
	Menu mainMenu;
	View conversation_title_customView;
	View search_bar_titlebar;
	ActionBar actionBar;
	/**
	 * Full, unfiltered copy of the conversations. filter() clears conv_list and rebuilds it from
	 * this list, so it must stay a separate list object.
	 */
	List<Conversation_Pojo> copy_conv_list;
	InputMethodManager imm;
	ActionButton fab_actionbtn;

	/**
	 * On every edit, the current search text is lowercased with the default locale and passed to
	 * filter. Clearing the field therefore restores the full list.
	 */
	private final TextWatcher Search_text = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String charText = "";
			AppLogger.e(TAG, "==charText==onTextChanged=" + edt_search_bar.getText().toString());
			charText = edt_search_bar.getText().toString();
			AppLogger.e(TAG, "==charText==onTextChanged=" + edt_search_bar.getText().toString());
			charText = edt_search_bar.getText().toString().toLowerCase(Locale.getDefault());
			filter(charText);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			AppLogger.e(TAG, "==charText==afterTextChanged=" + edt_search_bar.getText().toString());
		}
	};

	/**
	 * Returns the object stored by onCreate. If none exists yet, it creates one with new and keeps
	 * it; that object has not run onCreate, so its views and lists are unset.
	 */
	public static HomeActivity getInstance() {
		AppLogger.e(TAG, "====update_message_status===homeactivity=" + homeactivity);
		if (homeactivity == null) {
			homeactivity = new HomeActivity();
		}
		return homeactivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the screen opens, even though the search field is
		// focusable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		// getInstance hands out the screen that is up
		homeactivity = this;
		setContentView(R.layout.home_screen);
		// Force the overflow menu even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(HomeActivity.this);
			// getDeclaredField throws when the field does not exist rather than returning null, so
			// that case ends up in the catch block below.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
		// Order matters. init_actionbar inflates edt_search_bar, which init_Obj then gives an
		// editor listener. init_Obj creates the lists and conv_adapter that conversation_runonUi
		// needs. init_widget reassigns txt_title to the view found in the activity layout, so
		// later visibility changes act on that view.
		init_actionbar();
		init_widget();
		init_Obj();
		conversation_runonUi();
	}

	/**
	 * Inflates two custom action-bar views. The title view is shown at first; the search bar
	 * replaces it when the search button is tapped, and the home/up item puts the title back.
	 */
	void init_actionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));
		getSupportActionBar().setIcon(android.R.drawable.ic_menu_search);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("Messages");
		LayoutInflater mInflater = LayoutInflater.from(this);
		conversation_title_customView = mInflater.inflate(R.layout.title_bar, null);
		search_bar_titlebar = mInflater.inflate(R.layout.search_bar, null);
		btn_search1 = (ImageButton) conversation_title_customView.findViewById(R.id.btn_search1);
		txt_title = (TextView) conversation_title_customView.findViewById(R.id.txt_title);
		edt_search_bar = (EditText) search_bar_titlebar.findViewById(R.id.edt_search_bar);
		edt_search_bar.setFocusable(true);
		edt_search_bar.addTextChangedListener(Search_text);
		btn_search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag value 1 is InputMethodManager.SHOW_IMPLICIT, and 0 sets no hide flags, so
				// tapping search shows the keyboard.
				imm.toggleSoftInputFromWindow(edt_search_bar.getWindowToken(), 1, 0);
				btn_search1.setVisibility(View.GONE);
				txt_title.setVisibility(View.GONE);
				getSupportActionBar().setCustomView(search_bar_titlebar,
						new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
				// Turns on the up affordance so that android.R.id.home in onOptionsItemSelected
				// can close search mode.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				edt_search_bar.setFocusable(true);
				edt_search_bar.requestFocus(1);
				edt_search_bar.setCursorVisible(true);

			}
		});

		getSupportActionBar().setCustomView(conversation_title_customView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		txt_title.setText("Messages");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Keeps a reference to the inflated menu.
		mainMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Every item id returns true, including ids that no case handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			btn_search1.setVisibility(View.VISIBLE);
			txt_title.setVisibility(View.VISIBLE);
			// Clearing the field fires the text watcher with an empty string, and filter("")
			// copies all of copy_conv_list back into conv_list.
			edt_search_bar.setText("");
			getSupportActionBar().setCustomView(conversation_title_customView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case R.id.imgbtn_setting:
			Intent intent = new Intent(HomeActivity.this, Setting.class);
			startActivity(intent);
			break;
		case R.id.ic_contact:
			Intent cintent = new Intent(HomeActivity.this, Humming_Contacts.class);
			startActivity(cintent);
			break;
		case R.id.ic_newgrp:
			Intent intent1 = new Intent(HomeActivity.this, Creategroup_subject.class);
			startActivity(intent1);
			break;
		case R.id.ic_addfriend:
			startActivity(new Intent(HomeActivity.this, Add_Friends.class));
			break;
		case R.id.imgbtn_invite:
			share();
			break;

		}

		return true;
	}

	/**
	 * Sends the invite text as text/plain through the system chooser.
	 */
	private void share() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.whatsapp_msg));
		startActivity(Intent.createChooser(share, "Continue.."));

	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The shared main menu contains a location item, which this screen hides while keeping
		// settings visible.
		menu.findItem(R.id.imgbtn_location).setVisible(false);
		menu.findItem(R.id.imgbtn_setting).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}

	public void set_FAB() {
		fab_actionbtn.setButtonColor(getResources().getColor(R.color.fab_material_green_600));
		fab_actionbtn.setButtonColorPressed(getResources().getColor(R.color.fab_material_green_900));
		fab_actionbtn.setImageDrawable(getResources().getDrawable(R.drawable.fab_plus_icon));
		fab_actionbtn.setShadowResponsiveEffectEnabled(true);
		fab_actionbtn.setRippleEffectEnabled(true);
	}

	void init_widget() {
		list_conversation = (ListView) findViewById(R.id.list_conversation);
		txt_title = (TextView) findViewById(R.id.txt_title);
		linear_title_bar = (LinearLayout) findViewById(R.id.linear_title_bar);
		linear_btn_plus = (LinearLayout) findViewById(R.id.linear_btn_plus1);
		linear_title_bar = (LinearLayout) findViewById(R.id.linear_title_bar);
		fab_actionbtn = (ActionButton) findViewById(R.id.fab_activity_action_button);
		set_FAB();
		txt_title.setText(getResources().getString(R.string.chat_title));
		txt_title.setTypeface(Application.helvetica_neue_thin);
		// Tablets use the title_font dimension. Phones scale 18 px by Application.font_size; for
		// example, a font_size of 1.5 gives 27 px.
		if (Application.is10Tab) {
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
		} else if (Application.is7Tab) {
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
		} else {
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0F * Application.font_size);
		}

		linear_btn_plus.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		fab_actionbtn.setOnClickListener(this);

		list_conversation.setOnItemLongClickListener(this);

		list_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The back-key handler makes the same call before leaving this screen.
				HieeService.grp_conversation_remove();
				Bundle bundle = new Bundle();
				// is_group 1 opens GroupChat with the group's name, jid and thumbnail. Any other
				// value opens the one-to-one Chat with the contact's details.
				if (conv_list.get(position).getIs_group() == 1) {
					Intent intent = new Intent(getApplicationContext(), GroupChat.class);
					bundle.putString("g_gname", conv_list.get(position).getGroup_name());
					bundle.putString("g_jid", conv_list.get(position).getGroup_jid());
					bundle.putString("g_thumb", conv_list.get(position).getGroup_thumburl());
					bundle.putString("g_thumb_path", conv_list.get(position).getGroup_thumbpath());
					bundle.putString("screen_type", StaticData.screen_conversation);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					Intent intent = new Intent(getApplicationContext(), Chat.class);
					bundle.putString("name", conv_list.get(position).getUsername());
					bundle.putString("img", conv_list.get(position).getProf_pic_url());
					bundle.putString("email", conv_list.get(position).getUser_jid());
					bundle.putString("l_img", conv_list.get(position).getProf_pic_url());
					bundle.putString("thumb", conv_list.get(position).getProf_pic_thumbpath());
					bundle.putString("img_path", conv_list.get(position).getProf_pic_path());
					// The unread count is parsed and turned back into a string, so "007" becomes
					// "7". A value that is not numeric throws NumberFormatException.
					bundle.putString("unread", Integer.parseInt(conv_list.get(position).getUnread_msg()) + "");
					bundle.putString("screen_type", StaticData.screen_conversation);
					conv_list.get(position).getUnread_msg();
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});
	}

	@Override
	public void onProcessstart() {
		delete_pdialog = new ProgressDialog(HomeActivity.this);
		delete_pdialog.setMessage(getResources().getString(R.string.dialog_msg));
		delete_pdialog.show();
	}

	/**
	 * Removes the contact by email, the chat history by jid and the conversation row by email from
	 * the local database, then empties the list and posts a full refetch.
	 */
	@Override
	public void onDeleteSuccessful(String email, String jid) {
		if (delete_pdialog != null) {
			delete_pdialog.dismiss();
		}
		Application.dbhelper.delete_Contact(email);
		Application.dbhelper.delete_whole_Chat(jid);
		Application.dbhelper.delete_Chat_conversation(email);
		conv_list.clear();
		conversation_runonUi();
		conv_adapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteFailed() {
		if (delete_pdialog != null) {
			delete_pdialog.dismiss();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter_view, View v, int position, long id) {
		switch (adapter_view.getId()) {

		case R.id.list_conversation:
			if (conv_list.get(position).getIs_group() == 0) {
				// userjid is the jid with "@" replaced by "$", so "ann@host" becomes "ann$host".
				// That form is used for delete_whole_Chat, and the raw jid is used as emailid.
				DeletesDialog(0, 0, conv_list.get(position).getUsername(), getResources().getString(R.string.dele_conv_text) + "  '"
						+ conv_list.get(position).getUsername() + "' ?", conv_list.get(position).getUser_jid().replace("@", "$"), conv_list.get(position)
						.getUser_jid(), conv_list.get(position).getGroup_jid());
			} else if (conv_list.get(position).getIs_group() == 1) {
				DeletesDialog(1, 0, conv_list.get(position).getUsername(), getResources().getString(R.string.dele_conv_text) + "  '"
						+ conv_list.get(position).getGroup_name() + "' ?", conv_list.get(position).getUser_jid().replace("@", "$"), conv_list.get(position)
						.getUser_jid(), conv_list.get(position).getGroup_jid());
			}
			break;
		}
		return true;
	}

	/**
	 * isgrp picks group or one-to-one deletion, and type picks the title. Group rows are deleted
	 * whatever type is. For one-to-one rows, only type 0 deletes anything; type 1 only closes the
	 * dialog.
	 */
	public void DeletesDialog(final int isgrp, final int type, String username, String message, final String userjid, final String emailid,
			final String grp_jid) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert);
		if (type == 0) {
			builder.setTitle(getResources().getString(R.string.dele_conv_dialog));
		}
		if (type == 1) {
			builder.setTitle(getResources().getString(R.string.dele_contact_dialog));
		}
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (isgrp == 1) {
					Application.dbhelper.delete_group_chat(grp_jid);
					Application.dbhelper.get_min_chat(grp_jid);
					// Both lists are cleared before the refetch so that the search snapshot does
					// not keep the deleted row.
					copy_conv_list.clear();
					conv_list.clear();
					conversation_runonUi();
					conv_adapter.notifyDataSetChanged();
				} else {
					if (type == 0) {
						Application.dbhelper.delete_whole_Chat(userjid);
						Application.dbhelper.delete_Chat_conversation(emailid);
						copy_conv_list.clear();
						conv_list.clear();
						conversation_runonUi();
						conv_adapter.notifyDataSetChanged();
					}

				}
				dialog.dismiss();

			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = false;
		// Back goes to the launcher home screen instead of returning to the previous activity.
		// setFlags replaces the CLEAR_TOP flag added just before, so only NEW_TASK and CLEAR_TASK
		// stay set.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			HieeService.grp_conversation_remove();
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();

			eventConsumed = true;
		} else {
			// Other keys go to the superclass, but this method returns false whatever the
			// superclass returned.
			super.onKeyDown(keyCode, event);
			eventConsumed = false;
		}
		return eventConsumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 101 closes this screen, whatever the result code is.
		if (requestCode == 101) {
			finish();
		}
	}

	void init_Obj() {
		conv_list = new ArrayList<Conversation_Pojo>();
		copy_conv_list = new ArrayList<Conversation_Pojo>();
		fetch_contact = new Fetch_contact(getApplicationContext());
		chat_conv_hashmap = new Chat_Conversation_Hashmap();
		chat_Contact_hashmap = new Chat_Contact_Hashmap();
		imm = (InputMethodManager) getSystemService(HomeActivity.INPUT_METHOD_SERVICE);
		// The adapter is built with the newly created conv_list. Later refreshes either call
		// updateList or replace the adapter.
		conv_adapter = new Conversation_adapter(getApplicationContext(), R.layout.conversation_contact_list_row, conv_list, 0);
		edt_search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Either the Enter key or the Done action hides the keyboard and returns true,
				// which stops further handling of the action by the IME. Other actions return
				// false.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					imm.hideSoftInputFromWindow(edt_search_bar.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The floating button opens the contacts screen for starting a new chat.
		case R.id.fab_activity_action_button:
			Intent intent1 = new Intent(HomeActivity.this, Humming_Contacts.class);
			startActivity(intent1);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the service's receipt, presence and group-conversation
		// callbacks every time it resumes. The roster observer is used only if the service has
		// created it.
		HieeService.Read_receipt_msg(this);
		HieeService.Send_presence(this);
		HieeService.grp_conversation_receive(this);
		// Marks the home screen as the current target; onPause resets this to an empty string.
		Utils.setTo_userJid(Utils.homeactivity);
		if (HieeService.roster_observer != null) {
			HieeService.roster_observer.send_presnece(HomeActivity.this);
			HieeService.roster_observer.group_update_notification(this);
		}
		Update_list();
		AppLogger.e(TAG, "=====time======" + Application.prefrence.Gettime());
		// Registered here and unregistered in onPause, so broadcasts arrive only while the screen
		// is in the foreground.
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(Receive_Conv_message,
				new IntentFilter(HieeService.BROADCAST_HOME_SCREEN_ACTION));
		Intent msgIntent = new Intent(HomeActivity.this, User_group_details.class);
		// Both services are started again on each resume.
		startService(msgIntent);
		Intent msgIntent1 = new Intent(HomeActivity.this, Conversation_Vcard.class);
		startService(msgIntent1);

	}

	/**
	 * Compares the value from fetch_last_msg_Id with the one stored in preferences. If they differ
	 * (for example "1200" against a stored 1150), it stores 1200 and posts a full refetch that
	 * also rebuilds the adapter. If they match, or the database has none, it refetches in place
	 * and notifies only when the list is not empty.
	 */
	void Update_list() {
		String last_msg_time = Application.dbhelper.fetch_last_msg_Id();
		AppLogger.e(TAG, "==Application.prefrence.get_Last_Msg_time()====" + Application.prefrence.get_Last_Msg_time() + "====last_msg_time==="
				+ last_msg_time);
		Log.e(TAG, "=conv_list=Application.prefrence.get_Last_Msg_time()====" + Application.prefrence.get_Last_Msg_time() + "====last_msg_time==="
				+ last_msg_time);
		if (last_msg_time != null) {
			if (!last_msg_time.equals("" + Application.prefrence.get_Last_Msg_time())) {
				// parseLong throws NumberFormatException if the database value is not numeric.
				Application.prefrence.Store_Last_Msg_time(Long.parseLong(last_msg_time));
				conversation_runonUi();
			} else {
				conv_list.clear();
				conv_list = fetch_contact.fetch_conversation();
				copy_conv_list.clear();
				copy_conv_list.addAll(conv_list);
				Log.e(TAG, "====conv_list.size()1111=====" + conv_list.size());
				if (conv_list.size() != 0) {
					conv_adapter.notifyDataSetChanged();
				}
			}
		} else {
			conv_list.clear();
			conv_list = fetch_contact.fetch_conversation();
			copy_conv_list.clear();
			copy_conv_list.addAll(conv_list);
			Log.e(TAG, "====conv_list.size()2222=====" + conv_list.size());
			if (conv_list.size() != 0) {
				if (conv_adapter != null) {
					conv_adapter.notifyDataSetChanged();
				}
			}
		}
		Utils.setTo_userJid(Utils.homeactivity);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Clears the current-screen marker that onResume and Update_list set.
		Utils.setTo_userJid("");
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(Receive_Conv_message);
	}

	// Incoming conversation message
	@Override
	public void conversation_receive_message(Message message) {
		AppLogger.e(TAG, "==conversation_receive_message==message=====" + message);
		// The callback may arrive off the main thread, so the refresh is posted to the UI thread.
		Update_messageUi();

	}

	void Update_messageUi() {
		runOnUiThread(Update_messageUi_ruunable);
	}

	/**
	 * Routes on the TAG extra. The home-screen tag carries an action flag for either a
	 * conversation refresh or a delivery receipt; the online tag means a presence change. Senders
	 * must include TAG, and for the home tag the action flag too. The local TAG here hides the
	 * class constant.
	 */
	private BroadcastReceiver Receive_Conv_message = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			AppLogger.d("Chat", "=broadcastReceiver====extras==broadcastNWStatus=====" + extras);
			if (extras != null) {
				String TAG = extras.getString("TAG");
				if (TAG.equals(Utils.homeactivity)) {
					String intent_action = extras.getString(Utils.intent_action_flag);
					if (intent_action.equals(Utils.conv_intent_action_flag)) {
						conv_list = fetch_contact.fetch_conversation();
						// An empty result hides the list. Otherwise the rows are sorted, copied
						// into the search snapshot, and given to the adapter, which is set on the
						// list again.
						if (conv_list.size() == 0) {
							list_conversation.setVisibility(View.GONE);
						} else {
							Collections.sort(conv_list);
							copy_conv_list.clear();
							copy_conv_list.addAll(conv_list);
							list_conversation.setVisibility(View.VISIBLE);
							conv_adapter.updateList(conv_list);
							list_conversation.setAdapter(conv_adapter);
							update_notify_thread();
						}
						extras.getInt("key");
					} else if (intent_action.equals(Utils.delivery_intent_action)) {
						// The id extra selects the message whose status becomes delivered in the
						// adapter; the redraw is then posted.
						int id = extras.getInt("id");
						conv_adapter.update_message_status(id, Message_deliver.DELIEVER.message_status());
						notify_thread();

					}
				} else if (TAG.equals(Utils.user_online)) {
					if (HieeService.roster_observer != null) {
						HieeService.roster_observer.send_presnece(HomeActivity.this);
					}
					Application.showtoast.debugLog(TAG, "=check_useronline===", "===user_online===" + Utils.user_online);
					contact_notify_thread();
				}

			}
		}
	};
	/**
	 * Same refresh as the broadcast's conversation branch, but the list is made visible even when
	 * there are no rows.
	 */
	Runnable Update_messageUi_ruunable = new Runnable() {
		@Override
		public void run() {
			conv_list = fetch_contact.fetch_conversation();
			Collections.sort(conv_list);
			copy_conv_list.clear();
			copy_conv_list.addAll(conv_list);
			list_conversation.setVisibility(View.VISIBLE);
			conv_adapter.updateList(conv_list);
			list_conversation.setAdapter(conv_adapter);
		}
	};

	// Group subject update
	@Override
	public void Group_subject_update(String grp_subject, String grp_jid) {
		update_subject(grp_subject, grp_jid);
	}

	@Override
	public void Group_user_update(String grp_jid, String user_jid, int is_admin, String new_admin_jid) {

	}

	/**
	 * Pass the latest subject change to run_on_update_subject. A second update that arrives before
	 * the first runnable runs overwrites them, so both runs apply the newer values.
	 */
	String group_subject = "", group_jid = "";

	void update_subject(String grp_subject, String grp_jid) {
		group_subject = grp_subject;
		group_jid = grp_jid;
		runOnUiThread(run_on_update_subject);
	}

	/**
	 * Renames every row with a matching group jid in both the shown list and the snapshot, then
	 * re-sorts both lists so that an active search still shows the new name.
	 */
	Runnable run_on_update_subject = new Runnable() {
		@Override
		public void run() {
			for (Conversation_Pojo conv_pojo : conv_list) {
				if (conv_pojo.getGroup_jid().equals(group_jid)) {
					conv_pojo.setGroup_name(group_subject);
				}
			}
			Collections.sort(conv_list);
			for (Conversation_Pojo conv_pojo : copy_conv_list) {
				if (conv_pojo.getGroup_jid().equals(group_jid)) {
					conv_pojo.setGroup_name(group_subject);
				}
			}
			Collections.sort(copy_conv_list);
			list_conversation.setVisibility(View.VISIBLE);
			conv_adapter.updateList(conv_list);
			list_conversation.setAdapter(conv_adapter);
		}
	};

	// Read receipt
	int read_receipt_id, read_enable;

	/**
	 * Each call copies its own id and flag into final locals. The posted runnable puts them back
	 * into the shared fields just before it runs the shared receipt runnable, so receipts that
	 * arrive quickly do not use one another's values.
	 */
	@Override
	public void Receipt_status(int id, String pck_id, int enable) {
		read_receipt_id = id;
		read_enable = enable;
		AppLogger.e(TAG, "===read_enable111====" + read_enable);
		final int receipt_id = id, receipt_enable = enable;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				read_receipt_id = receipt_id;
				read_enable = receipt_enable;
				Update_read_receipt_ruunable.run();
			}
		});
	}

	/**
	 * The lock only covers posting the runnable. Receipt_status posts its own runnable per
	 * receipt, which sets read_receipt_id and read_enable on the UI thread before running.
	 */
	synchronized void Update_read_receipt() {
		runOnUiThread(Update_read_receipt_ruunable);
	}

	/**
	 * A read_enable of 1 marks the message read; any other value marks it delivered.
	 */
	Runnable Update_read_receipt_ruunable = new Runnable() {
		@Override
		public void run() {
			AppLogger.e(TAG, "===read_enable====" + read_enable);
			if (read_enable == 1) {
				conv_adapter.update_message_status(read_receipt_id, Message_deliver.READ.message_status());
			} else {
				conv_adapter.update_message_status(read_receipt_id, Message_deliver.DELIEVER.message_status());
			}
			notify_thread();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The three runnables below only redraw. runnable_notify_thread uses the adapter's
	 * notifadapter, and update_runnable_notify_thread uses the standard notifyDataSetChanged.
	 */
	Runnable runnable_notify_thread = new Runnable() {
		@Override
		public void run() {
			conv_adapter.notifadapter();
		}
	};
	Runnable update_runnable_notify_thread = new Runnable() {
		@Override
		public void run() {
			conv_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Used after presence changes. It refetches and refills the snapshot but gives the new list to
	 * the adapter only through notifadapter, not updateList.
	 */
	Runnable contact_runnable_notify_thread = new Runnable() {
		@Override
		public void run() {
			conv_list.clear();
			conv_list = fetch_contact.fetch_conversation();
			copy_conv_list.clear();
			copy_conv_list.addAll(conv_list);
			conv_adapter.notifadapter();
		}
	};
	/**
	 * Full reload. Unlike the other refresh paths, it does not sort. When there are rows and an
	 * adapter already exists, it replaces the static adapter with one built on the new list.
	 */
	Runnable fetch_conversation_list = new Runnable() {
		@Override
		public void run() {
			conv_list.clear();
			conv_list = fetch_contact.fetch_conversation();
			AppLogger.e(TAG, "===conv_list.size()==" + conv_list.size());
			if (conv_list.size() == 0) {
				list_conversation.setVisibility(View.GONE);
			} else {
				copy_conv_list.clear();
				copy_conv_list.addAll(conv_list);
				list_conversation.setVisibility(View.VISIBLE);
				AppLogger.d(TAG, "===conv_adapter.getCount()====" + conv_adapter);
				if (conv_adapter != null) {
					conv_adapter = new Conversation_adapter(getApplicationContext(), R.layout.conversation_contact_list_row, conv_list, 0);
					list_conversation.setAdapter(conv_adapter);
				}
				conv_adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * runOnUiThread runs the runnable at once when called on the UI thread; otherwise it queues it
	 * on the main looper. This applies to all four helpers here.
	 */
	void notify_thread() {
		runOnUiThread(runnable_notify_thread);
	}

	void update_notify_thread() {
		runOnUiThread(update_runnable_notify_thread);
	}

	void contact_notify_thread() {
		runOnUiThread(contact_runnable_notify_thread);
	}

	void conversation_runonUi() {
		runOnUiThread(fetch_conversation_list);
	}

	@Override
	public void onFailed_Contactfetched() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
	}

	@Override
	public void onStart_Contactfetch(int call_cnt) {
		// Only the first call, with call_cnt 0, shows the dialog, so repeated fetch rounds do not
		// stack dialogs. onFailed_Contactfetched dismisses it.
		if (call_cnt == 0) {
			pdialog = new ProgressDialog(HomeActivity.this);
			pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			pdialog.show();
		}
	}

	@Override
	public void onSuccessfully_Contactfetched(int call_cnt, List<Contact_Pojo> contact_pojo_list) {

	}

	@Override
	public void send_presence(String user_jid, String presence) {
		AppLogger.e(TAG, "==user_jid===" + user_jid + "====presence=====" + presence);
		contact_notify_thread();
	}

	@Override
	public void no_user_found(int call_cnt, List<Contact_Pojo> contact_pojo_list) {

	}

	/**
	 * Case-insensitive prefix match using the default locale. Group rows are matched on group
	 * name, and rows with a null name are skipped; other rows are matched on username. For
	 * example, "jo" keeps "John" and "Joanne" but not "Bjorn". An empty query restores every row
	 * from the snapshot.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		conv_list.clear();

		if (charText.length() == 0) {
			conv_list.addAll(copy_conv_list);
		} else {
			if (copy_conv_list.size() > 0) {
				for (int i = 0; i < copy_conv_list.size(); i++) {
					if (copy_conv_list.get(i).getIs_group() == 1) {
						if (copy_conv_list.get(i).getGroup_name() != null) {
							if (copy_conv_list.get(i).getGroup_name().toLowerCase(Locale.getDefault()).startsWith(charText)) {
								conv_list.add(copy_conv_list.get(i));
							}
						}
					} else {
						if (copy_conv_list.get(i).getUsername().toLowerCase(Locale.getDefault()).startsWith(charText)) {
							AppLogger.e(TAG, "==conv_list.get(position).isUser_online()=111====" + copy_conv_list.get(i).isUser_online());
							conv_list.add(copy_conv_list.get(i));
						}
					}
				}
			}
		}
		// With no matches, the list is hidden and the adapter is not notified. Otherwise the list
		// is shown and redrawn.
		if (conv_list.size() == 0) {
			list_conversation.setVisibility(View.GONE);
		} else {
			list_conversation.setVisibility(View.VISIBLE);
			conv_adapter.notifadapter();
		}
	}
}
