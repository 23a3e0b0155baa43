/*
 * Lets the user choose a recipient for a text or sticker message, then stores, sends and opens a
 * chat with that recipient. onCreate reads the payload and its type from the launching intent.
 * onResume reloads conversations and contacts through one Fetch_contact and binds them to two
 * lists. A tap on either list calls sendMessage with the recipient's jid, where "@" is replaced by
 * "$". sendMessage writes the message as PENDING, sends it over XMPP when the connection is
 * authenticated and marks it SENT, then starts the Chat screen. The fields message and msg_type
 * are set once and read on every tap, while user_list and conv_list are replaced on each resume
 * and indexed by tap positions.
 */
package com.talrefen.Chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrefen.Application;
import com.talrefen.Conversation.Contact_adapter;
import com.talrefen.Conversation.Conversation_adapter;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.HieeService;
import com.talrefen.MLRoundedImageView;
import com.talrefen.MessageType;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener for contact_list and OnClickListener for a back button id. The
 * conversation list gets its own anonymous listener in onResume.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChatForward extends AppCompatActivity implements
        OnItemClickListener, View.OnClickListener {
    TextView txt_title, txt_all_frnd_title;
    View title_bar;
    /**
     * Replaced, not refilled, on every onResume by the list that fetch_Contacts returns. Tap
     * positions on contact_list index into it, so it must be the same list the adapter was built
     * from.
     */
    List<Contact_Pojo> user_list = new ArrayList<Contact_Pojo>();
    /**
     * Replaced on every onResume by the result of fetch_conversation. The conversation click
     * listener reads this field when a tap happens, so it always indexes the list that was loaded
     * last.
     */
    List<Conversation_Pojo> conv_list = new ArrayList<Conversation_Pojo>();

    ListView contact_list, list_conversation;
    ViewPager viewpager;
    Contact_adapter contactadapter;

    Fetch_contact fetch_contact;
    Conversation_adapter conv_adapter;
    /**
     * The forwarded payload, copied from the "msg" extra in onCreate and passed unchanged to every
     * sendMessage call.
     */
    private String message = "";
    private String to_Jid = "", to_email = "";
    /**
     * Decides whether a tap sends anything: only values equal to Utils.message_type_text or
     * Utils.message_type_sticker reach sendMessage, and any other value makes a tap do nothing.
     */
    private String msg_type = "";
    final String TAG = "ChatForward";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatforward);
        // Order matters: init_widget must run before init_Obj, because init_Obj registers a
        // listener on contact_list, which init_widget looks up. In the other order that call would
        // hit a null field.
        init_actionbar();
        init_widget();
        init_Obj();
        // The extras are read after the views are set up, but before the first onResume binds the
        // lists, so they are in place before any tap. The caller must supply "msg_type", since
        // every tap calls equals on it.
        message = getIntent().getStringExtra("msg");
        to_Jid = getIntent().getStringExtra("user_jid");
        to_email = getIntent().getStringExtra("user_email");
        msg_type = getIntent().getStringExtra("msg_type");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true only for the home item; other items take the superclass's answer.
        boolean result = true;
        switch (item.getItemId()) {
            // The Up arrow enabled in init_actionbar just closes this screen and returns to
            // whatever launched it.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Looks up every view this activity touches and styles the two headers. It must run before
     * init_Obj and onResume, which use contact_list and list_conversation.
     */
    void init_widget() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        title_bar = findViewById(R.id.title_bar);
        contact_list = (ListView) findViewById(R.id.contact_list);
        list_conversation = (ListView) findViewById(R.id.list_conversation);
        txt_all_frnd_title = (TextView) findViewById(R.id.txt_all_frnd_title);
        viewpager = (ViewPager) findViewById(R.id.pager);
        txt_title.setText("Forward");
        txt_title.setTypeface(Application.helvetica_reg);
        txt_all_frnd_title.setTypeface(Application.helvetica_reg);
        // The size is in raw pixels, scaled by Application.font_size. For example, a font_size of
        // 2.0 gives 18 * 2.0 = 36 px for both headers.
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Application.font_size);
        txt_all_frnd_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Application.font_size);
        Utils.settitle_height(title_bar);
        title_bar.setBackgroundResource(R.drawable.header);
    }

    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Forward");
        // A color resource id passed to getDrawable yields a plain color drawable for the bar
        // background.
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.color.title_clr));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Only the btn_back id is handled; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * One holder type serves both adapters. The contact rows fill tv_username, tv_chat_conv and
     * user_profile_pic, and the conversation rows fill the tv_con_* and user_con_profile_pic
     * fields.
     */
    class ViewHolder {
        TextView tv_username, tv_chat_conv, tx_secheader, tv_con_username,
                tv_con_date, tv_con_chat_conv, tx_con_secheader, imgbtn_badge;
        MLRoundedImageView user_profile_pic, user_con_profile_pic;
        ImageView img_online, img_sticker, img_receipt;
        LinearLayout linear_user_contact, img_user_linear;
        RelativeLayout linear_user;
    }

    void init_Obj() {
        // Created once and reused by each onResume to reload both lists from storage.
        fetch_contact = new Fetch_contact(getApplicationContext());
        contact_list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // The lists are rebuilt on every resume, so returning from the Chat screen shows
        // conversations and contacts as they are now.
        super.onResume();
        conv_list.clear();
        conv_list = fetch_contact.fetch_conversation();
        // With no conversations, the conversation list and its section header are both hidden. The
        // header is made visible again in the else branch.
        if (conv_list.size() == 0) {
            list_conversation.setVisibility(View.GONE);
            txt_all_frnd_title.setVisibility(View.GONE);
        } else {
            list_conversation.setVisibility(View.VISIBLE);
            txt_all_frnd_title.setVisibility(View.VISIBLE);
            // A new adapter is built on the freshly loaded conv_list, so row positions and the
            // click listener's indexes refer to the same list.
            conv_adapter = new Conversation_adapter(getApplicationContext(), 0, conv_list,1);
            list_conversation.setAdapter(conv_adapter);
        }

        /*****
         * get list of user
         *****/
        user_list.clear();
        user_list = fetch_contact.fetch_Contacts();
        // Logs the contact count through the app's log helper.
        Application.showtoast.errorLog(TAG + "", "===userlist message===user_list.size()==", user_list.size() + "");

        contactadapter = new Contact_adapter(getApplicationContext(), 0, user_list);
        contact_list.setAdapter(contactadapter);

        // Registered again on each resume, replacing the previous listener. It reads the conv_list
        // field at tap time rather than a copy.
        list_conversation.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A blocked recipient gets a toast instead of a send, and nothing is stored for
                // that tap.
                if (!Application.dbhelper.isUserBlocked(conv_list.get(position).getUser_jid())) {
                    Application.showtoast.errorLog(TAG + "", "===setOnClickListener====", "==" + conv_list.get(position).getUser_jid() + "===" + conv_list.get(position).getUser_jid().replace("@", "$"));
                    // The jid goes to sendMessage twice: with "@" replaced by "$" as user_jid, and
                    // unchanged as email. For example, "a@b" is passed as "a$b" and as "a@b". The
                    // unread count is always 0, and the profile URL fills both the img and
                    // prof_pic_url arguments.
                    if (msg_type.equals(Utils.message_type_text)) {
                        sendMessage(message, msg_type, conv_list.get(position).getUser_jid().replace("@", "$"), conv_list.get(position).getUsername(), conv_list.get(position).getProf_pic_url(), conv_list.get(position).getUser_jid(), 0, conv_list.get(position).getProf_pic_url(), conv_list.get(position).getProf_pic_thumbpath(), conv_list.get(position).getProf_pic_path());
                                        }
                    else if(msg_type.equals(Utils.message_type_sticker)) {
                        sendMessage(message, msg_type, conv_list.get(position).getUser_jid().replace("@", "$"), conv_list.get(position).getUsername(), conv_list.get(position).getProf_pic_url(), conv_list.get(position).getUser_jid(), 0, conv_list.get(position).getProf_pic_url(), conv_list.get(position).getProf_pic_thumbpath(), conv_list.get(position).getProf_pic_path());
                    }
                } else {
                    Application.showtoast.showmessage("This user is blocked..");
                }
            }
        });
    }

    /**
     * Handles taps on contact_list. The contact's email plays the part of the jid: its "$" form is
     * the send address, and its original form is passed as email.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {
        Application.showtoast.errorLog(TAG + "", "====tYPE===", "==" + msg_type + "===Utils.message_type_text===" + Utils.message_type_text);
        // The text and sticker branches pass the same arguments; a msg_type matching neither
        // leaves the tap without effect.
        if (msg_type.equals(Utils.message_type_text)) {
            sendMessage(message, msg_type, user_list.get(position).getEmail().replace("@", "$"), user_list.get(position).getUsername(), user_list.get(position).getProfile_image(), user_list.get(position).getEmail(), 0, user_list.get(position).getProfile_image(), user_list.get(position).getThumb_image_path(), user_list.get(position).getImage_path());
        } else if(msg_type.equals(Utils.message_type_sticker)) {
            sendMessage(message, msg_type, user_list.get(position).getEmail().replace("@", "$"), user_list.get(position).getUsername(), user_list.get(position).getProfile_image(), user_list.get(position).getEmail(), 0, user_list.get(position).getProfile_image(), user_list.get(position).getThumb_image_path(), user_list.get(position).getImage_path());
        }
    }

    /**
     * A row adapter for contacts. Its super constructor gets no items, so the row count comes from
     * getCount over the supplied list rather than from ArrayAdapter's own storage.
     */
    class Contactadapter1 extends ArrayAdapter<List<Contact_Pojo>> {
        List<Contact_Pojo> adapter_user_list;
        ViewHolder holder;
        ViewGroup.LayoutParams row_params, img_params;

        public Contactadapter1(Context context, int i, List<Contact_Pojo> contact_list) {
            super(context, i);
            adapter_user_list = contact_list;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return adapter_user_list.size();
        }

        @Override
        public View getView(int position, View vi, final ViewGroup arg2) {
            // The holder is built and the view styled and sized only when no recycled view is
            // passed. Otherwise the holder comes from the view's tag, and the per-row data below
            // is bound on every call.
            holder = new ViewHolder();

            if (vi == null) {
                holder = new ViewHolder();
                vi = getLayoutInflater().from(getApplicationContext()).inflate(
                        R.layout.contact_list_row, arg2, false);
                holder.tv_username = ((TextView) vi
                        .findViewById(R.id.txt_username));
                holder.tv_chat_conv = ((TextView) vi
                        .findViewById(R.id.txt_user_conv));
                holder.user_profile_pic = ((MLRoundedImageView) vi
                        .findViewById(R.id.img_userimage1));
                holder.linear_user_contact = (LinearLayout) vi
                        .findViewById(R.id.linear_user);
                holder.img_user_linear = (LinearLayout) vi
                        .findViewById(R.id.img_user_linear);
                holder.img_online = (ImageView) vi.findViewById(R.id.img_online);

                holder.tv_chat_conv.setVisibility(View.VISIBLE);
                // text size, font and color
                settextsize();
                holder.tv_username.setTypeface(Application.helvetica_reg);
                holder.tv_chat_conv.setTypeface(Application.helvetica_reg);
                holder.tv_username.setTextColor(Color.parseColor("#292929"));
                holder.tv_chat_conv.setTextColor(Color.parseColor("#656666"));

                // row Height
                row_params = holder.linear_user_contact.getLayoutParams();
                img_params = holder.img_user_linear.getLayoutParams();
                if (Application.is10Tab) {
                    row_params.width = LayoutParams.MATCH_PARENT;
                    row_params.height = (int) (130 * Utils.density);
                    img_params.width = (int) (80 * Utils.density);
                    img_params.height = (int) (80 * Utils.density);
                } else if (Application.is7Tab) {
                    row_params.width = LayoutParams.MATCH_PARENT;
                    row_params.height = (int) (120 * Utils.density);
                    img_params.width = (int) (75 * Utils.density);
                    img_params.height = (int) (75 * Utils.density);
                } else {
                    row_params.width = LayoutParams.MATCH_PARENT;
                    row_params.height = (int) (90 * Utils.density);
                    img_params.width = (int) (60 * Utils.density);
                    img_params.height = (int) (60 * Utils.density);
                }
                holder.linear_user_contact.setLayoutParams(row_params);
                holder.img_user_linear.setLayoutParams(img_params);

                // Stores the holder on the view, so a recycled view skips the lookups and styling
                // above.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The online dot shows only when HieeService reports this user online and the contact
            // is flagged online. Every other case hides it explicitly, so a reused view never
            // keeps an earlier row's dot.
            if (!HieeService.UserOnline()) {
                holder.img_online.setVisibility(View.GONE);
            } else {
                if (user_list.get(position).isUser_online()) {
                    holder.img_online.setVisibility(View.VISIBLE);
                    holder.img_online
                            .setBackgroundResource(R.drawable.online);
                } else {
                    holder.img_online.setVisibility(View.GONE);
                }
            }
            holder.tv_username.setText((user_list.get(position).getUsername()));
            holder.tv_chat_conv.setText((user_list.get(position).getEmail()));
            Log.d(TAG + "", "===URL===" + user_list.get(position).getThumb());

            // The thumbnail loads only when the value is not the string "none" and contains
            // "http". Any other value leaves the image view as it is.
            if (!adapter_user_list.get(position).getThumb().equals("none") && adapter_user_list.get(position).getThumb().contains("http")) {
                Application.imageLoader.displayImage(adapter_user_list.get(position).getThumb(), holder.user_profile_pic);
            }
            return vi;
        }

        /**
         * Picks text sizes by device class: dimension resources on 10-inch tablets, and font_size
         * multiples elsewhere (18/16 on 7-inch tablets, 16/14 on phones).
         */
        void settextsize() {
            if (Application.is10Tab) {
                holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.conv_user_font));
                holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.conv_sub_font));
            } else if (Application.is7Tab) {
                holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Application.font_size);
                holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * Application.font_size);
            } else {
                holder.tv_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * Application.font_size);
                holder.tv_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * Application.font_size);
            }
        }
    }

    /**
     * A row adapter for conversations. As with the contact adapter, the super constructor gets no
     * items and the count comes from the supplied list.
     */
    class Conv_Adapter1 extends ArrayAdapter<List<Conversation_Pojo>> {
        ViewHolder con_holder, holder;
        List<Conversation_Pojo> adapter_user_list;
        ViewGroup.LayoutParams row_parms, img_params;

        public Conv_Adapter1(Context context, int i, List<Conversation_Pojo> conv_list) {
            super(context, i);
            adapter_user_list = conv_list;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type. Together with getViewTypeCount below, a recycled
            // view only ever comes back to the position it was built for.
            return position;
        }

        @Override
        public int getCount() {
            return adapter_user_list.size();
        }

        @Override
        public int getViewTypeCount() {
            // Declares one view type per row. For example, 5 conversations give 5 types; an empty
            // list falls back to ArrayAdapter's own count.
            return (adapter_user_list.size() > 0 ? adapter_user_list.size() : super.getViewTypeCount());
        }

        @Override
        public View getView(int position, View vi, final ViewGroup arg2) {
            // A new view is inflated, styled, sized and given a click listener only when nothing
            // is passed in for reuse. Otherwise the holder is read from the tag.
            if (vi == null) {
                con_holder = new ViewHolder();
                vi = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.conversation_contact_list_row, arg2, false);
                con_holder.tv_con_username = ((TextView) vi
                        .findViewById(R.id.tv_username1));
                con_holder.tv_con_chat_conv = ((TextView) vi
                        .findViewById(R.id.txt_user_conv));
                con_holder.tv_con_date = ((TextView) vi.findViewById(R.id.txt_date1));
                con_holder.user_con_profile_pic = ((MLRoundedImageView) vi
                        .findViewById(R.id.img_userimage1));

                con_holder.imgbtn_badge = (TextView) vi
                        .findViewById(R.id.imgbtn_badge);
                con_holder.linear_user = (RelativeLayout) vi
                        .findViewById(R.id.linear_user);
                con_holder.img_user_linear = (LinearLayout) vi
                        .findViewById(R.id.img_user_linear);
                con_holder.img_receipt = (ImageView) vi.findViewById(R.id.img_receipt);
                con_holder.img_sticker = (ImageView) vi.findViewById(R.id.img_sticker);
                con_holder.img_online = (ImageView) vi.findViewById(R.id.img_online);

                // settextsize reads con_holder, so it must run after the text views above are
                // assigned.
                settextsize();
                con_holder.tv_con_username.setTypeface(Application.helvetica_reg);
                con_holder.tv_con_date.setTypeface(Application.helvetica_neue_thin);
                con_holder.tv_con_chat_conv.setTypeface(Application.helvetica_reg);
                con_holder.tv_con_username.setTextColor(Color.parseColor("#292929"));
                con_holder.tv_con_date.setTextColor(Color.parseColor("#656666"));
                con_holder.tv_con_chat_conv.setTextColor(Color.parseColor("#656666"));

                // row Height
                row_parms = con_holder.linear_user.getLayoutParams();
                img_params = con_holder.img_user_linear.getLayoutParams();
                if (Application.is10Tab) {
                    row_parms.width = LayoutParams.MATCH_PARENT;
                    row_parms.height = (int) (130 * Utils.density);
                    img_params.width = (int) (80 * Utils.density);
                    img_params.height = (int) (80 * Utils.density);
                } else if (Application.is7Tab) {
                    row_parms.width = LayoutParams.MATCH_PARENT;
                    row_parms.height = (int) (120 * Utils.density);
                    img_params.width = (int) (75 * Utils.density);
                    img_params.height = (int) (75 * Utils.density);
                } else {
                    row_parms.width = LayoutParams.MATCH_PARENT;
                    row_parms.height = (int) (90 * Utils.density);
                    img_params.width = (int) (60 * Utils.density);
                    img_params.height = (int) (60 * Utils.density);
                }
                con_holder.linear_user.setLayoutParams(row_parms);
                con_holder.img_user_linear.setLayoutParams(img_params);

                // The listener keeps the position of the call that inflated this row. It matches
                // the row only while the view is reused for that same position, which the
                // one-type-per-position scheme gives.
                con_holder.linear_user.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the activity's conversation listener: a blocked user only gets a
                        // toast, and others are sent to under the "$" form of their jid.
                        if (!Application.dbhelper.isUserBlocked(adapter_user_list.get(position).getUser_jid())) {
                            Application.showtoast.errorLog(TAG + "", "===setOnClickListener====", "==" + adapter_user_list.get(position).getUser_jid() + "===" + adapter_user_list.get(position).getUser_jid().replace("@", "$"));
                            if (msg_type.equals(Utils.message_type_text)) {
                                sendMessage(message, msg_type, adapter_user_list.get(position).getUser_jid().replace("@", "$"), adapter_user_list.get(position).getUsername(), adapter_user_list.get(position).getProf_pic_url(), adapter_user_list.get(position).getUser_jid(), 0, adapter_user_list.get(position).getProf_pic_url(), adapter_user_list.get(position).getProf_pic_thumbpath(), adapter_user_list.get(position).getProf_pic_path());
                            } else if (msg_type.equals(Utils.message_type_sticker)) {
                                sendMessage(message, msg_type, adapter_user_list.get(position).getUser_jid().replace("@", "$"), adapter_user_list.get(position).getUsername(), adapter_user_list.get(position).getProf_pic_url(), adapter_user_list.get(position).getUser_jid(), 0, adapter_user_list.get(position).getProf_pic_url(), adapter_user_list.get(position).getProf_pic_thumbpath(), adapter_user_list.get(position).getProf_pic_path());
                            }
                        } else {
                            Application.showtoast.showmessage("This user is blocked..");
                        }
                    }
                });
                vi.setTag(con_holder);
            } else {
                con_holder = (ViewHolder) vi.getTag();
            }
            // The dot is shown only if the service and this row's entry both report online; in
            // every other case it is hidden.
            if (!HieeService.UserOnline()) {
                con_holder.img_online.setVisibility(View.GONE);
            } else {
                if (conv_list.get(position).isUser_online()) {
                    con_holder.img_online.setVisibility(View.VISIBLE);
                    con_holder.img_online
                            .setBackgroundResource(R.drawable.online);
                } else {
                    con_holder.img_online.setVisibility(View.GONE);
                }
            }
            // The unread count is stored as a string. A value that is not a number makes parseInt
            // throw NumberFormatException and the row fails to bind.
            int unread = Integer.parseInt(adapter_user_list.get(position).getUnread_msg());
            Log.d(TAG + "", "=====Listnotify======" + adapter_user_list.get(position).getMessage_tag());
            if (unread > 0) {
                con_holder.imgbtn_badge.setVisibility(View.VISIBLE);
                // The badge shows the stored string itself, not the parsed number.
                con_holder.imgbtn_badge.setText(adapter_user_list.get(position).getUnread_msg());
                // delivery receipt icon for sent messages
                if (adapter_user_list.get(position).getMessage_tag().equals(Utils.sent)) {

                    // The delivery status of a sent last message picks the receipt icon: p for
                    // PENDING, s for SENT, d for DELIEVER, r for READ. A status matching none of
                    // these leaves the current icon in place.
                    if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.PENDING.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.p);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.SENT.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.s);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.DELIEVER.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.d);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.READ.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.r);
                    }
                } else {
                    // setBackground exists only from API 16, so older releases clear the icon with
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16) {
                        con_holder.img_receipt.setBackgroundDrawable(null);
                    } else {
                        con_holder.img_receipt.setBackground(null);
                    }
                }
            } else {
                con_holder.imgbtn_badge.setVisibility(View.GONE);
                // With no unread messages, a received last message clears the receipt icon, and a
                // sent one maps its status as above. A tag that is neither leaves the icon
                // untouched.
                if (adapter_user_list.get(position).getMessage_tag().equals(Utils.receive)) {
                    if (Build.VERSION.SDK_INT < 16) {
                        con_holder.img_receipt.setBackgroundDrawable(null);
                    } else {
                        con_holder.img_receipt.setBackground(null);
                    }
                } else if (adapter_user_list.get(position).getMessage_tag().equals(Utils.sent)) {
                    if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.PENDING.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.p);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.SENT.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.s);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.DELIEVER.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.d);
                    } else if (adapter_user_list.get(position).getMessage_delivery_status().equals(Message_deliver.READ.message_status())) {
                        con_holder.img_receipt.setBackgroundResource(R.drawable.r);
                    }
                }
            }
            // The name shown falls back to the jid when the username is null or empty.
            if (adapter_user_list.get(position).getUsername() != null) {
                if (adapter_user_list.get(position).getUsername().length() > 0) {
                    con_holder.tv_con_username.setText((adapter_user_list.get(position).getUsername()));
                } else {
                    con_holder.tv_con_username.setText((adapter_user_list.get(position).getUser_jid()));
                }
            } else {
                con_holder.tv_con_username.setText((adapter_user_list.get(position).getUser_jid()));
            }
            if (adapter_user_list.get(position).getProf_pic_thumbpath() != null) {
                File file = new File(adapter_user_list.get(position).getProf_pic_thumbpath());
                String fileName = file.getName();// (file name with extention)
                String fileparent = new File(adapter_user_list.get(position).getProf_pic_thumbpath()).getParent();
                File output = new File(fileparent + "/", fileName);
                Log.e(TAG + "", "===output.exists()==Conversation=" + output.exists());
                if (output.exists()) {
                    Application.imageLoader.displayImage("file://" + adapter_user_list.get(position).getProf_pic_thumbpath(), con_holder.user_con_profile_pic); // thumb image

                }
            } else {
                // With no thumbnail path, the URL loads only when it is non-null, does not contain
                // "none" and contains "http".
                if (adapter_user_list.get(position).getProf_pic_url() != null) {
                    if (!adapter_user_list.get(position).getProf_pic_url().contains("none") && adapter_user_list.get(position).getProf_pic_url().contains("http")) {
                        Application.imageLoader.displayImage(adapter_user_list.get(position).getProf_pic_url(), con_holder.user_con_profile_pic);
                    }
                }
            }
            // For a sticker, the message text is taken as a drawable resource name. getIdentifier
            // returns 0 when no such drawable exists, and then the sticker view keeps its earlier
            // image. Any exception is only logged.
            if (adapter_user_list.get(position).getMsg_type().equals(MessageType.STICKER.message_tag())) {
                con_holder.tv_con_chat_conv.setVisibility(View.GONE);
                con_holder.img_sticker.setVisibility(View.VISIBLE);
                try {
                    int resId = getResources().getIdentifier(conv_list.get(position).getMessage(), "drawable", getPackageName());
                    if (resId != 0) {
                        con_holder.img_sticker.setImageResource(resId);
                    }
                } catch (Exception e) {
                    Log.e(TAG + "", "==Exception===" + e);
                }
            } else {
                // For other types, the sticker view is hidden and the message text is shown in its
                // place.
                con_holder.img_sticker.setVisibility(View.GONE);
                con_holder.tv_con_chat_conv.setText((conv_list.get(position).getMessage()));
            }
            con_holder.tv_con_date.setText(adapter_user_list.get(position).getMessage_time());
            return vi;
        }

        /**
         * Sets date, name and message sizes by device class. On phones these are 12/16/14 times
         * font_size; for example, a font_size of 1.5 gives 18, 24 and 21 px.
         */
        void settextsize() {
            if (Application.is10Tab) {
                con_holder.tv_con_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.conv_date_font));
                con_holder.tv_con_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.conv_user_font));
                con_holder.tv_con_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.conv_sub_font));
            } else if (Application.is7Tab) {
                con_holder.tv_con_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * Application.font_size);
                con_holder.tv_con_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * Application.font_size);
                con_holder.tv_con_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * Application.font_size);
            } else {
                con_holder.tv_con_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * Application.font_size);
                con_holder.tv_con_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * Application.font_size);
                con_holder.tv_con_chat_conv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * Application.font_size);
            }
        }

    }

    /**
     * Stores the message, tries to send it, then opens the Chat screen. user_jid is the "$" form
     * used for storage and sending, and email is the original address handed to Chat.
     */
    void sendMessage(String message, String message_type, String user_jid, String name, String img, String email, int unread_msg,String prof_pic_url,String thumbpath,String prof_pic_path) {
        Xmppsendmsg xmppsend_msg = Xmppsendmsg.getInstance();
        ConvertUTCDate utcdate = new ConvertUTCDate(
                getApplicationContext());

        // All time fields come from the stored preference time: a converted date-time string, its
        // day-month and minute parts for display, and a millisecond value for ordering.
        String current_date_time = utcdate
                ._funConvertdate(Application.prefrence.Gettime());
        String ddmm = utcdate._fun_getddmm(current_date_time);
        String get_min = utcdate._fun_getmin(current_date_time);
        Log.d("Chat", "===current_date_time===" + current_date_time
                + "==ddmm====" + ddmm + "===get_min===" + get_min);
        long milli_sec = utcdate.
                _fun_getmillisec(Application.prefrence.Gettime());
        // The row is written as PENDING before any network attempt, so the message is kept even
        // when sending fails. The returned row id is what Update_Chat targets below.
        long id = xmppsend_msg.insert_database_value(getApplicationContext(), user_jid, Utils.sent, message, message_type, current_date_time, current_date_time, "", ddmm, get_min, milli_sec + "", Message_deliver.PENDING.message_status(), email, 0, "0", "0", 0, "", Application.prefrence.Getread_receipt());

        // The message is sent only over an existing, authenticated XMPP connection. Otherwise a
        // toast appears and the stored row stays PENDING.
        if (HieeService.xmppConnection != null) {
            if (HieeService.xmppConnection.isAuthenticated()) {
                Log.e(TAG,"===user_jid="+user_jid);
                // The packet id returned by the send is stored with the SENT status. The long row
                // id is narrowed to int for Update_Chat.
                String packid = xmppsend_msg.send_to_user_message(user_jid, message, message_type, 0, "", null);
                Application.insertdata.Update_Chat((int) id, packid, Message_deliver.SENT.message_status());
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.xmpp_err),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.xmpp_err),
                    Toast.LENGTH_SHORT).show();

        }
        // Chat is opened whether or not the send succeeded. The "unread" extra is always "0", and
        // img and l_img both carry the profile URL from the callers.
        Intent intent = new Intent(getApplicationContext(), Chat.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("img", img);
        bundle.putString("email", email);
        bundle.putString("l_img", prof_pic_url);
        bundle.putString("thumb",thumbpath);
        bundle.putString("img_path", prof_pic_path);
        bundle.putString("unread", "0");
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
