/*
 * Shows one group's conversation and lets a member send text, sticker and location messages to it,
 * with input enabled only while the local user is in the group. onCreate builds the action bar,
 * widgets and shared objects, reads the group extras, then get_store_data starts a
 * fetch_chat_async that loads rows from Application.dbhelper into chat_list. chat_list is the list
 * Group_adapter displays, and it is also stored under grp_jid in the ChatHashmap singleton.
 * Incoming messages come in through receive_message and are appended on the UI thread. sendMessage
 * inserts a PENDING row, shows it, and marks it SENT once it is sent while the user is online. A
 * sticker popup, sized to the measured keyboard height, shares the bottom of the screen with the
 * soft keyboard, and a global layout listener keeps track of whether the keyboard is showing.
 */
package com.talrefen.group;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvorio.widget.StaticData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Chat.ChatForward_all;
import com.talrefen.Chat.Display_Map;
import com.talrefen.Chat.LocationFinder;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Chat.QuickAction1;
import com.talrefen.Chat.Sticker_adapter;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Conversation.KeyBoardUtils;
import com.talrefen.HieeService;
import com.talrefen.MLRoundedImageView;
import com.talrefen.MessageType;
import com.talrefen.Pojo.ChatHashmap;
import com.talrefen.PushNotification;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.fab.ActionButton;
import com.talrefen.setting.Setting;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

/**
 * This class is used to get group chat
 * 
 *
 */
public class GroupChat extends AppCompatActivity implements  Sticker_adapter.KeyClickListener, SwipeRefreshLayout.OnRefreshListener,Message_receive,AdapterView.OnItemClickListener, Group_info_update_interface {

	public ListView chat_listview;

	 ImageButton btn_plus;
	 /**
	  * Doubles as the location button: with an empty chat box a click sends the current location
	  * instead of text.
	  */
	 ActionButton btn_send;
	EditText edt_chatbox;
	/**
	 * Rows in display order, oldest first. Older rows from pull-to-refresh are inserted at index
	 * 0; all others are appended. Group_adapter is built over this same list object, and it is
	 * also published to ChatHashmap through chat_map_list.
	 */
	ArrayList<GroupChatPojo> chat_list;
	/**
	 * Holds a single entry keyed by grp_jid, which is pushed into ChatHashmap each time rows are
	 * stored.
	 */
	Map<String, ArrayList<GroupChatPojo>> chat_map_list;
	TextView txt_username, txt_presense,txt_copy,txt_fwd,txt_dele;
	LocationFinder loc_finder;
	MLRoundedImageView user_prof_pic;
	ImageView img_wallpaper;
	QuickAction1 quickaction;
	DisplayImageOptions options;
	ChatHashmap chat_hashmap;
    List<Group_details_pojo> grp_det_pojo;
    Group_details_pojo pojo_class;
	SwipeRefreshLayout refreshLayout;
 	TextView txt_tot_cnt,txt_cnt_text;
	LinearLayout linear_chat_delete,linear_userdet;
	View chatview;


	/**
	 * BottomLayout for sticker
	 */
	private PopupWindow popupWindow;
	private LinearLayout emoticonsCover;
	private RelativeLayout parentLayout,contentframe;
	/**
	 * Pixel height of the sticker popup and the emoticons cover. It is set only through
	 * changeKeyboardHeight, which ignores values of 100 or less.
	 */
	private int keyboardHeight;
 	private View popUpView;
	GridView gridview;
	RelativeLayout chat_relative;

	TypedArray sticker_array;
	List<String> sticker_name = new ArrayList<String>();
    InputMethodManager imm;
	/**
	 * Read from the intent extras in onCreate. grp_name is later reloaded from the database in
	 * onResume and replaced by subject updates.
	 */
	String grp_name, grp_jid,grp_thumburl,grp_thumbpath;
	Groupchat_receiver grp_chat_receiver;
	Group_adapter group_adapter;
	Sticker_adapter sticker_adapter;
	boolean openStickerpopup = false;
	/**
	 * Set by the global layout listener when the visible frame is more than 100 px shorter than
	 * the root view. It decides whether emoticonsCover is shown under the sticker popup.
	 */
	private boolean isKeyBoardVisible = false;
	String imageEncoded="";
	Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();
	/**
	 * True while a pull-to-refresh load of older rows runs. Older history is then queried and rows
	 * are inserted at the front. fetch_chat_async.onPostExecute resets it.
	 */
	boolean pullref = false;
    /**
     * Result of count_user_in_grp for the local user. Only the value 1 enables the chat input.
     */
    int user_available_grp;
    /**
     * The chat box's own key listener, saved in init_widget. Setting the key listener to null
     * makes the box read-only, and restoring this one makes it editable again.
     */
    KeyListener chatbox_key_listener;

	View chat_title_customView;

	final String  TAG = "GroupChat";
	/**
	 * When null or equal to StaticData.screen_fwd, leaving this screen starts HomeActivity with
	 * CLEAR_TOP.
	 */
	String screen_type="";

	/**
	 * Recipients for outgoing messages: every member JID except the local user, each suffixed with
	 * "@" plus Config.IP. It is rebuilt on resume and whenever membership changes.
	 */
	List<String> user_list = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. init_widget looks up the title views inside chat_title_customView,
		// which init_actionbar inflates. init_Obj creates chat_list and group_adapter before
		// get_store_data runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		init_actionbar();
		init_widget();
		init_Obj();
		// Without extras, grp_jid and grp_name stay null and every later database call receives
		// null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			grp_name = bundle.getString("g_gname");
			grp_jid = bundle.getString("g_jid");
			grp_thumburl = bundle.getString("g_thumb");
			grp_thumbpath = bundle.getString("g_thumb_path");
			screen_type = bundle.getString("screen_type");
		}
		if (Utils.wallpaper_bitmap != null) {
			img_wallpaper.setImageBitmap(Utils.wallpaper_bitmap);
		}
 		txt_presense.setText("Tap here to view group info");
		txt_presense.setSelected(true);

				 AppLogger.e(TAG, "==grp_thumbpath=="+grp_thumbpath);

		// The title thumbnail is loaded only from a local file path. With no path the view keeps
		// its layout image.
		if (grp_thumbpath != null && grp_thumbpath.length() > 0) {
			Log.e(TAG, "=user_list==to_email======thumb_path===="+grp_thumbpath);
			Application.imageLoader.displayImage(
					"file://" + grp_thumbpath,
					user_prof_pic,
					Application.options);
		}

		// Called last because the query needs grp_jid from the extras.
		get_store_data();


	}

	void init_actionbar() {

		// Replaces the action bar title with the chat_custom layout. Tapping that layout opens
		// Group_details for this group.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));
		chat_title_customView = LayoutInflater.from(this).inflate(R.layout.chat_custom, null);
		getSupportActionBar().setCustomView(chat_title_customView,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.WRAP_CONTENT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);


		// Read only for logging.
		int actionBarHeight = getSupportActionBar().getHeight();
		AppLogger.e(TAG, "==getSupportActionBar HEIGHT===="+actionBarHeight);

		chat_title_customView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),Group_details.class);
				intent.putExtra("g_jid", grp_jid);
				intent.putExtra("grp_name", grp_name);
				startActivity(intent);
			}
		});

	}

	/**
	 * Reads the grp_name field at run time, so update_subject assigns the field before posting
	 * this runnable.
	 */
	Runnable run_on_update_subject = new Runnable() {
		@Override
		public void run() {
			txt_username.setText(grp_name);
		}
	};



	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

		// Only LOCATION rows react to a tap. Their latitude and longitude strings go to
		// Display_Map under the keys "lat" and "longi".
		if(chat_list.get(pos).getMsg_type().equals(MessageType.LOCATION.message_tag())) {

			Intent intent = new Intent(getApplicationContext(), Display_Map.class);
			Bundle bundle = new Bundle();
			bundle.putString("lat", chat_list.get(pos).getLatitude());
			bundle.putString("longi", chat_list.get(pos).getLongitude());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setGrp_jid(grp_jid);
		HieeService.Group_updation(this);
		loc_finder = new LocationFinder(GroupChat.this);
        grp_name = Application.dbhelper.get_groupname(grp_jid);
        txt_username.setText(grp_name);
        user_available_grp = Application.dbhelper.count_user_in_grp(grp_jid,Application.prefrence.get_user_email_for_chat());
        // Count 1 means the local user is a member. The box is cleared and made editable only if
        // its key listener had been removed, so text typed while still a member is kept.
        if(user_available_grp == 1){
            edt_chatbox.setFocusable(true);
            if (edt_chatbox.getKeyListener() == null) {
                edt_chatbox.setKeyListener(chatbox_key_listener);
                edt_chatbox.setText("");
                btn_plus.setClickable(true);
                btn_send.setClickable(true);
            }

            // Membership details are re-read so that user_list matches the current member set.
            grp_det_pojo = Application.dbhelper.fetch_group_details(grp_jid);

            // Cleared first so that departed members drop out and entries do not pile up on
            // repeated resumes.
            user_list.clear();

            for(int u_l =0;u_l<grp_det_pojo.size();u_l++) {
                if(!grp_det_pojo.get(u_l).getUser_jid().equals(Application.prefrence.get_user_email_for_chat())){
                    user_list.add(grp_det_pojo.get(u_l).getUser_jid() + "@" + Config.IP);
                }

            }



        }else{
            edt_chatbox.setKeyListener(null);
            btn_plus.setClickable(false);
            btn_send.setClickable(false);
            edt_chatbox.setText(getResources().getString(R.string.grp_remove_txt));
        }


	}

	@Override
	public void Group_subject_update(String grp_subject,String group_jid) {

          AppLogger.e(TAG, "======grp_subject======="+grp_subject+"=====grp_jid===="+grp_jid+"=====group_jid====="+group_jid);

		if(grp_jid.equals(group_jid)) {

            AppLogger.e(TAG,
                    "===IFFFFF===grp_subject=======" + grp_subject + "=====grp_jid===="
                            + grp_jid + "=====group_jid====="
                            + group_jid);

			update_subject(grp_subject);
		}

	}


    @Override
    public void Group_user_update(String grp_jid, String user_jid, int is_admin, String admin_jid) {

        AppLogger.e(TAG, "===Group_user_update===");

        if(grp_jid.equals(this.grp_jid)) {
            update_user_entry(user_jid);
        }
    }

    /**
     * runOnUiThread lets this run from any thread. It runs at once on the UI thread and is posted
     * otherwise.
     */
    void update_subject(String grp_subject) {
		grp_name = grp_subject;
		runOnUiThread(run_on_update_subject);
	}


	String user_jid = "";

	/**
	 * Re-checks whether the current user is still a member of the group and
	 * enables or disables the input accordingly
	 */
	Runnable run_on_update_user_entry = new Runnable() {
		@Override
		public void run() {
			user_available_grp = Application.dbhelper.count_user_in_grp(grp_jid,Application.prefrence.get_user_email_for_chat());
			AppLogger.e(TAG, "===Group_user_update=run_on_update_user_entry==" + user_available_grp);

			if(user_available_grp == 1){
				// Unlike onResume, this branch re-enables the buttons and the hint even when the
				// key listener is already set.
				edt_chatbox.setFocusable(true);
				btn_plus.setClickable(true);
				btn_send.setClickable(true);
				edt_chatbox.setHint(getResources().getString(R.string.chat_hint));
				if (edt_chatbox.getKeyListener() == null) {
					edt_chatbox.setKeyListener(chatbox_key_listener);
					edt_chatbox.setText("");
				}

				grp_det_pojo = Application.dbhelper.fetch_group_details(grp_jid);

				user_list.clear();

				for(int u_l =0;u_l<grp_det_pojo.size();u_l++) {
					if(!grp_det_pojo.get(u_l).getUser_jid().equals(Application.prefrence.get_user_email_for_chat())){
						user_list.add(grp_det_pojo.get(u_l).getUser_jid() + "@" + Config.IP);
					}
				}
			}else{
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					emoticonsCover.setVisibility(View.GONE);
				}
				KeyBoardUtils.hideSoftKeyboard(edt_chatbox, GroupChat.this);
				edt_chatbox.setKeyListener(null);
				btn_plus.setClickable(false);
				btn_send.setClickable(false);
				edt_chatbox.setText(getResources().getString(R.string.grp_remove_txt));
			}
		}
	};

	/**
	 * Stores the JID, then re-checks membership on the UI thread.
	 */
	void update_user_entry(String u_jid) {
		user_jid = u_jid;
		runOnUiThread(run_on_update_user_entry);
	}

    @Override
	protected void onPause() {
		super.onPause();
		loc_finder.stopUsingGPS();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chatmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch (item.getItemId()) {
		case android.R.id.home:
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					emoticonsCover.setVisibility(View.GONE);
					KeyBoardUtils.hideSoftKeyboard(edt_chatbox, GroupChat.this);
					break;
				}else {
					if (isKeyBoardVisible) {
						imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);
					}

					// Undoes the grpmsg_receive registration made in init_Obj.
					HieeService.grpmsg_remove();
					if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
						Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					// After this, the next get_store_data finds no entry for any group and
					// fetch_chat_async loads the full history from the database.
					chat_hashmap.getChat_hashmap().clear();


					finish();
				}

			}else{
				if (isKeyBoardVisible) {
					imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);
				}

                HieeService.grpmsg_remove();

				if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

				chat_hashmap.getChat_hashmap().clear();


				finish();
			}
			break;
		case R.id.imgbtn_setting:

			// popupWindow is created in init_widget, so it exists here.
			if (popupWindow.isShowing())
				popupWindow.dismiss();

			Intent intent = new Intent(getApplicationContext(),
					Setting.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	String map_url_loc;
/**
 * Creates and executes the AsyncTask on the UI thread. Map_run_onthread sets map_url_loc first,
 * and the runnable reads it when it runs.
 */
Runnable map_thread = new Runnable() {
	@Override
	public void run() {
		new convert_byte(map_url_loc).execute();
	}
};

void Map_run_onthread(String url){
	map_url_loc = url;
	runOnUiThread(map_thread);

}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Of the three menu items, only settings stays visible on this screen.
		menu.findItem(R.id.imgbtn_setting).setVisible(true);

		menu.findItem(R.id.ic_contact).setVisible(false);
		menu.findItem(R.id.imgbtn_report).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The order matters here. popUpView is inflated before gridview is found inside it.
	 * changeKeyboardHeight runs before enablePopUpView so the popup starts with the dimen height.
	 * checkKeyboardHeight runs after the popup exists because its listener dismisses it.
	 */
	void init_widget() {
	    imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

		emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
		popUpView = getLayoutInflater().inflate(
				R.layout.sticker_bottom, null);

 		linear_userdet = (LinearLayout)findViewById(R.id.linear_userdet);
		contentframe = (RelativeLayout)findViewById(R.id.contentframe);  
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lySwipeRefresh);
 		btn_send = (ActionButton) findViewById(R.id.btn_send);
		btn_plus = (ImageButton) findViewById(R.id.btn_plus);
		edt_chatbox = (EditText) findViewById(R.id.edt_chatbox);

        txt_username = (TextView) chat_title_customView.findViewById(R.id.txt_username);
        user_prof_pic = (MLRoundedImageView) chat_title_customView.findViewById(R.id.img_userimage);

        parentLayout = (RelativeLayout) findViewById(R.id.contentframe);
        txt_presense = (TextView) chat_title_customView.findViewById(R.id.txt_presense);

 		img_wallpaper = (ImageView) findViewById(R.id.img_wallpaper);
		txt_cnt_text = (TextView) findViewById(R.id.txt_cnt_text);
		txt_tot_cnt = (TextView) findViewById(R.id.txt_tot_cnt);
 		chat_relative = (RelativeLayout)findViewById(R.id.chat_relative);
		gridview = (GridView) popUpView.findViewById(R.id.grid_sticker);

 		refreshLayout.setOnRefreshListener(this);

		setAppearance();

		set_FAB();


		// THRESHOLD is the downward drag, in touch pixels, that closes the sticker panel. Larger
		// screens get more sticker columns.
		if (Application.is10Tab) {
			THRESHOLD = 50f;
			gridview.setNumColumns(5);
			txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else if(Application.is7Tab) {
			THRESHOLD = 50f;
			gridview.setNumColumns(4);
			txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else{
			gridview.setNumColumns(3);
			THRESHOLD = 70f;
			txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txt_presense.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}

		txt_username.setTypeface(Application.helvetica_reg);
		edt_chatbox.addTextChangedListener(count_text_chars);

		// The input type is set before setSingleLine(false) and setMaxLines(5), so the box still
		// grows to five lines.
		edt_chatbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edt_chatbox.setTypeface(Application.helvetica_neue_thin);
		edt_chatbox.setSingleLine(false);
		edt_chatbox.setMaxLines(5);
		// Saved after the input type is set, so restoring it brings back the key listener that
		// goes with that type.
		chatbox_key_listener = edt_chatbox.getKeyListener();

		btn_send.setOnClickListener(chat_button_click);
		btn_plus.setOnClickListener(chat_button_click);
		linear_userdet.setOnClickListener(chat_button_click);
		chat_listview.setOnItemClickListener(GroupChat.this);
		chat_listview.setOnItemLongClickListener(longclick);
        imm.showSoftInputFromInputMethod(edt_chatbox.getWindowToken(),0);

        AppLogger.e(TAG, "===Application.prefrence.get_Keyboard_height()======="+ Application.prefrence.get_Keyboard_height());


        // A starting height from resources. On devices other than 10-inch tablets it is replaced
        // by the measured keyboard height once the keyboard appears.
        float popUpheight = getResources().getDimension(
                R.dimen.keyboard_height);

        changeKeyboardHeight((int) popUpheight);
        enablePopUpView();
        checkKeyboardHeight(parentLayout);
        enableFooterView();
        emoticonsCover.setVisibility(View.GONE);

        // Attached to the list so that a downward drag over the messages closes the keyboard and
        // the sticker panel.
        disableTouchTheft(chat_listview);
	}

	/**
	 * Shows the remaining character count and switches the send button icon
	 * between send and location
	 */
	private final TextWatcher count_text_chars = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The counter is 100 minus the current length. For example, 30 characters shows 70.
			int remaining = 100 - s.length();
			txt_tot_cnt.setText("" + remaining);
			// Any non-empty text shows the send icon. Text made only of spaces still shows it,
			// while the click handler trims and treats that text as empty, so it sends the
			// location.
			if (s.length() > 0) {
				btn_send.setImageDrawable(getResources().getDrawable(R.drawable.send_icn));
			} else {
				btn_send.setImageDrawable(getResources().getDrawable(R.drawable.loc_icn));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void set_FAB() {
		// Fixes the button colours, size and effects, and starts with the location icon because
		// the box begins empty.
		btn_send.setButtonColor(getResources().getColor(R.color.fab_material_green_600));
		btn_send.setButtonColorPressed(getResources().getColor(R.color.fab_material_green_900));
		btn_send.setShadowRadius(0f);
		btn_send.setSize(48f);
		btn_send.setImageDrawable(getResources().getDrawable(R.drawable.loc_icn));
		btn_send.setShadowResponsiveEffectEnabled(true);
		btn_send.setRippleEffectEnabled(true);
	}


	/**
	 * group_adapter wraps the same chat_list object that later loads append to. This activity
	 * registers with HieeService for group messages and group updates. roster_observer is used
	 * only when it exists.
	 */
	void init_Obj() {
		chat_list = new ArrayList<GroupChatPojo>();
		chat_map_list = new HashMap<String, ArrayList<GroupChatPojo>>();
		chat_hashmap = ChatHashmap.getInstance();
		group_adapter = new Group_adapter(getApplicationContext(), 0,
				chat_list);
		grp_chat_receiver = new Groupchat_receiver(getApplicationContext(),GroupChat.this);
		HieeService.grpmsg_receive(GroupChat.this);
		HieeService.Group_updation(this);
        if (HieeService.roster_observer != null) {
            HieeService.roster_observer.group_update_notification(this);
        }
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Set color to swipe refreshlayout
	 */
	private void setAppearance() {

		refreshLayout.setColorSchemeColors(Color.parseColor("#ADD8E6"),
				Color.parseColor("#90EE90"), Color.parseColor("#FF7F00"),
				Color.parseColor("#ff0000"));

	}

	@Override
	public void onBackPressed() {


        if(popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                emoticonsCover.setVisibility(View.GONE);
                KeyBoardUtils.hideSoftKeyboard(edt_chatbox, GroupChat.this);
            } else {
                super.onBackPressed();

				if (isKeyBoardVisible) {
					imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);
				}

                HieeService.grpmsg_remove();
                if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                chat_hashmap.getChat_hashmap().clear();


                finish();
            }
        }else{
			super.onBackPressed();

			if (isKeyBoardVisible) {
				imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);
			}

            HieeService.grpmsg_remove();
            if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            chat_hashmap.getChat_hashmap().clear();


            finish();
        }

	}


	/**
	 * Default drag distance. init_widget replaces it with 50 or 70 depending on the device class.
	 */
	float THRESHOLD = 50f;
	/**
	 * Returns false, so the list still scrolls and receives clicks. The listener only watches the
	 * vertical distance from the ACTION_DOWN point.
	 */
	public void disableTouchTheft(View view) {
			view.setOnTouchListener(new View.OnTouchListener() {
				float startY;

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					float y = motionEvent.getY();

					switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							startY = y;
							break;
						case MotionEvent.ACTION_MOVE:
							// a downward swipe closes the sticker panel and the keyboard
							if (y - startY > THRESHOLD) {
								if (popupWindow != null && popupWindow.isShowing()) {
									popupWindow.dismiss();
									emoticonsCover.setVisibility(View.GONE);

								}
								KeyBoardUtils.hideSoftKeyboard(edt_chatbox, GroupChat.this);

							}

							break;
					}
					return false;
				}
			});

	}
	/**
	 * Toggles the sticker popup. The cover is shown only when the keyboard is hidden, so the popup
	 * has the space the keyboard would take. The show is posted with a 10 ms delay.
	 */
	public void ShowStickerbuttonpopup() {
		if (popupWindow.isShowing() == false) {
			popupWindow.setHeight(keyboardHeight);
				if (isKeyBoardVisible) {
					emoticonsCover.setVisibility(View.GONE);
				} else {
					emoticonsCover.setVisibility(View.VISIBLE);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						popupWindow
								.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
					}
				}, 10L);

		} else {
			popupWindow.dismiss();

		}
	}

	/**
	 * A single handler for the send, plus and title views, and for the copy, forward and delete
	 * views of the long-press menu. Those three act on the row at long_position, which longclick
	 * sets.
	 */
	View.OnClickListener chat_button_click = new View.OnClickListener() {
		@TargetApi(11)
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.txt_copy:
				 // Before Honeycomb only the text ClipboardManager exists. Later versions use a
				 // ClipData labelled "Copy".
				 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(chat_list.get(long_position).getMessage()
							.toString());
				}else{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText("Copy",chat_list.get(long_position).getMessage()); 
						clipboard.setPrimaryClip(clip); 
				}  
				
				quickaction.dismiss();
				break;

			case R.id.txt_fwd:
				Application.showtoast.errorLog(TAG, "===onclick pos====",chat_list.get(long_position).getMsg_type());

				// The forward screen receives the message body and its type.
				Intent intent = new Intent(getApplicationContext(), ChatForward_all.class);
				intent.putExtra("msg", chat_list.get(long_position).getMessage());
				intent.putExtra("msg_type", chat_list.get(long_position).getMsg_type());

				startActivity(intent);

				quickaction.dismiss();
				break;

			case R.id.txt_del:
				// Deletion goes through the adapter using the long-pressed position and the group
				// JID.
				group_adapter.delete_row(long_position,grp_jid);
 				break;

				case R.id.btn_plus:
					if (popupWindow.isShowing() == false) {
						ShowStickerbuttonpopup();
						popupWindow.setHeight(keyboardHeight);
						if (isKeyBoardVisible) {
							emoticonsCover.setVisibility(View.GONE);
						} else {
							emoticonsCover.setVisibility(View.VISIBLE);
						}
						popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
					} else {
						popupWindow.dismiss();
					}
					break;
 				case R.id.btn_send:
				// Non-blank text is sent as a TEXT message with coordinates "0". Blank input
				// triggers a location send instead.
				if(edt_chatbox.getText().toString().trim().length()>0){
					sendMessage(edt_chatbox.getText().toString(),MessageType.TEXT.message_tag(), "","0","0",grp_jid);
				}else{


					// lattitude and longitude are fields because convert_byte.onPreExecute reads
					// them. They must be set before Map_run_onthread posts the task.
					if (loc_finder.canGetLocation()) {
						lattitude = loc_finder.getLatitude();
						longitude = loc_finder.getLongitude();
						AppLogger.d("Chat","latti :" + lattitude +"\nlongi :"+ longitude);

						Geocoder gcd = new Geocoder(getApplicationContext(),
								Locale.getDefault());

						// Builds a map image URL from the coordinates and the map_key string
						// resource. convert_byte downloads it.
						String Map_Url = Utils.GetMapUrl(""+lattitude,""+longitude,
								getResources().getString(R.string.map_key));

						AppLogger.e(TAG, "====Map_Url===" + Map_Url);

						String lat_long_msg = lattitude + ","
								+ longitude;

						Map_run_onthread(Map_Url);
					} else {

						// With no location available, the finder shows its settings prompt and
						// nothing is sent.
						loc_finder.showSettingsAlert();
					}


				}
					break;
	 
				default:
					break;
			}
		}
	};


	
	/**
	 * Get history data from database by querying
	 */
	void get_store_data() {
		// When not refreshing, a list cached in ChatHashmap for this group is reused. The fetch
		// task then asks only for rows newer than the last cached one.
		if (chat_hashmap.getChat_hashmap().get(grp_jid) != null) {
			if (pullref ==false) {
				chat_list = chat_hashmap.getGroup_chat_hashmap().get(grp_jid);
			}
		}

		chat_runon_thread();
	}

	Runnable fetch_chat_thread = new Runnable() {

		@Override
		public void run() {
			// executeConcurrently lets this load run alongside any other AsyncTask, for example a
			// map download.
			fetch_chat_async fetch_chat = new fetch_chat_async();
			AsyncTaskExecutor.executeConcurrently(fetch_chat);


		}
	};

	void chat_runon_thread() {
		runOnUiThread(fetch_chat_thread);
	}

	Runnable Modify_adapter = new Runnable() {

		@Override
		public void run() {
			refreshAdapter();

		}
	};

	/**
	 * Stops the refresh spinner. The list is copied into the adapter only when the adapter is
	 * empty, and then the adapter is reattached.
	 */
	public synchronized void refreshAdapter() {
		refreshLayout.setRefreshing(false);

		if (group_adapter.getCount() == 0)
			group_adapter.addAll(chat_list);
		chat_listview.setAdapter(group_adapter);
		group_adapter.notifydata();
	}

	/**
	 * Store by updating data in pojo
	 * 
	 * @param id
	 * @param from_jid
	 * @param message
	 * @param msg_type
	 * @param date
	 * @param time
	 */
	void store_data_in_pojo(int id, String from_jid, String message,
			String msg_type, String date, String pckt_id, String dt_header,
			String time, String time_ms, String msg_del, String latitude,
			String longitude, String usernm, String clr) {

		// Each row is built in the same field order as the GroupChatPojo constructor used by
		// fetch_chat_async.
		GroupChatPojo chat_pojo = new GroupChatPojo(id, from_jid, message,
				msg_type, date, pckt_id, dt_header, time, time_ms, msg_del,
				latitude, longitude, usernm, clr);

		LinkedHashMap<String, GroupChatPojo> linked_contact_hashmap = new LinkedHashMap<String, GroupChatPojo>();
		linked_contact_hashmap.put("chat", chat_pojo);

		// During a refresh the row is older than everything shown, so it goes at index 0.
		if (pullref) {
			chat_list.add(0, chat_pojo);
		} else {
			chat_list.add(chat_pojo);
		}
		// Re-publishes the list so that ChatHashmap holds this group's current rows.
		chat_map_list.put(grp_jid, chat_list);
		chat_hashmap.setGroup_chat_hashmap(chat_map_list);
	}

	private void changeKeyboardHeight(int height) {
		// Small differences such as a navigation bar are not taken as a keyboard. For example, 40
		// px is ignored, while 800 px resizes the popup height and the cover to 800.
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	private void enablePopUpView() {
		// Sticker images and names come from two parallel array resources, and Sticker_adapter
		// pairs them by index.
		sticker_array = getResources().obtainTypedArray(R.array.sticker_imgs);
		sticker_name.addAll(Arrays.asList(getResources().getStringArray(
				R.array.sticker_name)));

		Sticker_adapter adapter = new Sticker_adapter(getApplicationContext(),
				sticker_name, sticker_array,GroupChat.this);
		gridview.setAdapter(adapter);
		// Created non-focusable, so the chat box keeps input focus while stickers show.
		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT,
				keyboardHeight, false);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// However the popup closes, the cover is hidden with it.
				emoticonsCover.setVisibility(LinearLayout.GONE);

			}
		});
	}

	ViewTreeObserver.OnGlobalLayoutListener tree_observer;
	int previousHeightDiffrence=0;
	/**
	 * On every layout pass, the keyboard height is the root view height minus the bottom of the
	 * visible frame.
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		this.tree_observer = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int heightDifference = screenHeight - r.bottom;

				// A drop of more than 50 px means the keyboard closed, and the popup closes with
				// it. For example, 820 followed by 0 closes it.
				if(previousHeightDiffrence - heightDifference > 50){
					popupWindow.dismiss();
				}
 
				previousHeightDiffrence = heightDifference;

				// For example, a 1920 px root and r.bottom at 1100 give 820, so the keyboard
				// counts as visible and, except on 10-inch tablets, keyboardHeight becomes 820.
				if (heightDifference > 100) {
					isKeyBoardVisible = true;

					if (!Application.is10Tab) {
						changeKeyboardHeight(heightDifference);
					}
				} else {

					isKeyBoardVisible = false;
				}

			}
		};


		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				this.tree_observer);
	}
	/**
	 * Tapping the chat box closes the sticker popup so the keyboard can take its place.
	 */
	private void enableFooterView() {

		edt_chatbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
 	}

	@Override
	public void onRefresh() {

		if (chat_list.size() > 0) {
			pullref = true;
			get_store_data();
 		}else{
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Position of the last long-pressed row, read later by the copy, forward and delete actions.
	 */
	int long_position;
	View view;
	AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> listview, View v,
				int pos, long id) {

			// EVENT rows get no menu, but the long press is still consumed because the method
			// returns true.
			if(!chat_list.get(pos).getMsg_type().equals(MessageType.EVENT.message_tag())) {
				LayoutInflater lf = (LayoutInflater) getBaseContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				long_position = pos;

				view = lf.inflate(R.layout.chat_delete_row, null);

				linear_chat_delete = (LinearLayout) view
						.findViewById(R.id.linear_chat_delete);
				txt_copy = (TextView) view.findViewById(R.id.txt_copy);
				txt_fwd = (TextView) view.findViewById(R.id.txt_fwd);
				txt_dele = (TextView) view.findViewById(R.id.txt_del);

				txt_copy.setOnClickListener(chat_button_click);
				txt_fwd.setOnClickListener(chat_button_click);
				txt_dele.setOnClickListener(chat_button_click);


				// The last QuickAction1 argument follows the message type. Location rows (1) hide
				// copy and forward, sticker rows (2) hide copy, and other rows (3) show copy,
				// forward and delete.
				if (chat_list.get(pos).getMsg_type().equals(MessageType.LOCATION.message_tag())) {

					txt_copy.setVisibility(View.GONE);
					txt_fwd.setVisibility(View.GONE);

					quickaction = new QuickAction1(getApplicationContext(),
							view, pos, chat_list.get(pos).getFrnd_jid(),
							linear_chat_delete, 1);
				} else if (chat_list.get(pos).getMsg_type().equals(Utils.message_type_sticker)) {

					txt_copy.setVisibility(View.GONE);
					txt_fwd.setVisibility(View.VISIBLE);

					quickaction = new QuickAction1(getApplicationContext(),
							view, pos, chat_list.get(pos).getFrnd_jid(),
							linear_chat_delete, 2);
				} else {

					txt_copy.setVisibility(View.VISIBLE);
					txt_fwd.setVisibility(View.VISIBLE);

					quickaction = new QuickAction1(getApplicationContext(),
							view, pos, chat_list.get(pos).getFrnd_jid(),
							linear_chat_delete, 3);
				}

				quickaction.show(v);
			}

			return true;
		}
	};

	@Override
	public void keyClickedIndex(String stkr_name) {

		sendMessage(stkr_name, Utils.message_type_sticker, "","0","0",grp_jid);

	}


	@Override
	public void receive_message(int id, String jid, String msg,
			String msgtype, String date, String pckid, String dt_header,
			String time, String time_ms, String lati, String longi,
			String usernm, String clr) {

		AppLogger.e(TAG, "==receive_messagereceive_messagereceive_message========" + msg+"=====jid===="+jid);
		
		AppLogger.e(TAG, "=====id=====" + id + "===jid====" + jid
				+ "==msg==" + msg + "==msgtype==" + msgtype + "===date===" + date);
		
		// Incoming rows are stored as SENT. Both the row and the list refresh are posted to the UI
		// thread, where the adapter's list is changed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				store_data_in_pojo(id, jid, msg, msgtype, date, pckid, dt_header,time, time_ms, Message_deliver.SENT.message_status(),lati, longi, usernm, clr);
			}
		});
		// Posted after the storing runnable. Whether this is called on the UI thread or another
		// thread, the new row is in chat_list before the adapter is rebuilt.
		Update_messageUi();
	}

	synchronized void Update_messageUi() {
		runOnUiThread(Update_messageUi_ruunable);
	}
	/**
	 * Builds a new adapter over chat_list and scrolls to the last row, so the newest message is
	 * visible.
	 */
	Runnable Update_messageUi_ruunable = new Runnable() {

		@Override
		public void run() {
			group_adapter = new Group_adapter(getApplicationContext(), 0, chat_list);
			chat_listview.setAdapter(group_adapter);
			chat_listview.setSelection(chat_list.size() - 1);
			group_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void update_pending_msg_status(int id, String pckid) {
		Update_pending_messageUi(id, pckid);
	}

	/**
	 * Each call captures its own arguments. The fields only keep the latest values, which the
	 * logging runnable below reads.
	 */
	synchronized void Update_pending_messageUi(final int id, final String pckid) {

		_dbid = id;
		_pckid = pckid;
		// Each call posts its own id and packet id: rows resent one after another must not share the fields.
		runOnUiThread(new Runnable() {
			public void run() {
				group_adapter.update_pending_msg_status(id, pckid);
			}
		});
	}

	int _dbid;
	String _pckid;

	Runnable Update_pending_messageUi_ruunable = new Runnable() {

		@Override
		public void run() {

            AppLogger.e(TAG, "==_dbid==" + _dbid + "==_pckid==" + _pckid);

			group_adapter.update_pending_msg_status(_dbid, _pckid);

		}
	};
	
	/**
	 * Send message
	 * @param message
	 * @param message_tag
	 * @return
	 */
	long sendMessage(String message,String message_tag,String lat_long_msg,String lati,String longi,String grp_jid) {
		ConvertUTCDate utcdate = new ConvertUTCDate(getApplicationContext());
		String current_date_time = utcdate._funConvertdate(Application.prefrence.Gettime());
		String ddmm = utcdate._fun_getddmm(current_date_time);
		String get_min = utcdate._fun_getmin(current_date_time);
		long milli_sec = utcdate._fun_getmillisec(Application.prefrence
				.Gettime());

		long id = xmppsend_msg.insert_database_value(getApplicationContext(),
				Application.prefrence.get_user_email_for_chat(), Utils.sent,
				message, message_tag, current_date_time, current_date_time, "",
				ddmm, get_min, milli_sec + "",
				Message_deliver.PENDING.message_status(), grp_jid, 0,
				lati,
				longi,
				1,
				grp_jid,
				Application.prefrence.Getread_receipt());
			
		// The local row gets empty strings for packet id, user name and colour, since those are
		// unknown at this point.
		store_data_in_pojo((int)id, Application.prefrence.get_user_email_for_chat(),
				message, message_tag, current_date_time, "", ddmm, get_min,
				milli_sec + "", Message_deliver.PENDING.message_status(),
				lati,
				longi,
				"", "");

		// The adapter is rebuilt so the new row shows at once, before any network send.
		group_adapter = new Group_adapter(getApplicationContext(), 0, chat_list);
		chat_listview.setAdapter(group_adapter);
		chat_listview.setSelection(chat_list.size() - 1);
		edt_chatbox.setText("");



		if (HieeService.UserOnline()) {

			String packid;
			// For a location, the stored body is empty and the "lat,long" text is what is sent.
			if(message_tag.equals(MessageType.LOCATION.message_tag())) {

				packid = xmppsend_msg.send_to_user_message(grp_jid, lat_long_msg,
						message_tag, 1,
						grp_jid,
						user_list);

			}else{
				packid = xmppsend_msg.send_to_user_message(grp_jid, message, message_tag, 1,
						grp_jid,user_list);
			}

			AppLogger.e(TAG, "====packid===" + packid);


			// The packet id returned by the send is recorded in the adapter and the database
			// together with the SENT status.
			group_adapter.update_message_status((int) id, packid,
					Message_deliver.SENT);

			Application.insertdata.Update_Chat((int) id, packid,
					Message_deliver.SENT.message_status());
		}

		return id;
	}


	double lattitude;
	double longitude;
	/**
	 * onPreExecute runs on the UI thread and sends the location message, keeping its row id.
	 * doInBackground downloads the map image. onPostExecute Base64-encodes the bytes and stores
	 * them in that row and in the adapter. If the download fails, the row keeps its empty body.
	 */
	public class convert_byte extends
			AsyncTask<Void, Void, Void> {
		Context context;
		Bitmap bitmap;

		String loc_url;

		ByteArrayBuffer baf;
		boolean exception = false;
		String imageEncoded = "";
		long id;

		public convert_byte(String url) {
			loc_url = url;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
             String lat_long_msg = lattitude + ","
					+ longitude;
			// The message is sent before the download starts, so the location shows even if the
			// image never arrives.
			id =sendMessage("", MessageType.LOCATION.message_tag(), lat_long_msg,lattitude+"",longitude+"",grp_jid);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The buffer starts at 1024 bytes and grows as bytes are appended.
			baf = new org.apache.http.util.ByteArrayBuffer(1024);
			InputStream is = null;
			try {

				URL imageUrl = new URL(loc_url);
				URLConnection ucon = imageUrl.openConnection();

				is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				int current = 0;

				// Reads one byte at a time until end of stream. The BufferedInputStream keeps this
				// from reaching the network on every byte.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

			} catch (Exception e) {
				exception = true;
				AppLogger.d("ImageManager", "ImageManager ASYNC TASK Error: "
						+ e.toString());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Any exception during the download skips the update entirely.
			if (!exception) {
				imageEncoded = Base64.encodeToString(baf.toByteArray(), Base64.DEFAULT);

				 Application.dbhelper.Update_msg_location(imageEncoded, 1,(int) id);


				group_adapter.update_message((int) id, imageEncoded);
 			}

		}

	}


	/**
	 * Three query modes. A refresh asks for rows older than the first shown row's time. A cached
	 * list asks for rows newer than the last row. Otherwise the whole group history is loaded.
	 * Rows are collected into rows off the UI thread and added to chat_list only in onPostExecute.
	 */
	class fetch_chat_async extends AsyncTask<Void, Void, Void> {

		Cursor cursor;
		String user_name = "";
		ArrayList<GroupChatPojo> rows = new ArrayList<GroupChatPojo>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (pullref) {
				cursor = Application.dbhelper.Chat_history_from_date("", chat_list.get(0).getTime_ms(), 1, grp_jid);
			} else {
				if (chat_hashmap.getChat_hashmap().get(grp_jid) != null) {
					cursor = Application.dbhelper.Chat_latest_history("",chat_list.get(chat_list.size() - 1).getTime_ms(),1,grp_jid);
				} else {
					cursor = Application.dbhelper.Groupchat_history(grp_jid);
				}
			}

			AppLogger.e(TAG, "==cursor.getCount()==" + cursor.getCount());

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				String display_time;

				String date_from_db;
				String current_date;

				do {
					date_from_db = cursor
							.getString(cursor
									.getColumnIndex("msg_display_date"));
					current_date = Utils.curr_date;
					

					if (date_from_db.equals(current_date)) {
						display_time = cursor
								.getString(cursor
										.getColumnIndex("msg_display_time"));
					} else {
						display_time = cursor
								.getString(cursor
										.getColumnIndex("msg_display_time"));
					}
					
 					
					AppLogger.e(
							TAG,
							"===message==="
									+ cursor.getString(cursor
											.getColumnIndex("message"))
									+ "==message_type======"

									+ cursor.getString(cursor
											.getColumnIndex("message_type"))

									+ "====message_time_ms======"

									+ cursor.getString(cursor
											.getColumnIndex("message_time_ms"))
									+ "====Color======"

									+ cursor.getString(cursor
											.getColumnIndex("color"))
									+ "===user_jid====="
									+ cursor.getString(cursor
											.getColumnIndex("user_jid")));

                    // The sender label is the contact name when the device has one, and otherwise
                    // "jid ~ username".
                    String name = Utils.getContactName(getApplicationContext(),cursor.getString(cursor.getColumnIndex("user_jid")));

                    if(name != null && name.length()>0) {
                        user_name = name;
                    }else{
                        user_name = cursor.getString(cursor.getColumnIndex("user_jid"))+" ~ "+cursor.getString(cursor
								.getColumnIndex("username"));
                    }

					rows.add(new GroupChatPojo(
							cursor.getInt(cursor
									.getColumnIndex("_id")),
							cursor.getString(cursor
									.getColumnIndex("user_jid")),
							cursor.getString(cursor
									.getColumnIndex("message")),
							cursor.getString(cursor
									.getColumnIndex("message_type")),
							cursor.getString(cursor
									.getColumnIndex("message_time")),
							cursor.getString(cursor
									.getColumnIndex("pck_id")),
							cursor.getString(cursor
									.getColumnIndex("msg_display_date")),
							display_time,
							cursor.getString(cursor
									.getColumnIndex("message_time_ms")),
							cursor.getString(cursor
									.getColumnIndex("message_delivery_status")),
							cursor.getString(cursor
									.getColumnIndex("latitude")),
							cursor.getString(cursor
									.getColumnIndex("longitude")),
							user_name,
							cursor.getString(cursor
									.getColumnIndex("color"))));
				} while (cursor.moveToNext());


			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// the rows join the adapter's list here, on the UI thread
			for (GroupChatPojo row : rows) {
				if (pullref)
					chat_list.add(0, row);
				else
					chat_list.add(row);
				chat_map_list.put(grp_jid, chat_list);
				chat_hashmap.setGroup_chat_hashmap(chat_map_list);
			}

			// pullref is reset here so the next normal load appends again. A refresh that returned
			// nothing only stops the spinner.
			if (pullref) {
				pullref = false;
				if (cursor.getCount() > 0) {
					runOnUiThread(Modify_adapter);

				} else {
					refreshLayout.setRefreshing(false);
				}

			} else {
				// The adapter is filled from chat_list only while it is empty, then reattached and
				// scrolled to the newest row.
				if (group_adapter.getCount() == 0) {
					group_adapter.addAll(chat_list);
				}

				chat_listview.setAdapter(group_adapter);
				chat_listview.setSelection(chat_list.size() - 1);

				group_adapter.notifyDataSetChanged();

				/**
				 * Update unread messages count to zero
				 */

				Application.insertdata.Update_grp_unreadmsg(
						grp_jid,
						0);
                PushNotification.notificationManager.cancel(1);

			}

			// The cursor is closed last because getCount was read above.
			if (cursor != null) {
				cursor.close();
			}

		}
	}


}
