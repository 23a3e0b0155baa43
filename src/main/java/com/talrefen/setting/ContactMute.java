/*
 * Lists contacts from the local database in one of two modes, chosen by the "muteunmute" intent
 * extra, and lets the user change one contact's mute state at a time. onCreate sets up the bars
 * and the adapter, then fetchmuteunmutecontact reads rows into contactMutePojos, which the adapter
 * shows. Checking a row's box opens a confirm dialog. Yes fills the shared nameValuePairs and
 * starts BlockUnblock_Asyn, which posts them and parses the reply; on a "true" status it updates
 * the database row and reloads the list. No clears the box.
 */
package com.talrefen.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.MLRoundedImageView;
import com.talrefen.Network.Connectivity;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.R;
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

public class ContactMute extends AppCompatActivity {


    final static String TAG = "ContactMute";
    ListView list_contact_mute;
    ContactBlockUnBlockAdapter contactMuteUnMuteAdapter;
    /**
     * Parsed server reply. onPreExecute replaces it with a new empty list before each request, so
     * an empty list after the task means nothing was parsed.
     */
    List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();
    /**
     * Rows shown by the adapter. They are cleared and rebuilt on every fetch.
     */
    List<ContactMutePojo> contactMutePojos = new ArrayList<ContactMutePojo>();
    TextView txt_title;
    View title_bar;
    String muteunmuteURL = Config.config + Config.usermute;
    /**
     * Request body shared by two places: the dialog's Yes handler fills it, and the background
     * task posts it. It is cleared and refilled before each task starts.
     */
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    /**
     * 0 shows the mute list and sends type 1; any other value shows the unmute list and sends type
     * 0. It stays 0 when the intent has no extras.
     */
    int muteunmute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_mute);
        // Order matters: init_widget must run before init_TextSize and init_FontTypeFace, which
        // use txt_title, and initObjects must run before the fetch, which attaches the adapter.
        init_actionbar();
        init_widget();
        init_TextSize();
        init_FontTypeFace();
        initObjects();

        // Without extras nothing is loaded, so the list stays empty and no mode title is set.
        if(getIntent().getExtras() != null) {
            muteunmute = getIntent().getExtras().getInt("muteunmute");
            Log.v("muteunmute","" + muteunmute);
            if(muteunmute == 0) {
                getSupportActionBar().setTitle(getResources().getString(R.string.mute_frnds));
            }
            else {
                getSupportActionBar().setTitle(getResources().getString(R.string.unmute_frnds));
            }
            fetchmuteunmutecontact(muteunmute);
        }
    }

    void init_widget() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        list_contact_mute = (ListView) findViewById(R.id.list_contact);
        title_bar = findViewById(R.id.title_bar);
        Utils.settitle_height(title_bar);
        title_bar.setBackgroundResource(R.drawable.header);
    }

    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }



    /**
     * The up button closes the activity. True is returned for every item, so no selection reaches
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Both tablet sizes take the title_font dimension. Phones use the app's font_size scale times
     * 18 in pixels; for example, a scale of 2 gives 36px.
     */
    void init_TextSize() {
        if (Application.is10Tab) {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
        } else if (Application.is7Tab) {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
        }
        else {
            txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,Application.font_size * 18);
        }
    }


    void init_FontTypeFace() {
        txt_title.setTypeface(Application.helvetica_neue_thin);
    }

    void initObjects() {
        contactMuteUnMuteAdapter = new ContactBlockUnBlockAdapter();
    }


    /**
     * Rebuilds contactMutePojos from the database rows for the given mute value, then reattaches
     * the adapter. It is called at start, after a failed request and after a successful one.
     */
    void fetchmuteunmutecontact(int mutevlaue) {
        contactMutePojos.clear();
        ContactMutePojo contactMutePojo;
        Cursor fetchcursor = Application.dbhelper.fetch_mutecontact(mutevlaue);
        // An empty cursor leaves the list empty, but the cursor is still closed and the adapter
        // still set below.
        if(fetchcursor.getCount() > 0) {
            if (fetchcursor.moveToFirst()) {
                do {
                    String User_id = fetchcursor.getString(fetchcursor.getColumnIndex("user_id"));
                    String email_id = fetchcursor.getString(fetchcursor.getColumnIndex("email_id"));
                    String phonenumber = fetchcursor.getString(fetchcursor.getColumnIndex("phonenumber"));
                    // The shown name comes from a lookup by email. When that gives null or an
                    // empty string, the email itself is shown.
                    String contactname = Utils.getContactName(getApplicationContext(), email_id);
                    if(contactname == null || contactname.length() == 0) {
                        contactname = email_id;
                    }
                    String username = fetchcursor.getString(fetchcursor.getColumnIndex("username"));
                    String is_hieeuser = fetchcursor.getString(fetchcursor.getColumnIndex("is_hieeuser"));
                    String is_contact = fetchcursor.getString(fetchcursor.getColumnIndex("is_contact"));
                    String profile_pic = fetchcursor.getString(fetchcursor.getColumnIndex("prof_pic_url"));
                    String date = fetchcursor.getString(fetchcursor.getColumnIndex("date"));
                    int block = fetchcursor.getInt(fetchcursor.getColumnIndex("block"));
                    int mute = fetchcursor.getInt(fetchcursor.getColumnIndex("mute"));

                    Log.d(TAG, "==User_id==" + User_id + "===email_id===" + email_id + "==phonenumber==" + phonenumber + "==contactname=" + contactname + "===username===" + username
                            + "=is_hieeuser==" + is_hieeuser + "=is_contact==" + is_contact + "===profile_pic===" + profile_pic + "==date==" + date + "==block==" + block + "==mute==" + mute);
                     contactMutePojo = new ContactMutePojo();
                    // The profile URL fills both the image and thumb slots, and the adapter draws
                    // the thumb. The date column goes into the birthday slot.
                    contactMutePojo.set_Contact(User_id,contactname, email_id, phonenumber, profile_pic, profile_pic, is_hieeuser, is_contact, date, mute,block);
                    contactMutePojos.add(contactMutePojo);
                }
                while (fetchcursor.moveToNext());
            }
        }
        fetchcursor.close();
        // Setting the adapter again, rather than notifying it, rebuilds every row. That clears any
        // checked box and makes the list re-read getViewTypeCount for the new size.
        list_contact_mute.setAdapter(contactMuteUnMuteAdapter);
    }



    /**
     * Shows one row per entry of contactMutePojos, read directly from the activity's field, and
     * turns a checkbox tick into a confirm dialog for that row's contact.
     */
    public class ContactBlockUnBlockAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        AbsListView.LayoutParams date_parms;
        /**
         * Shared across rows and overwritten each time a new row is inflated.
         */
        ViewGroup.LayoutParams img_params, row_params;


        public ContactBlockUnBlockAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return contactMutePojos.size();

        }

        @Override
        public Object getItem(int position) {
            return contactMutePojos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position is its own view type, so the list hands a recycled view back only to the
         * row it came from. With zero or one row the superclass count is used, which still covers
         * type 0.
         */
        @Override
        public int getViewTypeCount() {
            return contactMutePojos.size() > 1 ? contactMutePojos.size() : super.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Cached child views of one row, kept in the row's tag so reused views skip the lookups.
         */
        public class ViewHolder {
            public MLRoundedImageView img_userimage;
            public CheckBox checkBox1;
            public TextView txt_username;
            LinearLayout img_user_linear;
            RelativeLayout relative_parent;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Sizing happens only when a row is first inflated; a reused view keeps the sizes it
            // got then.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.contact_mute_row, parent, false);
                holder = new ViewHolder();
                holder.img_userimage = (MLRoundedImageView) convertView.findViewById(R.id.img_userimage);
                holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.txt_username = (TextView) convertView.findViewById(R.id.txt_username);
                holder.img_user_linear = (LinearLayout) convertView.findViewById(R.id.img_user_linear);
                holder.relative_parent = (RelativeLayout) convertView.findViewById(R.id.relative_parent);
                convertView.setTag(holder);
                img_params = holder.img_user_linear.getLayoutParams();
                if (Application.is10Tab) {
                    // Tablets use fixed pixel sizes: 120px rows with 80px images on the larger
                    // size, and 100px rows with 75px images on the smaller.
                    row_params = holder.relative_parent.getLayoutParams();
                    row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    row_params.height = 120;
                    holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    img_params.width = 80;
                    img_params.height = 80;
                } else if (Application.is7Tab) {
                    row_params = holder.relative_parent.getLayoutParams();
                    row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    row_params.height = 100;
                    holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext().getResources().getDimension(R.dimen.conv_user_font));
                    img_params.width = 75;
                    img_params.height = 75;
                }
                else {
                    holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    // Phones use 60 density-independent units; for example, a density of 2.0 gives
                    // a 120px square.
                    img_params.width = (int) (60 * Utils.density);
                    img_params.height = (int) (60 * Utils.density);
                }

                holder.img_user_linear.setLayoutParams(img_params);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ContactMutePojo contactMutePojo = contactMutePojos.get(position);

            // An empty name or thumb leaves that view untouched.
            if (!TextUtils.isEmpty(contactMutePojo.getUsername()))
                holder.txt_username.setText(contactMutePojo.getUsername());

            if (!TextUtils.isEmpty(contactMutePojo.getThumb()))
                Application.imageLoader.displayImage(contactMutePojo.getThumb(), holder.img_userimage, Application.options);

            // The listener is replaced on every getView, so it refers to this position's contact.
            // Unchecking, including the setChecked(false) from the dialog's No button, only swaps
            // the drawable.
            holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.v("isChecked", "" + isChecked);
                    if (isChecked) {
                        holder.checkBox1.setButtonDrawable(R.drawable.chkbox);
                        Log.e(TAG, "==contactMutePojo.getEmail()==" + contactMutePojo.getEmail() + "==contactMutePojo.getUser_id()===" + contactMutePojo.getUser_id());
                        String text;
                        // Mute mode asks with the mute strings and sends type 1; unmute mode uses
                        // the unmute strings and sends type 0.
                        if(muteunmute == 0) {
                            text = String.format(getResources().getString(R.string.mutemessage), contactMutePojo.getUsername());
                            MuteUnmuteDialog(getResources().getString(R.string.mute), text, contactMutePojo.getUser_id(), 1,contactMutePojo.getEmail(),holder.checkBox1);
                        }
                        else {
                            text = String.format(getResources().getString(R.string.unmutemessage), contactMutePojo.getUsername());
                            MuteUnmuteDialog(getResources().getString(R.string.unmute), text, contactMutePojo.getUser_id(), 0,contactMutePojo.getEmail(),holder.checkBox1);
                        }
                    } else {
                        holder.checkBox1.setButtonDrawable(R.drawable.unchkbox);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Shows a yes/no confirm for one contact. The first parameter shadows the field of the same
     * name and is used only as the title. Yes posts the change; No resets the checkbox.
     */
    public void MuteUnmuteDialog(String muteunmute, String message, final String touserid, final int type, final String emailid, final CheckBox checkBox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactMute.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(muteunmute);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cleared first so no pairs from an earlier request remain. The to_userid
                        // pair carries the contact's email; touserid is only logged.
                        nameValuePairs.clear();
                        nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
                        nameValuePairs.add(new BasicNameValuePair("to_userid", emailid));
                        nameValuePairs.add(new BasicNameValuePair("type", "" + type));
                        Log.e(TAG, "==nameValuePairs==" + nameValuePairs + "====touserid====" + touserid);
                        // The task reads nameValuePairs on a worker thread, so the pairs must be
                        // filled before execute. The same email lets the task update the local
                        // row.
                        new ContactMute.BlockUnblock_Asyn(type, emailid).execute();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.no, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkBox.setButtonDrawable(R.drawable.unchkbox);
                        checkBox.setChecked(false);
                        dialog.dismiss();

                    }

                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Posts nameValuePairs to muteunmuteURL off the UI thread while a progress dialog shows.
     * muteunmuteid is the type that was sent and the value written locally on success; useremailid
     * picks the row.
     */
    public class BlockUnblock_Asyn extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdialog;
        int muteunmuteid;
        boolean exception = false;
        String useremailid;

        public BlockUnblock_Asyn(int muteunmuteid, String email) {
            this.muteunmuteid = muteunmuteid;
            this.useremailid = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            serhch_userlist = new ArrayList<Adduser_pojo>();
            pdialog = new ProgressDialog(ContactMute.this);
            pdialog.setMessage(getResources().getString(R.string.dialog_msg));
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            JSONArray entryArray;
            // Only status 1 leads to a request. Any other value skips it, leaving serhch_userlist
            // empty and exception false, so onPostExecute only closes the dialog.
            int status = Connectivity.getConnectivityStatus(getApplicationContext());

            if (status == 1) {
                ObjectMapper mapper = new ObjectMapper();
                // Reply fields that Adduser_pojo lacks are ignored instead of failing the mapping.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JSONObject jobj;

                try {

                    jobj = new Parser().post_data(muteunmuteURL, nameValuePairs);
                    // The reply must hold a "usermute" array. A missing array throws
                    // JSONException, which sets exception.
                    entryArray = jobj.getJSONArray("usermute");
                    Log.e("entryArray.toString()", "" + entryArray.toString());
                    serhch_userlist = mapper.readValue(entryArray.toString(), new TypeReference<List<Adduser_pojo>>() {
                    });

                } catch (JSONException e) {
                    // Every failure path sets exception, and onPostExecute turns that into a toast
                    // and a reload.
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed first, so it never outlives the request whatever the outcome.
            pdialog.dismiss();
            if (exception) {
                Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
                // Reloading redraws the rows, so the checked box is cleared.
                fetchmuteunmutecontact(muteunmute);
                return;
            }
            // the list stays empty when there is no connection or the request failed
            if (!serhch_userlist.isEmpty() && serhch_userlist.get(0).getStatus() != null) {
                // Only the first element's status is checked. On "true" the local row is updated
                // and the list reloaded; any other status leaves the list, and the checked box, as
                // they are.
                if (serhch_userlist.get(0).getStatus().equals("true")) {
                    Application.dbhelper.updatemuteunmute(muteunmuteid, useremailid);
                    fetchmuteunmutecontact(muteunmute);
                }
            }
        }
    }


}
