/*
 * Runs the one-to-one chat screen for a single contact, whose address, name and pictures come from
 * the launching intent's extras. It loads that conversation from the local database into chat_list
 * and shows it through ChatAdapter_ary. It sends text, sticker and location messages: each is
 * first stored as pending in the database and in chat_list, then sent and marked sent with its
 * packet id when HieeService reports the user online. Incoming messages and delivery receipts
 * arrive through the local broadcast receiver Receive_message, which is registered in onResume and
 * unregistered in onStop. Read receipts and contact presence come back through the
 * Receipt_interface and Roster_interface callbacks. chat_list is also published in the shared
 * ChatHashmap under to_Jid so a later resume can reuse it, and leaving the screen by back or home
 * clears that map.
 */
package com.talrefen.Chat;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Conversation.KeyBoardUtils;
import com.talrefen.HieeService;
import com.talrefen.MLRoundedImageView;
import com.talrefen.MessageType;
import com.talrefen.Pojo.ChatHashmap;
import com.talrefen.Pojo.ChatPojo;
import com.talrefen.PushNotification;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Registration.User_signup_pojo;
import com.talrefen.Roster_interface;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.fab.ActionButton;
import com.talrefen.setting.Setting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Serves as the callback target for sticker taps (keyClickedIndex), contact presence
 * (send_presence), row taps, pull-to-refresh, receipt status and the outcome of the report request
 * (the Imp_ methods).
 */
public class Chat extends AppCompatActivity implements Sticker_adapter.KeyClickListener, Roster_interface, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, Receipt_interface, ImpProcess_Interface {

    /**
     * Callback type that takes a location string; ChatAdapter_ary keeps a field of this type.
     */
    public interface map_click_listener {

        public void keyClickedIndex(String map_loc);

    }

    public ListView chat_listview;
    DisplayImageOptions options;
    GridView gridview;
    TypedArray sticker_array;
    List<String> sticker_name = new ArrayList<String>();
    InputMethodManager imm;
    /**
     * Static, so it belongs to the class rather than one screen instance; the send button creates
     * a new one on each press with an empty text box, and onDestroy stops its GPS use.
     */
    static LocationFinder loc_finder;
    SwipeRefreshLayout refreshLayout;
    MLRoundedImageView user_prof_pic;
    private LinearLayout emoticonsCover;
    private View popUpView;
    private PopupWindow popupWindow;
    /**
     * Height in pixels given to the sticker popup and to emoticonsCover; it starts from
     * R.dimen.keyboard_height and is replaced by the measured keyboard height once that exceeds
     * 100.
     */
    private int keyboardHeight;
    /**
     * Set by the global layout listener in checkKeyboardHeight: true while the visible window
     * frame ends more than 100 px above the bottom of the root view.
     */
    private boolean isKeyBoardVisible = false;
    ViewTreeObserver.OnGlobalLayoutListener tree_observer;
    private RelativeLayout parentLayout;
    ImageButton btn_plus;
    ActionButton btn_send;
    EditText edt_chatbox;
    TextView txt_username, txt_tot_cnt;
    TextView txt_presense;
    Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();
    String imageEncoded = "";
    ChatAdapter_ary chat_adapter;
    View chatview;
    /**
     * Rows in display order, oldest at index 0; get_store_data may swap in the list cached in
     * ChatHashmap, so adapters built afterwards share that cached object.
     */
    ArrayList<ChatPojo> chat_list;
    ArrayList<LinkedHashMap<String, ChatPojo>> chat_list1;
    /**
     * to_Jid is to_email with "@" replaced by "$"; from_Jid is the user's own chat id from
     * preferences, and rows whose friend id equals it are drawn as sent.
     */
    String to_email, from_usernm = "", from_Jid = "";
    String to_usernm = "", to_imgnm, to_l_imgnm, screen_type = "";
    String to_Jid = "";
    /**
     * Unread count passed in the extras as text; send_auto_message1 parses it as a decimal
     * integer.
     */
    String _get_unread_msg = "";
    RelativeLayout chat_relative;
    View chat_title_customView, view;
    StringBuilder builder;
    IntentFilter intentfilter;
    LinearLayout linear_userdet, linear_chat_delete;
    boolean back_press = false;
    /**
     * True while a pull-to-refresh load is running; it makes fetch_chat_async query older rows and
     * makes stored rows go to the front of chat_list, and fetch_chat_async clears it when it
     * finishes.
     */
    boolean pullref = false;
    fetch_chat_async fetch_chat;
    double lattitude, longitude;
    /**
     * Position of the last long-pressed row; the copy, forward and delete cases of
     * chat_button_click act on this row.
     */
    int long_position;
    QuickAction1 quickaction;
    /**
     * Downward finger travel in pixels that disableTouchTheft treats as a swipe to close the popup
     * and keyboard; init_widget sets it to 50 on tablets and 70 on phones.
     */
    float THRESHOLD = 50;
    TextView txt_copy, txt_fwd, txt_dele;
    /**
     * Arguments of the last Receipt_status call, held here until Update_messageUi_ruunable applies
     * them on the UI thread.
     */
    int read_msg_id, read_enable;
    String read_pck_id;
    int selected_context = 0;
    SparseIntArray chat_selection_id = new SparseIntArray();
    HashMap<Integer, String> chat_selection_type = new HashMap<Integer, String>();
    ImageView img_wallpaper;
    /**
     * URL handed from Map_run_onthread to map_thread, which starts convert_byte with it.
     */
    String map_url_loc;
    boolean isuserblocked;
    /**
     * Key listener saved in init_widget so onResume can restore typing after it removed the
     * listener for a blocked contact.
     */
    KeyListener chatbox_key_listener;
    ChatHashmap chat_hashmap;
    String thumb_path, img_path;
    static final String TAG = "Chat";
    boolean openStickerpopup = false;
    /**
     * Map handed to ChatHashmap.setChat_hashmap, holding this contact's chat_list under to_Jid.
     */
    Map<String, ArrayList<ChatPojo>> chat_map_list;
    TextView txt_cnt_text;

    void onlineuser(online_user user) {

    }

    /**
     * Builds the copy, forward and delete menu for the long-pressed row and shows it as a
     * QuickAction1 anchored to the row. Location rows hide both copy and forward, sticker rows
     * hide copy only, and every other row shows both; the last QuickAction1 argument, 1, 2 or 3,
     * follows the same three cases. Returning true marks the long press as consumed, so the list
     * does not also report it as a normal item click.
     */
    AdapterView.OnItemLongClickListener longclick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View parent, int position, long id) {
            LayoutInflater lf = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Saved before the menu appears, because the menu's click handlers read long_position
            // to find the row they act on.
            long_position = position;
            View popupView = lf.inflate(R.layout.chat_delete_row, null);
            view = popupView;

            linear_chat_delete = (LinearLayout) view.findViewById(R.id.linear_chat_delete);

            txt_copy = (TextView) view.findViewById(R.id.txt_copy);
            txt_fwd = (TextView) view.findViewById(R.id.txt_fwd);
            txt_dele = (TextView) view.findViewById(R.id.txt_del);

            txt_copy.setOnClickListener(chat_button_click);
            txt_fwd.setOnClickListener(chat_button_click);
            txt_dele.setOnClickListener(chat_button_click);


            if (chat_list.get(position).getMsg_type().equals(MessageType.LOCATION.message_tag())) {
                txt_copy.setVisibility(View.GONE);
                txt_fwd.setVisibility(View.GONE);
                quickaction = new QuickAction1(getApplicationContext(), view, position, chat_list.get(position).getFrnd_jid(), linear_chat_delete, 1);
            } else if (chat_list.get(position).getMsg_type().equals(Utils.message_type_sticker)) {
                txt_copy.setVisibility(View.GONE);
                txt_fwd.setVisibility(View.VISIBLE);
                quickaction = new QuickAction1(getApplicationContext(), view, position, chat_list.get(position).getFrnd_jid(), linear_chat_delete, 2);
            } else {
                txt_copy.setVisibility(View.VISIBLE);
                txt_fwd.setVisibility(View.VISIBLE);
                quickaction = new QuickAction1(getApplicationContext(), view, position, chat_list.get(position).getFrnd_jid(), linear_chat_delete, 3);
            }


            quickaction.show(parent);

            return true;
        }
    };

    String user_presence = "";
    /**
     * Runs on the UI thread through presence_thread. It shows the label text computed there only
     * while HieeService reports the local user online, and otherwise hides the presence label.
     */
    Runnable Presense_thread = new Runnable() {

        @Override
        public void run() {

            if (!HieeService.UserOnline()) {
                txt_presense.setVisibility(View.GONE);
            } else {
                txt_presense.setVisibility(View.VISIBLE);
                txt_presense.setText(user_presence);
            }
        }
    };

    /**
     * Sends the sticker whose name sits at the tapped grid position, with "0" for both coordinates
     * and no location text.
     */
    AdapterView.OnItemClickListener grid_viewitemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String stkr_name = sticker_name.get(position);
            sendMessage(stkr_name, Utils.message_type_sticker, "", "0", "0");
        }
    };

    /**
     * Keyboard height difference seen on the previous layout pass; a drop of more than 50 px from
     * this value dismisses the sticker popup.
     */
    int previousHeightDiffrence = 0;
    /**
     * Keeps the character counter and the send button icon in step with the text box. With 12
     * characters typed the counter shows 100 - 12 = 88. Any text shows the send icon, and an empty
     * box shows the location icon, because pressing send with an empty box shares the location
     * instead.
     */
    private final TextWatcher count_text_chars = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {

            // this will show characters remaining
            int cnt = 100 - s.length();
            txt_tot_cnt.setText("" + cnt);

            //===Change Attachment ICON===
            if (s.length() > 0)
                btn_send.setImageDrawable(getResources().getDrawable(R.drawable.send_icn));
            else
                btn_send.setImageDrawable(getResources().getDrawable(R.drawable.loc_icn));

        }
    };

    /**
     * Handles the back, settings, menu and compose buttons, picking the action by the clicked
     * view's id.
     */
    View.OnClickListener chat_button_click = new View.OnClickListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_back:

                    // Leaving the screen: hides the keyboard, stops listening for chat broadcasts,
                    // resets the shared Utils flags that onResume set, empties the shared chat
                    // cache and closes the activity.
                    if (isKeyBoardVisible)
                        imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);

                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getBaseContext());
                    bm.unregisterReceiver(Receive_message);

                    Utils.broadcast_register = false;
                    Utils.setTo_userJid("");
                    chat_hashmap.getChat_hashmap().clear();

                    finish();

                    break;

                case R.id.imgbtn_setting:
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();

                    Intent intent = new Intent(getApplicationContext(), Setting.class);
                    startActivity(intent);
                    break;

                case R.id.txt_copy:
                    // Below API level 11 the older text ClipboardManager is used; from 11 on, the
                    // message is placed on the clipboard as ClipData plain text labelled "Copy".
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                        clipboard.setText(chat_list.get(long_position).getMessage().toString());
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copy", chat_list.get(long_position).getMessage());
                        clipboard.setPrimaryClip(clip);
                    }

                    quickaction.dismiss();
                    break;

                case R.id.txt_fwd:

                    // Opens ChatForward_all with the long-pressed message, its type and this
                    // contact's ids, then closes the menu.
                    Application.showtoast.errorLog(TAG, "===onclick pos====", chat_list.get(long_position).getMsg_type());
                    Intent forward_intent = new Intent(getApplicationContext(), ChatForward_all.class);
                    forward_intent.putExtra("msg", chat_list.get(long_position).getMessage());
                    forward_intent.putExtra("msg_type", chat_list.get(long_position).getMsg_type());
                    forward_intent.putExtra("user_jid", to_Jid);
                    forward_intent.putExtra("user_email", to_email);
                    startActivity(forward_intent);
                    quickaction.dismiss();


                    break;

                case R.id.txt_del:
                    // delete_row updates the database, the list and the conversation preview, and
                    // it also dismisses the quick action.
                    chat_adapter.delete_row(long_position);
                    break;

                case R.id.btn_plus:

                    // Toggles the sticker popup unless the contact is blocked. The popup is sized
                    // to keyboardHeight. emoticonsCover, which changeKeyboardHeight gives the same
                    // height, is shown only when the keyboard is not already taking up that space.
                    isuserblocked = Application.dbhelper.isUserBlocked(to_email);
                    if (!isuserblocked) {
                        if (!popupWindow.isShowing()) {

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
                    }

                    break;
                case R.id.btn_send:


                    // An empty text box turns the send button into a location share. The current
                    // coordinates go into lattitude and longitude, and a map image URL is built
                    // from them and the map_key string. convert_byte then fetches that image and
                    // attaches it to the location message. When location is unavailable, the
                    // settings alert is shown instead.
                    if (edt_chatbox.getText().toString().length() == 0) {

                        loc_finder = new LocationFinder(Chat.this);
                        if (loc_finder.canGetLocation()) {
                            lattitude = loc_finder.getLatitude();
                            longitude = loc_finder.getLongitude();
                            AppLogger.d(TAG, "latti :" + lattitude + "\nlongi :" + longitude);

                            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                            String Map_Url = Utils.GetMapUrl(lattitude + "", longitude + "", getResources().getString(R.string.map_key));
                            AppLogger.e(TAG, "====Map_Url===" + Map_Url);
                            String lat_long_msg = lattitude + "," + longitude;
                            Map_run_onthread(Map_Url);
                        } else {
                            loc_finder.showSettingsAlert();
                        }


                    } else {

                        // Text is sent only when the contact is not blocked and the text has
                        // something left after trimming, so a box holding only spaces sends
                        // nothing.
                        isuserblocked = Application.dbhelper.isUserBlocked(to_email);
                        if (!isuserblocked) {
                            if (edt_chatbox.getText().toString().trim().length() > 0) {
                                sendMessage(edt_chatbox.getText().toString(), Utils.message_type_text, "", "0", "0");
                            }
                        }
                    }
                    break;

                case R.id.imgbtn_location:

                    // Same location-sharing steps as an empty send, but it reuses the
                    // LocationFinder made by an earlier send press rather than creating a new one.
                    if (loc_finder.canGetLocation()) {
                        lattitude = loc_finder.getLatitude();
                        longitude = loc_finder.getLongitude();
                        AppLogger.d(TAG, "latti :" + lattitude + "\nlongi :" + longitude);

                        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                        String Map_Url = Utils.GetMapUrl(lattitude + "", longitude + "", getResources().getString(R.string.map_key));
                        AppLogger.e(TAG, "====Map_Url===" + Map_Url);
                        String lat_long_msg = lattitude + "," + longitude;
                        Map_run_onthread(Map_Url);
                    } else {
                        loc_finder.showSettingsAlert();
                    }

                    break;
            }
        }
    };


    /**
     * On a successful image conversion, sends the base64 text as a location message, with the text
     * "latitude,longitude" and both coordinates attached.
     */
    Byte_interface inter = new Byte_interface() {

        @Override
        public void receive_base64(String base64, boolean error) {
            if (!error) {
                String lat_long_msg = lattitude + "," + longitude;
                sendMessage(base64, MessageType.LOCATION.message_tag(), lat_long_msg, lattitude + "", longitude + "");
            }
        }
    };

    /**
     * Starts convert_byte for the URL left in map_url_loc; it is posted with runOnUiThread so the
     * AsyncTask is started from the UI thread.
     */
    Runnable map_thread = new Runnable() {

        @Override
        public void run() {
            new convert_byte(map_url_loc).execute();
        }
    };

    /**
     * A refresh load is started with plain execute, and any other load goes through
     * AsyncTaskExecutor.executeConcurrently and is kept in fetch_chat.
     */
    Runnable fetch_chat_thread = new Runnable() {

        @Override
        public void run() {

            if (pullref) {
                new fetch_chat_async().execute();
            } else {

                fetch_chat = new fetch_chat_async();
                AsyncTaskExecutor.executeConcurrently(fetch_chat);
            }


        }
    };

    /**
     * Posted by fetch_chat_async after a refresh that found older rows, so the adapter is
     * refreshed on the UI thread.
     */
    Runnable Modify_adapter = new Runnable() {

        @Override
        public void run() {
            refreshAdapter();
        }
    };

    /**
     * Registers this screen for presence and read receipt callbacks, reads the contact from the
     * extras, builds the action bar, widgets and objects in that order, and shows the initial
     * presence and profile image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Asks for the soft keyboard to be shown whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        HieeService.Send_presence(this);
        HieeService.Read_receipt_msg(this);

        if (HieeService.roster_observer != null)
            HieeService.roster_observer.send_presnece(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            to_usernm = bundle.getString("name");
            to_imgnm = bundle.getString("img");
            to_l_imgnm = bundle.getString("l_img");
            thumb_path = bundle.getString("thumb");
            img_path = bundle.getString("img_path");
            to_email = bundle.getString("email");
            to_Jid = bundle.getString("email").replace("@", "$");
            _get_unread_msg = bundle.getString("unread");
            screen_type = bundle.getString("screen_type");
        }

        // init_actionbar must come first, since init_widget looks up txt_username, the profile
        // image and txt_presense inside the custom title view it inflates. init_widget reads
        // the blocked state of to_email, so both follow the extras.
        init_actionbar();
        init_widget();
        init_Obj();

        //===Online and offline Presence Set===

        set_status();
        if (to_Jid != null && to_Jid.length() > 0) {
            to_Jid = to_Jid.replace("@", "$");
        }

        // register the user in the roster so presence updates are tracked
        Application.fetch_user_presence.add_user_inroster(to_Jid);
        AppLogger.e(TAG, "==to_Jid==" + to_Jid);

        if (to_usernm != null && to_usernm.length() > 0)
            txt_username.setText(to_usernm);

        from_Jid = Application.prefrence.get_user_email_for_chat();

        // A local thumbnail is decoded from disk when its file exists. When thumb_path is set but
        // the file is absent, the profile image keeps its layout default. Without a thumbnail
        // path, the image loader fetches to_imgnm.
        if (thumb_path != null) {

            final String fileName = new File(thumb_path).getName();


            final String fileparent = new File(thumb_path).getParent();
            File output = new File(fileparent + "/", fileName);


            Log.e(TAG, "=user_list==to_email==" + to_email + "====to_Jid===" + to_Jid + "====thumb_path====" + thumb_path + "====img_path=====" + img_path);
            Log.e(TAG, "=user_list==to_email==" + output.exists());


            if (output.exists()) {

                Bitmap bitmap = BitmapFactory.decodeFile(thumb_path);
                Log.e(TAG, "=user_list==getExternalStorageDirectory==" + thumb_path);
                user_prof_pic.setImageBitmap(bitmap);
            }

        } else {
            Application.imageLoader.displayImage(to_imgnm, user_prof_pic);
        }

    }

    /**
     * Repeats the presence and read receipt registrations from onCreate when the activity comes
     * back after being stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        HieeService.Send_presence(this);
        HieeService.Read_receipt_msg(this);

        if (HieeService.roster_observer != null)
            HieeService.roster_observer.send_presnece(this);
    }

    /**
     * Hides the title and fills the action bar with the chat_custom view, which holds the
     * contact's name, picture and presence label; tapping that view opens FriendDetails with the
     * contact's name, email and image paths.
     */
    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));

        //===Add New Custom View===
        chat_title_customView = LayoutInflater.from(Chat.this).inflate(R.layout.chat_custom, null);
        getSupportActionBar().setCustomView(chat_title_customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        int action_bar_height = getSupportActionBar().getHeight();
        AppLogger.e("Chat", "==getSupportActionBar HEIGHT====" + action_bar_height);
        chat_title_customView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent user = new Intent(getApplicationContext(), FriendDetails.class);
                user.putExtra("unm", to_usernm);
                user.putExtra("email", to_email);
                user.putExtra("imgnm", to_imgnm);
                user.putExtra("l_imgnm", to_l_imgnm);
                user.putExtra("thumb_path", thumb_path);
                user.putExtra("img_path", img_path);
                startActivity(user);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chatmenu, menu);


        return true;
    }

    /**
     * Home closes the sticker popup and keyboard if the popup is showing; otherwise it leaves the
     * screen. Leaving unregisters the receiver, resets the shared flags, and clears the cache.
     * When screen_type is null or the forward screen type, it first opens HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. The report item posts phone=to_email, email=the user's own address
     * and report=yes to Config.report. Its outcome arrives through the Imp_ callbacks below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the popup was never created, the branch below does the same leaving steps
                // without checking it.
                if (popupWindow != null) {

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        emoticonsCover.setVisibility(View.GONE);
                        KeyBoardUtils.hideSoftKeyboard(edt_chatbox, Chat.this);

                    } else {

                        if (isKeyBoardVisible)
                            imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);

                        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getBaseContext());
                        bm.unregisterReceiver(Receive_message);

                        Utils.broadcast_register = false;
                        Utils.setTo_userJid("");

                        if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        chat_hashmap.getChat_hashmap().clear();
                        finish();
                    }
                } else
                {


                    if (isKeyBoardVisible)
                        imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);

                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getBaseContext());
                    bm.unregisterReceiver(Receive_message);

                    Utils.broadcast_register = false;
                    Utils.setTo_userJid("");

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

                if (popupWindow.isShowing())
                    popupWindow.dismiss();

                Intent intent = new Intent(getApplicationContext(), Setting.class);
                startActivity(intent);

                break;

            case R.id.imgbtn_report:

                String url = Config.report;
                List<NameValuePair> namevalue_pair = new ArrayList<NameValuePair>();

                namevalue_pair.add(new BasicNameValuePair("phone", to_email));
                namevalue_pair.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
                namevalue_pair.add(new BasicNameValuePair("report", "yes"));
                AppLogger.e(TAG, "===namevalue_pair===" + namevalue_pair);

                new Report_User(getApplicationContext(), url, namevalue_pair, this).execute();


                break;

        }

        return true;
    }


    /**
     * No action is needed when the report request starts.
     */
    @Override
    public void Imp_Startexecute() {

    }

    @Override
    public void Imp_Fail_precoess(String fail_msg) {
        Application.showtoast.showmessage(fail_msg);
    }

    @Override
    public void Imp_Nw_problem() {
        Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
    }

    /**
     * Shows the server message from the first returned item; a null or empty list shows nothing.
     */
    @Override
    public void Imp_Successful_precoess(List<User_signup_pojo> _pojo_list) {

        if (_pojo_list != null && _pojo_list.size() > 0) {
            Application.showtoast.showmessage(_pojo_list.get(0).getMessage());

        }
    }

    /**
     * Shows the settings item and hides the contact item on this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.imgbtn_setting).setVisible(true);
        menu.findItem(R.id.ic_contact).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Listens to touches on the chat list and treats a downward drag longer than THRESHOLD as a
     * request to close the sticker popup and the keyboard. On a phone, THRESHOLD is 70: a press at
     * y=200 dragged to y=280 moves 80 px, which is more than 70, so both close. Returning false
     * lets the list still scroll and handle taps.
     */
    public void disableTouchTheft(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            float startY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                float curY;

                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        curY = motionEvent.getY();
                        // a downward swipe closes the sticker popup and the keyboard
                        if ((curY - startY) > THRESHOLD) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                emoticonsCover.setVisibility(View.GONE);
                            }
                            KeyBoardUtils.hideSoftKeyboard(edt_chatbox, Chat.this);
                        }
                }

                return false;
            }
        });
    }


    /**
     * Same toggle as the btn_plus case, except that the popup is shown 10 ms later through a
     * Handler bound to the calling thread's looper.
     */
    public void ShowStickerbuttonpopup() {

        isuserblocked = Application.dbhelper.isUserBlocked(to_email);
        if (!isuserblocked) {
            if (!popupWindow.isShowing()) {
                popupWindow.setHeight(keyboardHeight);
                if (isKeyBoardVisible) {
                    emoticonsCover.setVisibility(View.GONE);
                } else {
                    emoticonsCover.setVisibility(View.VISIBLE);
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    }
                }, 10);
            } else {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Sets the first presence text from the cached roster state of to_Jid; the label is hidden
     * while the local user is offline.
     */
    private void set_status() {

        //===Get User Presence===
        boolean presence_avail = Application.fetch_user_presence.isOnline(to_Jid);
        AppLogger.d("Chat", "======presence_avail========" + presence_avail + "=====to_Jid=====" + to_Jid + "==to_email=====" + to_email);
        if (!HieeService.UserOnline()) {
            txt_presense.setVisibility(View.GONE);
        } else {
            txt_presense.setVisibility(View.VISIBLE);
            if (presence_avail) {
                txt_presense.setText(getResources().getString(R.string.online));
            } else {
                txt_presense.setText(getResources().getString(R.string.offline));
            }
        }
    }

    /**
     * Presence callback for every roster contact; only updates for this screen's contact are
     * passed on.
     */
    @Override
    public void send_presence(String user_jid, String presence) {

        if (user_jid.equals(to_Jid))
            presence_thread(presence);
    }

    /**
     * Only the exact string "Online" shows the online text, and any other value shows offline. The
     * label is then updated through runOnUiThread, so it is applied on the UI thread whatever
     * thread calls this.
     */
    void presence_thread(String presence) {
        if (presence.equals("Online"))
            user_presence = getResources().getString(R.string.online);
        else
            user_presence = getResources().getString(R.string.offline);

        runOnUiThread(Presense_thread);
    }


    /**
     * Reapplies state that may have changed while the screen was hidden: the wallpaper, the block
     * state, the popup touch handling and the broadcast registration. It then reloads the
     * messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.wallpaper_bitmap != null)
            img_wallpaper.setImageBitmap(Utils.wallpaper_bitmap);


        isuserblocked = Application.dbhelper.isUserBlocked(to_email);
        // A blocked contact gets no key listener, so the box accepts no typing, and its text is
        // cleared; once unblocked, the listener saved in init_widget is put back.
        if (isuserblocked) {
            edt_chatbox.setKeyListener(null);
            edt_chatbox.setText(null);
        } else if (edt_chatbox.getKeyListener() == null) {
            edt_chatbox.setKeyListener(chatbox_key_listener);
        }
        edt_chatbox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the text box while the popup is open only closes the popup, and
                // returning true consumes that touch.
                if (popupWindow.isShowing()) {

                    popupWindow.dismiss();
                    return true;
                } else {

                    return false;
                }
            }
        });

        // Unregistering first keeps only a single registration, because LocalBroadcastManager adds
        // another entry each time the same receiver is registered.
        intentfilter = new IntentFilter(HieeService.BROADCAST_CHAT_SCREEN_ACTION);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(Receive_message);
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(Receive_message, intentfilter);
        Utils.broadcast_register = true;
        Utils.setTo_userJid(to_Jid);
        Utils.setSet_notification_screen(true);
        // Each resume reloads messages: a cached list for this contact is reused and only newer
        // rows are fetched.
        get_store_data();

    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.setSet_notification_screen(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loc_finder != null)
            loc_finder.stopUsingGPS();
    }

    /**
     * Stops receiving chat broadcasts while the screen is not visible and closes the sticker
     * popup.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(Receive_message);
        Utils.broadcast_register = false;

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            emoticonsCover.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the auto_msg text once when the unread count is above zero, then sets the count to "0"
     * so a later call sends nothing. Integer.parseInt throws NumberFormatException if the count is
     * null or not a number.
     */
    void send_auto_message1() {

        int unread = Integer.parseInt(_get_unread_msg);
        if (unread > 0) {
            sendMessage(getResources().getString(R.string.auto_msg), Utils.message_type_text, "", "0", "0");
            _get_unread_msg = "0";
        }

    }

    /**
     * With the sticker popup showing, back only closes the popup and keyboard. Otherwise it does
     * the default back action and resets the current chat id. It opens HomeActivity for a null or
     * forward screen_type, clears the cache and finishes. Unregistering the receiver is left to
     * onStop here.
     */
    @Override
    public void onBackPressed() {


        if (popupWindow != null) {

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                emoticonsCover.setVisibility(View.GONE);
                KeyBoardUtils.hideSoftKeyboard(edt_chatbox, Chat.this);

            } else {
                super.onBackPressed();
                back_press = true;

                if (isKeyBoardVisible)
                    imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);
                Utils.setTo_userJid("");

                if (screen_type == null || screen_type.equals(StaticData.screen_fwd)) {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                chat_hashmap.getChat_hashmap().clear();
                finish();
            }
        } else {

            super.onBackPressed();
            back_press = true;

            if (isKeyBoardVisible)
                imm.hideSoftInputFromWindow(edt_chatbox.getWindowToken(), 0);

            Utils.setTo_userJid("");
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
     * Creates an empty chat_list and an adapter bound to it, takes the shared ChatHashmap and sets
     * up image options: exact scaling, a placeholder for empty or failed loads, no memory cache
     * and RGB_565 bitmaps.
     */
    void init_Obj() {
        chat_list = new ArrayList<ChatPojo>();
        chat_map_list = new HashMap<String, ArrayList<ChatPojo>>();
        chat_hashmap = ChatHashmap.getInstance();
        chat_adapter = new ChatAdapter_ary(getApplicationContext(), 0, chat_list);

        builder = new StringBuilder();

        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565).
                        build();
    }

    /**
     * Finds the views, applies sizes for the device class, and wires the listeners. It then sets
     * up the sticker popup and keyboard tracking. changeKeyboardHeight runs before enablePopUpView
     * so the popup is created with that height rather than 0. enablePopUpView runs before
     * checkKeyboardHeight because the layout listener dismisses popupWindow.
     */
    void init_widget() {


        imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
        emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
        popUpView = getLayoutInflater().inflate(R.layout.sticker_bottom, null);
        linear_userdet = (LinearLayout) findViewById(R.id.linear_userdet);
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
        chat_relative = (RelativeLayout) findViewById(R.id.chat_relative);
        gridview = (GridView) popUpView.findViewById(R.id.grid_sticker);
        refreshLayout.setOnRefreshListener(this);

        setAppearance();//swipe refresh layout
        set_FAB();

        isuserblocked = Application.dbhelper.isUserBlocked(to_email);
        if (isuserblocked) {
            edt_chatbox.setText(null);
        }

        txt_tot_cnt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txt_presense.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // 10-inch tablets get five sticker columns, 7-inch tablets four and phones three; the
        // swipe threshold is 50 on tablets and 70 on phones.
        if (Application.is10Tab) {
            THRESHOLD = 50;
            gridview.setNumColumns(5);
            txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            AppLogger.e(TAG, "=====FONT1=====" + Application.font_size);
        } else if (Application.is7Tab) {
            THRESHOLD = 50;
            gridview.setNumColumns(4);
            txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            AppLogger.e(TAG, "=====FONT2=====" + Application.font_size);
        } else {
            gridview.setNumColumns(3);
            THRESHOLD = 70;
            AppLogger.e(TAG, "=====FONT3=====" + Application.font_size);
            txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            edt_chatbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        txt_username.setTypeface(Application.helvetica_reg);
        edt_chatbox.addTextChangedListener(count_text_chars);

        // Adds the visible-password variation to the no-suggestions flag, which keyboards treat as
        // a field that gets no word suggestions; multi-line input is then allowed up to five
        // visible lines.
        edt_chatbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edt_chatbox.setTypeface(Application.helvetica_neue_thin);
        edt_chatbox.setSingleLine(false);
        edt_chatbox.setMaxLines(5);
        // Saved after setInputType, which installs the key listener matching the input type, so
        // this is the listener onResume restores.
        chatbox_key_listener = edt_chatbox.getKeyListener();
        btn_send.setOnClickListener(chat_button_click);
        btn_plus.setOnClickListener(chat_button_click);
        linear_userdet.setOnClickListener(chat_button_click);
        chat_listview.setOnItemClickListener(this);


        chat_listview.setOnItemLongClickListener(longclick);
        imm.showSoftInputFromInputMethod(edt_chatbox.getWindowToken(), 0);

        AppLogger.e(TAG, "===Application.prefrence.get_Keyboard_height()=======" + Application.prefrence.get_Keyboard_height());
        // The dimension value is only a starting height; changeKeyboardHeight ignores it unless it
        // is above 100 px.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight((int) popUpheight);

        enablePopUpView();
        enableFooterView();
        checkKeyboardHeight(parentLayout);

        emoticonsCover.setVisibility(View.GONE);

        disableTouchTheft(chat_listview);
    }


    /**
     * Styles the send button as a 48-size green action button without shadow, with ripple,
     * starting with the location icon because the text box starts empty.
     */
    public void set_FAB() {
        btn_send.setButtonColor(getResources().getColor(R.color.fab_material_green_600));
        btn_send.setButtonColorPressed(getResources().getColor(R.color.fab_material_green_900));
        btn_send.setShadowRadius(0f);
        btn_send.setSize(48f);
        btn_send.setImageDrawable(getResources().getDrawable(R.drawable.loc_icn));
        btn_send.setShadowResponsiveEffectEnabled(false);
        btn_send.setShadowRadius(0f);
        btn_send.setRippleEffectEnabled(true);

    }


    /**
     * Gives the pull-to-refresh spinner four cycling colours.
     */
    private void setAppearance() {

        refreshLayout.setColorSchemeColors(Color.parseColor("#ADD8E6"), Color.parseColor("#90EE90"), Color.parseColor("#FF7F00"), Color.parseColor("#ff0000"));
    }

    /**
     * A refresh asks for rows older than the first shown one, which fetch_chat_async reads from
     * chat_list.get(0). With an empty list there is nothing to compare, so the spinner is simply
     * stopped.
     */
    @Override
    public void onRefresh() {


        if (chat_list.size() > 0) {
            pullref = true;
            get_store_data();

        } else
            refreshLayout.setRefreshing(false);
    }

    /**
     * Heights of 100 px or less are ignored. A measured height of 830 sets keyboardHeight to 830
     * and makes emoticonsCover 830 px tall. Transcript mode ALWAYS_SCROLL keeps the list scrolled
     * to its newest row.
     */
    private void changeKeyboardHeight(int height) {

        if (height > 100) {
            chat_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }

    /**
     * Loads sticker names and images from resources into the grid, with this activity as the tap
     * listener (keyClickedIndex). The popup is created non-focusable, so the text box keeps input
     * focus, and closing the popup always hides emoticonsCover.
     */
    private void enablePopUpView() {
        sticker_array = getResources().obtainTypedArray(R.array.sticker_imgs);
        sticker_name.addAll(Arrays.asList(getResources().getStringArray(R.array.sticker_name)));
        Sticker_adapter adapter = new Sticker_adapter(getApplicationContext(), sticker_name, sticker_array, this);
        gridview.setAdapter(adapter);

        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                emoticonsCover.setVisibility(View.GONE);

            }
        });
    }

    /**
     * On each layout pass, measures how much of the root view the visible window frame leaves
     * uncovered at the bottom, and takes that as the keyboard height. With a root 1920 px tall and
     * a visible bottom of 1100, the difference is 820. That is over 100, so the keyboard counts as
     * visible and, except on 10-inch tablets, keyboardHeight becomes 820. If the next pass
     * measures 0, the fall of 820 exceeds 50, so the popup is dismissed and the keyboard counts as
     * hidden.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        tree_observer = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {


                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentLayout.getRootView().getHeight();

                int heightDifference = screenHeight - (r.bottom);
                if ((previousHeightDiffrence - heightDifference) > 50) {
                    popupWindow.dismiss();
                }

                previousHeightDiffrence = heightDifference;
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

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(tree_observer);
    }

    /**
     * Tapping the text box closes the sticker popup so the keyboard can take its place.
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

    /**
     * Called by Sticker_adapter when a sticker is tapped; sends it with "0" coordinates.
     */
    @Override
    public void keyClickedIndex(String stkr_name) {
        sendMessage(stkr_name, Utils.message_type_sticker, "", "0", "0");

    }

    /**
     * Stores the message as a PENDING database row stamped from the preference time and gets back
     * its row id. It appends the row to chat_list under from_Jid so it is drawn as sent, rebuilds
     * the list, scrolls to the end and clears the box. When HieeService reports the user online,
     * the message is sent at once, and both the row and the database get SENT with the returned
     * packet id. Offline, the message stays PENDING. For location messages, the
     * "latitude,longitude" text is sent rather than the message body. Returns the database id,
     * which convert_byte uses to attach the map image later.
     */
    long sendMessage(String message, String message_type, String lat_long, String lati, String longi) {

        ConvertUTCDate utcdate = new ConvertUTCDate(getApplicationContext());
        String current_date_time = utcdate._funConvertdate(Application.prefrence.Gettime());
        String ddmm = utcdate._fun_getddmm(current_date_time);
        String get_min = utcdate._fun_getmin(current_date_time);
        long milli_sec = utcdate._fun_getmillisec(Application.prefrence.Gettime());

        long id = xmppsend_msg.insert_database_value(getApplicationContext(), to_Jid, Utils.sent, message, message_type, current_date_time, current_date_time, "", ddmm, get_min, milli_sec + "",
                Message_deliver.PENDING.message_status(), to_email, 0, lati, longi, 0, "", Application.prefrence.Getread_receipt());

        store_data_in_pojo((int) id, from_Jid, message, message_type, current_date_time, "", ddmm, get_min, milli_sec + "", Message_deliver.PENDING.message_status(), lati, longi);
        chat_adapter = new ChatAdapter_ary(getApplicationContext(), 0, chat_list);
        chat_listview.setAdapter(chat_adapter);
        chat_listview.setSelection(chat_list.size() - 1);
        // Clearing the box also fires count_text_chars, which resets the counter and switches the
        // button back to the location icon.
        edt_chatbox.setText("");


        if (HieeService.UserOnline()) {


            String packid;
            if (message_type.equals(MessageType.LOCATION.message_tag())) {
                packid = xmppsend_msg.send_to_user_message(to_Jid, lat_long, message_type, 0, "", null);
            } else {
                packid = xmppsend_msg.send_to_user_message(to_Jid, message, message_type, 0, "", null);
            }
            chat_adapter.update_message_status((int) id, packid, Message_deliver.SENT);
            Application.insertdata.Update_Chat((int) id, packid, Message_deliver.SENT.message_status());

        }


        return id;

    }

    /**
     * Fetches src with an HTTP GET and decodes the body as a bitmap; any exception is printed and
     * null returned, and a body that does not decode also gives null.
     */
    public static Bitmap getBitmapFromURL(String src) {

        HttpClient httpclient;
        Bitmap myBitmap = null;
        try {

            httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(src);

            HttpResponse response = httpclient.execute(request);

            InputStream in = response.getEntity().getContent();

            myBitmap = BitmapFactory.decodeStream(in);

            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return myBitmap;

    }

    /**
     * Keeps the URL in map_url_loc for map_thread, which starts convert_byte on the UI thread.
     */
    void Map_run_onthread(String url) {
        map_url_loc = url;
        runOnUiThread(map_thread);
    }

    /**
     * Shares a location in two steps. onPreExecute, on the UI thread, sends the location message
     * with an empty body, so the row shows the map placeholder, and keeps its row id.
     * doInBackground downloads the map image from loc_url. onPostExecute stores the image as
     * base64 text in that row's database entry and on screen. If the download fails, the row keeps
     * its empty body and the placeholder.
     */
    public class convert_byte extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;
        String loc_url;
        ByteArrayBuffer baf;
        Context context;
        long id;
        boolean exception = false;
        String imageEncoded = "";

        public convert_byte(String url) {
            this.loc_url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Starts at 1024 bytes; ByteArrayBuffer grows as bytes are appended one at a time from
            // the buffered stream.
            baf = new ByteArrayBuffer(1024);
            InputStream is = null;
            try {
                URL imageUrl = new URL(loc_url);
                URLConnection ucon = imageUrl.openConnection();
                is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } catch (Exception e) {
                // Any failure in opening or reading the URL sets this flag, so onPostExecute
                // leaves the row as a placeholder.
                exception = true;
                AppLogger.d("ImageManager", "ImageManager ASYNC TASK Error: " + e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        AppLogger.d("ImageManager", "ImageManager ASYNC TASK Error: " + e.toString());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String lat_long_msg = lattitude + "," + longitude;
            id = sendMessage("", MessageType.LOCATION.message_tag(), lat_long_msg, lattitude + "", longitude + "");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!exception) {

                // Base64.DEFAULT inserts line breaks into the encoded text; getView decodes this
                // text back with Byte_image.decodeBase64.
                imageEncoded = Base64.encodeToString(baf.toByteArray(), Base64.DEFAULT);
                Application.dbhelper.Update_msg_location(imageEncoded, 1, (int) id);
                chat_adapter.update_message((int) id, imageEncoded);


            }
        }

    }

    /**
     * When ChatHashmap already holds a list for this contact and no refresh is running, that
     * cached list object becomes chat_list, and fetch_chat_async then loads only rows newer than
     * its last entry. Otherwise the whole history is loaded into the current list.
     */
    void get_store_data() {
        if (chat_hashmap.getChat_hashmap().get(to_Jid) != null && !pullref) {
            chat_list = chat_hashmap.getChat_hashmap().get(to_Jid);
        }
        chat_runon_thread();


    }

    /**
     * Reads chat rows for this contact from the database off the UI thread, then merges them into
     * chat_list and updates the screen. A refresh queries by the first shown row's time; a cached
     * list queries Chat_latest_history by its last row's time. Otherwise the full Chat_history is
     * read.
     */
    class fetch_chat_async extends AsyncTask<Void, Void, Void> {

        String U_jid;
        Cursor cursor;
        /**
         * Rows built in doInBackground; chat_list is only changed in onPostExecute, on the UI
         * thread.
         */
        ArrayList<ChatPojo> rows = new ArrayList<ChatPojo>();

        @Override
        protected Void doInBackground(Void... params) {

            U_jid = "";
            AppLogger.e(TAG, "===chat_list.size()====" + "pullref====" + pullref);
            if (pullref) {
                cursor = Application.dbhelper.Chat_history_from_date(to_Jid, chat_list.get(0).getTime_ms(), 0, "");
            } else {
                if (chat_hashmap.getChat_hashmap().get(to_Jid) != null)
                    cursor = Application.dbhelper.Chat_latest_history(to_Jid, chat_list.get(chat_list.size() - 1).getTime_ms(), 0, "");
                else
                    cursor = Application.dbhelper.Chat_history(to_Jid);
            }

            AppLogger.e(TAG, "==cursor.getCount()==" + cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                do {

                    // Sent rows are attributed to the user and received rows to the contact. A tag
                    // that is neither keeps the previous row's value, or "" for the first row.
                    if (cursor.getString(cursor.getColumnIndex("msg_tag")).equals(Utils.sent))
                        U_jid = from_Jid;
                    else if (cursor.getString(cursor.getColumnIndex("msg_tag")).equals(Utils.receive))
                        U_jid = to_Jid;

                    String display_time;
                    if (cursor.getString(cursor.getColumnIndex("msg_display_date")).equals(Utils.curr_date)) {
                        display_time = cursor.getString(cursor.getColumnIndex("msg_display_time"));
                    } else {
                        display_time = cursor.getString(cursor.getColumnIndex("msg_display_time"));
                    }

                    AppLogger.e(TAG, "===message===" + cursor.getString(cursor.getColumnIndex("message")));

                    rows.add(new ChatPojo(cursor.getInt(cursor.getColumnIndex("_id")), U_jid, cursor.getString(cursor.getColumnIndex("message")), cursor.getString(cursor.getColumnIndex("message_type")),
                            cursor.getString(cursor.getColumnIndex("message_time")), cursor.getString(cursor.getColumnIndex("pck_id")), cursor.getString(cursor.getColumnIndex("msg_display_date"))
                            , display_time, cursor.getString(cursor.getColumnIndex("message_time_ms")), cursor.getString(cursor.getColumnIndex("message_delivery_status")), cursor.getString(cursor.getColumnIndex("latitude")),
                            cursor.getString(cursor.getColumnIndex("longitude"))));


                } while (cursor.moveToNext());

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // During a refresh, each row is inserted at index 0, which reverses cursor order. Rows
            // A then B end up as B, A ahead of the old first row, so the refresh query's order
            // decides the displayed order.
            for (ChatPojo row : rows) {
                if (pullref)
                    chat_list.add(0, row);
                else
                    chat_list.add(row);
                chat_map_list.put(to_Jid, chat_list);
                chat_hashmap.setChat_hashmap(chat_map_list);
            }

            // pullref is cleared here, after all rows were stored, because storing them reads it
            // to decide whether to prepend.
            if (pullref) {
                pullref = false;


                // The cursor is still open here, since it is closed only at the end of
                // onPostExecute; a refresh that found no older rows only stops the spinner.
                if (cursor.getCount() > 0) {

                    runOnUiThread(Modify_adapter);

                } else {
                    refreshLayout.setRefreshing(false);

                }

            } else {

                // A normal load clears the unread count and marks this contact's pending received
                // messages as delivered.
                Application.insertdata.Update_unreadmsg(to_email, 0);


                Application.insertdata.Update_msg_receive_status(to_Jid, Message_deliver.PENDING.message_status(), Message_deliver.DELIEVER.message_status(), Utils.receive);


                chat_adapter = new ChatAdapter_ary(getApplicationContext(), 0, chat_list);
                if (chat_adapter.getCount() == 0)
                    chat_adapter.addAll(chat_list);

                chat_listview.setAdapter(chat_adapter);

                chat_listview.setSelection(chat_list.size() - 1);

                chat_adapter.notifyDataSetChanged();

                // Removes the pending notification with id 1, then sends receipts for the shown
                // messages.
                PushNotification.notificationManager.cancel(1);
                send_receipt();
            }

            if (cursor != null)
                cursor.close();


        }

    }

    /**
     * Used after a refresh: stops the spinner, reattaches the adapter and redraws it over the
     * grown chat_list.
     */
    public synchronized void refreshAdapter() {

        refreshLayout.setRefreshing(false);

        if (chat_adapter.getCount() == 0)
            chat_adapter.addAll(chat_list);

        chat_listview.setAdapter(chat_adapter);
        chat_adapter.notifydata();

    }

    /**
     * Calls sendreceipt.fetch_user_msgs for this contact off the UI thread.
     */
    class async_send_receipt extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {

            Application.sendreceipt.fetch_user_msgs(to_Jid);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Posted with runOnUiThread by send_receipt, so async_send_receipt is started from the UI
     * thread.
     */
    Runnable runnable_send_receipt = new Runnable() {

        @Override
        public void run() {
            new async_send_receipt().execute();
        }
    };

    /**
     * Posts fetch_chat_thread so the load task is started on the UI thread.
     */
    void chat_runon_thread() {
        runOnUiThread(fetch_chat_thread);

    }

    void send_receipt() {
        runOnUiThread(runnable_send_receipt);
    }

    /**
     * Builds a row from the given fields, puts it at the front of chat_list during a refresh or at
     * the end otherwise, and republishes chat_list in ChatHashmap under to_Jid.
     */
    void store_data_in_pojo(int id, String from_jid, String message, String msg_type, String date, String pck_id
            , String dt_header, String time, String time_ms, String msg_del, String latitude, String longitude) {

        ChatPojo chat_pojo = new ChatPojo(id, from_jid, message, msg_type, date, pck_id, dt_header, time, time_ms, msg_del, latitude, longitude);
        LinkedHashMap<String, ChatPojo> map = new LinkedHashMap<String, ChatPojo>();
        map.put("chat", chat_pojo);


        if (pullref) {
            chat_list.add(0, chat_pojo);

        } else {
            chat_list.add(chat_pojo);
        }

        chat_map_list.put(to_Jid, chat_list);
        chat_hashmap.setChat_hashmap(chat_map_list);


    }


    /**
     * Array adapter over the activity's chat list that draws sent and received bubbles and applies
     * status and selection changes. getItemViewType returns the position, and getViewTypeCount
     * returns the list size. So a recycled convertView comes from a row at the same position, and
     * its sender or receiver layout matches that row.
     */
    public class ChatAdapter_ary extends ArrayAdapter<ChatPojo> {


        ChatPojo chat_pojo;
        map_click_listener map_click;
        SparseBooleanArray chat_selection = new SparseBooleanArray();
        /**
         * The same list object passed to the constructor; getCount and the update methods work on
         * it directly.
         */
        ArrayList<ChatPojo> chat_list_pojo;

        public ChatAdapter_ary(Context context, int textViewResourceId, ArrayList<ChatPojo> chat_pojo) {
            super(context, textViewResourceId, chat_pojo);

            this.chat_list_pojo = chat_pojo;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return chat_list_pojo.size();
        }

        /**
         * Delivery receipt for the conversation: every SENT row becomes DELIEVER.
         */
        void update_chat_list() {

            for (int i = 0; i < chat_list_pojo.size(); i++) {
                if (chat_list_pojo.get(i).getMsgdel().equals(Message_deliver.SENT.message_status())) {
                    chat_list_pojo.get(i).setMsgdel(Message_deliver.DELIEVER.message_status());
                }
            }
            chat_adapter.notifyDataSetChanged();
        }

        /**
         * Read receipt for the conversation: every DELIEVER row becomes READ.
         */
        void update_read_receipt_chat_list() {


            for (int i = 0; i < chat_list_pojo.size(); i++) {
                if (chat_list_pojo.get(i).getMsgdel().equals(Message_deliver.DELIEVER.message_status())) {
                    chat_list_pojo.get(i).setMsgdel(Message_deliver.READ.message_status());
                }
            }

            AppLogger.e(TAG, "======update_read_receipt_chat_list=====");

            chat_adapter.notifyDataSetChanged();
        }

        /**
         * Finds the row by database id with Collections.binarySearch, using a probe that holds
         * only the id. It relies on ChatPojo's natural ordering and on the list being sorted by
         * it, and a negative result leaves everything unchanged. A row already READ is never
         * changed, so a delivery receipt that arrives after a read receipt leaves it READ.
         */
        public void update_message_status(int _id, String pckid, Message_deliver msg_del) {
            int pos = Collections.binarySearch(chat_list_pojo, new ChatPojo(_id, "", "", "", "", "", "", "", "", null, "", ""));
            if (pos >= 0) {

                String msg_deliver = chat_list_pojo.get(pos).getMsgdel();
                if (!msg_deliver.equals(Message_deliver.READ.message_status())) {
                    chat_list_pojo.get(pos).setPacket_id(pckid);
                    chat_list_pojo.get(pos).setMsgdel(msg_del.message_status());
                    chat_adapter.notifyDataSetChanged();

                }

            }
        }

        public void notifydata() {
            chat_adapter.notifyDataSetChanged();
        }

        /**
         * Same id lookup as update_message_status; replaces the row's message, which convert_byte
         * uses to attach the base64 map image.
         */
        public void update_message(int _id, String msg) {
            int pos = Collections.binarySearch(chat_list_pojo, new ChatPojo(_id, "", "", "", "", "", "", "", "", null, "", ""));
            if (pos >= 0) {

                chat_list_pojo.get(pos).setMessage(msg);
                chat_adapter.notifyDataSetChanged();
            }
        }

        /**
         * Selection flags are kept in chat_selection; each change redraws the list.
         */
        public void setNewSelection(int position, boolean value) {
            chat_selection.put(position, value);
            notifydata();
        }

        public boolean getselection(int position) {
            AppLogger.e(TAG, "==getselection====" + chat_selection.get(position));
            return chat_selection.get(position);
        }

        public void removeSelection(int position) {

            chat_selection.delete(position);
            notifydata();
        }

        /**
         * Replaces the flag array and also empties the activity's selected id and type maps.
         */
        public void clearSelection() {
            chat_selection = new SparseBooleanArray();
            chat_selection_id.clear();
            chat_selection_type.clear();
            notifydata();
        }

        /**
         * Deleting the only row also deletes the conversation entry. Deleting the last row makes the row
         * before it the conversation's preview, tagged as sent or received and as sticker or text.
         * Other rows are only removed.
         */
        public void delete_row(int position) {
            // Deleting the only row also deletes the conversation entry for to_email; the row
            // itself is deleted afterwards in every case.
            if (position == 0 && chat_list_pojo.size() == 1) {
                Application.dbhelper.delete_Chat_conversation(to_email);
            } else if (position == chat_list_pojo.size() - 1) {

                // the previous message becomes the last one shown in the conversation list
                if (chat_list_pojo.get(position - 1).getFrnd_jid().equals(Application.prefrence.get_user_email_for_chat())) {

                    if (chat_list_pojo.get(position - 1).getMsg_type().equals(Utils.message_type_sticker)) {
                        Application.insertdata.Update_Conversation(to_email, chat_list_pojo.get(position - 1).getMessage(), chat_list_pojo.get(position - 1).getMsg_time(), Utils.message_sticker_sent, chat_list_pojo.get(position - 1).getTime_ms(), 0, chat_list_pojo.get(position - 1).getId(), 0, "");
                    } else {
                        Application.insertdata.Update_Conversation(to_email, chat_list_pojo.get(position - 1).getMessage(), chat_list_pojo.get(position - 1).getMsg_time(), Utils.sent, chat_list_pojo.get(position - 1).getTime_ms(), 0, chat_list_pojo.get(position - 1).getId(), 0, "");
                    }


                } else {


                    if (chat_list_pojo.get(position - 1).getMsg_type().equals(Utils.message_type_sticker)) {
                        Application.insertdata.Update_Conversation(to_email, chat_list_pojo.get(position - 1).getMessage(), chat_list_pojo.get(position - 1).getMsg_time(), Utils.message_sticker_receive, chat_list_pojo.get(position - 1).getTime_ms(), 0, chat_list_pojo.get(position - 1).getId(), 0, "");
                    } else {
                        Application.insertdata.Update_Conversation(to_email, chat_list_pojo.get(position - 1).getMessage(), chat_list_pojo.get(position - 1).getMsg_time(), Utils.receive, chat_list_pojo.get(position - 1).getTime_ms(), 0, chat_list_pojo.get(position - 1).getId(), 0, "");
                    }

                }
            }

            // Removes the row from the database and from the list, republishes the list in the
            // shared cache, closes the menu and redraws.
            Application.dbhelper.delete_Chat(chat_list_pojo.get(position).getId());
            chat_list_pojo.remove(position);

            chat_map_list.put(to_Jid, chat_list_pojo);
            chat_hashmap.setChat_hashmap(chat_map_list);

            quickaction.dismiss();
            notifyDataSetChanged();

        }

        @Override
        public int getViewTypeCount() {
            return chat_list_pojo.size() > 0 ? chat_list_pojo.size() : super.getViewTypeCount();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            chat_pojo = getItem(position);


            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater lf = LayoutInflater.from(getApplicationContext());
                if (chat_pojo.getFrnd_jid().equals(from_Jid)) {
                    convertView = lf.inflate(R.layout.chat_sender_row, parent, false);
                    holder.tv_chat = (TextView) convertView.findViewById(R.id.txt_chat);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.txt_time);
                    holder.tv_date_header = (TextView) convertView.findViewById(R.id.txt_date_header);
                    holder.img_sticker = (ImageView) convertView.findViewById(R.id.img_sticker);
                    holder.linear_bubble = (RelativeLayout) convertView.findViewById(R.id.linear_bubble);
                    holder.linear_parent = (LinearLayout) convertView.findViewById(R.id.linear_parent);
                    holder.img_deliver_sign = (ImageView) convertView.findViewById(R.id.del_sign);


                    convertView.setTag(holder);

                } else if (chat_pojo.getFrnd_jid().equals(to_Jid)) {
                    convertView = lf.inflate(R.layout.chat_receiver_row, parent, false);
                    holder.tv_chat = (TextView) convertView.findViewById(R.id.txt_chat);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.txt_time);
                    holder.tv_date_header = (TextView) convertView.findViewById(R.id.txt_date_header);
                    holder.img_sticker = (ImageView) convertView.findViewById(R.id.img_sticker);
                    holder.linear_bubble = (RelativeLayout) convertView.findViewById(R.id.linear_bubble);
                    holder.linear_parent = (LinearLayout) convertView.findViewById(R.id.linear_parent);
                    holder.img_deliver_sign = (ImageView) convertView.findViewById(R.id.del_sign);

                    convertView.setTag(holder);

                }


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_chat.setTypeface(Application.helvetica_neue_thin);
            if (Application.is10Tab) {
                holder.tv_chat.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.chat_font_size));
                holder.tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.chat_font_date));

            } else {
                holder.tv_chat.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.chat_font_size));
                holder.tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.chat_font_date));
            }

            holder.tv_date_header.setTypeface(Application.helvetica_reg);

            holder.tv_date_header.setTextColor(Color.parseColor("#292929"));

            // A date header appears above the first row and wherever the header changes. With
            // headers A, A, B it shows above rows 0 and 2 and is hidden on row 1.
            if (position == 0) {
                holder.tv_date_header.setVisibility(View.VISIBLE);
                holder.tv_date_header.setText(chat_pojo.getDate_header());
            }

            if (position > 0) {
                if (chat_pojo.getDate_header().equals(getItem(position - 1).getDate_header()))
                    holder.tv_date_header.setVisibility(View.GONE);
                else {
                    holder.tv_date_header.setVisibility(View.VISIBLE);
                    holder.tv_date_header.setText(chat_pojo.getDate_header());
                }
            }

            if (chat_pojo.getFrnd_jid().equals(from_Jid)) {


                holder.tv_time.setText(chat_pojo.getTime());

                // Delivery icon for the user's own rows: one each for PENDING, SENT and READ,
                // while DELIEVER and READ_F share the same icon.
                if (chat_pojo.getMsgdel().equals(Message_deliver.PENDING.message_status())) {
                    holder.img_deliver_sign.setBackgroundResource(R.drawable.p);
                } else if (chat_pojo.getMsgdel().equals(Message_deliver.SENT.message_status())) {
                    holder.img_deliver_sign.setBackgroundResource(R.drawable.s);
                } else if (chat_pojo.getMsgdel().equals(Message_deliver.DELIEVER.message_status()) || chat_pojo.getMsgdel().equals(Message_deliver.READ_F.message_status())) {
                    holder.img_deliver_sign.setBackgroundResource(R.drawable.d);
                } else if (chat_pojo.getMsgdel().equals(Message_deliver.READ.message_status())) {
                    holder.img_deliver_sign.setBackgroundResource(R.drawable.r);
                }


                if (chat_pojo.getMsg_type().equals(Utils.message_type_sticker)) {

                    holder.tv_chat.setVisibility(View.GONE);
                    holder.linear_bubble.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    holder.img_sticker.setVisibility(View.VISIBLE);
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black));
                    try {
                        // The sticker's name is looked up as a drawable resource; an unknown name
                        // gives id 0, getDrawable then throws, and the error is logged with the
                        // image left as it was.
                        Drawable drawable = getResources().getDrawable(getResources().getIdentifier(chat_pojo.getMessage(), "drawable", getPackageName()));
                        holder.img_sticker.setImageDrawable(drawable);
                    } catch (Exception ex) {
                        AppLogger.e(TAG, "===chat_pojo.getMessage()===" + chat_pojo.getMessage());
                        AppLogger.e(TAG, "Resource Not Found===" + ex);
                    }


                } else if (chat_pojo.getMsg_type().equals(MessageType.LOCATION.message_tag())) {

                    // An empty body means the map image has not arrived yet, so the map_place
                    // placeholder is shown, scaled to 600x400 on 10-inch tablets and 400x200
                    // otherwise; a non-empty body is decoded from base64.
                    if (chat_pojo.getMessage().length() == 0) {


                        holder.tv_chat.setVisibility(View.GONE);
                        holder.img_sticker.setVisibility(View.VISIBLE);

                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.map_place);
                        if (Application.is10Tab)
                            image = Bitmap.createScaledBitmap(image, 600, 400, true);
                        else
                            image = Bitmap.createScaledBitmap(image, 400, 200, true);

                        holder.img_sticker.setImageBitmap(image);
                        holder.linear_bubble.setBackgroundResource(R.drawable.sender_bubble);
                    } else {


                        holder.tv_chat.setVisibility(View.GONE);
                        holder.img_sticker.setVisibility(View.VISIBLE);

                        holder.linear_bubble.setBackgroundResource(R.drawable.sender_bubble);
                        Bitmap bitmap = Byte_image.decodeBase64(chat_pojo.getMessage());
                        holder.img_sticker.setImageBitmap(bitmap);
                    }

                } else if (chat_pojo.getMsg_type().equals(Utils.message_type_text)) {

                    holder.img_sticker.setVisibility(View.GONE);
                    holder.tv_chat.setVisibility(View.VISIBLE);
                    holder.tv_chat.setText(chat_pojo.getMessage());
                    holder.linear_bubble.setBackgroundResource(R.drawable.sender_bubble);
                }


            } else if (chat_pojo.getFrnd_jid().equals(to_Jid)) {

                holder.tv_time.setText(chat_pojo.getTime());

                if (chat_pojo.getMsg_type().equals(Utils.message_type_sticker)) {
                    holder.tv_chat.setVisibility(View.GONE);
                    holder.linear_bubble.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    holder.img_sticker.setVisibility(View.VISIBLE);
                    holder.tv_time.setTextColor(getResources().getColor(R.color.black));
                    try {
                        Drawable drawable = getResources().getDrawable(getResources().getIdentifier(chat_pojo.getMessage(), "drawable", getPackageName()));
                        holder.img_sticker.setImageDrawable(drawable);
                    } catch (Exception ex) {
                        AppLogger.e(TAG, "===chat_pojo.getMessage()===" + chat_pojo.getMessage());
                        AppLogger.e(TAG, "Resource Not Found===" + ex);
                    }


                } else if (chat_pojo.getMsg_type().equals(MessageType.LOCATION.message_tag())) {

                    // A received location row with a null body also shows the placeholder, at
                    // 400x200 whatever the device.
                    if (chat_pojo.getMessage() != null) {

                        if (chat_pojo.getMessage().length() == 0) {

                            holder.tv_chat.setVisibility(View.GONE);
                            holder.img_sticker.setVisibility(View.VISIBLE);

                            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.map_place);
                            if (Application.is10Tab)
                                image = Bitmap.createScaledBitmap(image, 600, 400, true);
                            else
                                image = Bitmap.createScaledBitmap(image, 400, 200, true);
                            holder.img_sticker.setImageBitmap(image);
                            holder.linear_bubble.setBackgroundResource(R.drawable.reeciver_bubble);
                        } else {


                            holder.tv_chat.setVisibility(View.GONE);
                            holder.img_sticker.setVisibility(View.VISIBLE);

                            holder.linear_bubble.setBackgroundResource(R.drawable.reeciver_bubble);
                            Bitmap bitmap = Byte_image.decodeBase64(chat_pojo.getMessage());
                            holder.img_sticker.setImageBitmap(bitmap);
                        }

                    } else {

                        holder.tv_chat.setVisibility(View.GONE);
                        holder.img_sticker.setVisibility(View.VISIBLE);
                        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.map_place);
                        image = Bitmap.createScaledBitmap(image, 400, 200, true);
                        holder.img_sticker.setImageBitmap(image);
                        holder.linear_bubble.setBackgroundResource(R.drawable.reeciver_bubble);

                    }


                } else if (chat_pojo.getMsg_type().equals(Utils.message_type_text)) {

                    holder.img_sticker.setVisibility(View.GONE);
                    holder.tv_chat.setVisibility(View.VISIBLE);
                    holder.tv_chat.setText(chat_pojo.getMessage());
                    holder.linear_bubble.setBackgroundResource(R.drawable.reeciver_bubble);
                }
            }
            AppLogger.e(TAG, "==chat_selection.get(position)====" + chat_selection.get(position));
            convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Selection is looked up by the row's database id, and the background is reset first
            // because convertView may have been highlighted before.
            if (chat_selection.get(chat_list_pojo.get(position).getId())) {
                convertView.setBackgroundColor(getResources().getColor(R.color.holo_blue));
            }

            return convertView;
        }


    }

    /**
     * Views of one chat row, found once when the row is inflated and reused through the view tag.
     */
    static class ViewHolder {
        TextView tv_chat;
        TextView tv_time;
        TextView tv_date_header;
        ImageView img_deliver_sign;
        ImageView img_sticker;
        LinearLayout linear_parent;
        RelativeLayout linear_bubble;
    }

    /**
     * Callback type carrying a user id and a presence value.
     */
    public static interface online_user {

        public void get_presence(String user_jid, String presence);
    }

    /**
     * Tapping a location row opens Display_Map with its latitude and longitude strings; taps on
     * other rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chat_list.get(position).getMsg_type().equals(MessageType.LOCATION.message_tag())) {
            Intent forward_intent = new Intent(getApplicationContext(), Display_Map.class);
            Bundle bundle = new Bundle();
            bundle.putString("lat", chat_list.get(position).getLatitude());
            bundle.putString("longi", chat_list.get(position).getLongitude());
            forward_intent.putExtras(bundle);
            startActivity(forward_intent);
        }
    }

    /**
     * Applies the last receipt from Receipt_status. When read receipts are enabled in preferences
     * (value 1) and the receipt's enable flag is 1, the row becomes READ. In that case, this
     * contact's delivered sent messages are also marked read in the database, and every delivered
     * row in the list becomes READ. Otherwise the row becomes READ_F, which getView draws with the
     * delivered icon.
     */
    Runnable Update_messageUi_ruunable = new Runnable() {

        @Override
        public void run() {

            if (Application.prefrence.Getread_receipt() == 1) {
                if (read_enable == 1) {
                    chat_adapter.update_message_status(read_msg_id, read_pck_id, Message_deliver.READ);
                    Application.insertdata.Update_read_receive_status(to_Jid, Message_deliver.DELIEVER.message_status(), Message_deliver.READ.message_status(), Utils.sent);
                    chat_adapter.update_read_receipt_chat_list();
                } else {
                    chat_adapter.update_message_status(read_msg_id, read_pck_id, Message_deliver.READ_F);
                }
            } else {
                chat_adapter.update_message_status(read_msg_id, read_pck_id, Message_deliver.READ_F);
            }


        }
    };

    /**
     * Posts the receipt update to the UI thread.
     */
    synchronized void Update_messageUi() {

        runOnUiThread(Update_messageUi_ruunable);
    }

    /**
     * Receipt callback: stores its arguments in fields for the posted runnable. Transcript mode
     * NORMAL keeps the list from jumping to the bottom unless it is already there.
     */
    @Override
    public void Receipt_status(int id, String pck_id, int enable) {
        read_msg_id = id;
        read_enable = enable;
        read_pck_id = pck_id;


        chat_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        Update_messageUi();

    }

    /**
     * Handles chat screen broadcasts, choosing the case by the Utils.intent_action_flag extra. A
     * chat action carrying a non-zero id adds the incoming row as DELIEVER, rebuilds the list and
     * scrolls to the end, then sends a read receipt for its packet id. A delivery action with a
     * non-zero chat_id marks that row DELIEVER. It also moves this contact's SENT messages to
     * delivered in the database and in the list.
     */
    public BroadcastReceiver Receive_message = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();

            if (extras != null) {
                if (extras.getString(Utils.intent_action_flag).equals(Utils.chat_intent_action)) {
                    final String msgtype = extras.getString("msgtype");
                    String frm_id = extras.getString("frm");
                    int id = (int) extras.getLong("id");

                    // The row is attributed to the sender id from the broadcast; getView draws it
                    // as received only when that id equals to_Jid.
                    if (id != 0) {
                        store_data_in_pojo((int) extras.getLong("id"), frm_id, extras.getString("msg"), extras.getString("msgtype"),
                                extras.getString("date"), extras.getString("pid"), extras.getString("dt_header"), extras.getString("time")
                                , extras.getString("time_ms"), Message_deliver.DELIEVER.message_status(), extras.getString("lati"), extras.getString("longi"));
                        chat_adapter = new ChatAdapter_ary(getApplicationContext(), 0, chat_list);

                        chat_listview.setAdapter(chat_adapter);
                        chat_listview.setSelection(chat_list.size() - 1);
                        chat_adapter.notifyDataSetChanged();


                        Read_receipt read_recpt = new Read_receipt(getApplicationContext());
                        read_recpt.send_receptmsg(frm_id, extras.getString("pid"), (int) extras.getLong("id"));
                    }
                } else if (extras.getString(Utils.intent_action_flag).equals(Utils.delivery_intent_action)) {

                    int id = extras.getInt("chat_id");
                    long update_id;
                    chat_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

                    if (id != 0) {
                        String pckid = extras.getString("pckid");
                        chat_adapter.update_message_status(id, pckid, Message_deliver.DELIEVER);
                        update_id = Application.insertdata.Update_msg_receive_status(to_Jid, Message_deliver.SENT.message_status(), Message_deliver.DELIEVER.message_status(), Utils.sent);

                        chat_adapter.update_chat_list();
                        AppLogger.e(TAG, "===update_id===" + update_id);

                    }

                }
                AppLogger.e(TAG, "======update_read_receipt_chat_list===BroadcastReceiver==");

            }

        }
    };

}
