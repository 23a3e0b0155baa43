/*
 * Sets up the username during registration, using the same layout, counter, validation and update
 * request as the edit screen. When the server returns status "true" for the first entry, it does
 * much more than save the name. It starts HieeService and sets the static ACCOUNT name. It then
 * creates a contacts sync account through CreateSyncAccount, launches the Time registration task
 * and schedules the Check_update alarm. Finally it updates the vCard nickname when XMPP is
 * authenticated and clears the task to open HomeActivity. The OK click fills nameValuePairs before
 * the task runs. The task shares regisration_list between its background and UI-thread steps.
 */
package com.talrefen.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Check_update;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Deafult_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.Time;
import com.talrefen.Utils.Utils;
import com.talrefen.authenticator.AccountsUpdateListener;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@SuppressWarnings("ResourceType")
public class SetUp_UserName extends AppCompatActivity {


    /**
     * Same tag text as the edit screen, so log lines from both screens share one tag.
     */
    static final String TAG = "Edit_username";

    EditText edt_usernm;
    Button btn_cancel, btn_ok;
    TextView txt_cnt, txt_title;


    /**
     * Starts empty so the isEmpty checks in onPostExecute hold when nothing was parsed.
     * doInBackground replaces it with the mapped response.
     */
    List<Deafult_Pojo> regisration_list = new ArrayList<Deafult_Pojo>();
    /**
     * Filled by the OK click right before the task is started, then posted by doInBackground.
     */
    List<NameValuePair> nameValuePairs;

    String edit_usernmurl = Config.config + Config.updateusername;
    /**
     * Empty until a successful response sets it. CreateSyncAccount reads it to name the Account,
     * so it must be assigned before that call.
     */
    public static String ACCOUNT = "";
    Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_username);
        init_actionbar();

        Init_Widget();
    }

    /*************************************
     * INITIALIZE ALL WIDGETS
     *
     *************************************/
    void Init_Widget() {

        edt_usernm = (EditText) findViewById(R.id.edt_usernm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_cnt = (TextView) findViewById(R.id.txt_cnt);
        txt_title = (TextView) findViewById(R.id.txt_title);


        txt_title.setText(getResources().getString(R.string.edt_usernm_title));
        // Visible-password variation plus NO_SUGGESTIONS stops keyboard suggestions while keeping
        // the text readable.
        edt_usernm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edt_usernm.setSingleLine(true);
        edt_usernm.setMaxLines(1);
        Typeface();
        // Attached before setText, so the stored name immediately drives the counter. For example,
        // a 12-character name shows 8.
        edt_usernm.addTextChangedListener(count_text_chars);
        edt_usernm.setText(Application.prefrence.get_user_name());

        btn_cancel.setOnClickListener(edit_usernam_click);
        btn_ok.setOnClickListener(edit_usernam_click);
    }

    /**
     * Every item is reported as handled. The up button goes through finish_Activity, which blocks
     * leaving while the field is empty.
     */
    public boolean onOptionsItemSelected(MenuItem items) {


        switch (items.getItemId()) {
            case android.R.id.home:
                finish_Activity();

                break;
            default:
                break;
        }

        return true;

    }


    /******************************************
     * INITIALIZE ALL ACTION BAR TITLE
     *
     ******************************************/
    void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(
                getResources().getString(R.string.edt_usernm_title));

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /***************************************
     * DEFINES ALL  TEXTS WITH ASSIGN FONT AND DESIGN
     *
     * *************************************/
    void Typeface() {
        txt_title.setTypeface(Application.railway_reg);
        edt_usernm.setTypeface(Application.helvetica_reg);


        text_size();
    }

    /***************************************
     * DEFINES  FONT SIZE FOR ALL TEXTS
     *
     * *************************************/
    void text_size() {

        // Pixel sizes scaled by the shared font_size factor. A factor of 2 gives 34 px and 40 px.
        txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * Application.font_size);
        edt_usernm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * Application.font_size);

    }

    /***************************************
     * FINISH THE ACTIVITY AFTER CLICK CANCEL BUTTON
     *
     * *************************************/
    void finish_Activity() {

        // Moving on to HomeActivity requires a non-empty field. Otherwise a toast asks for the
        // username and the screen stays.
        if (edt_usernm.getText().toString().length() > 0) {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so this setup screen cannot
            // be returned to with Back.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            Application.showtoast.showmessage("Please enter your username");

        }
    }

    /***************************************************
     * CALL  WEB  API TO UPDATE THE USERNAME
     *
     ****************************************************/
    class Change_username_async extends AsyncTask<Void, Void, Void> {

        ProgressDialog pdialog;
        /**
         * Set by any exception thrown while posting, reading the "updateusername" array or mapping
         * it into Deafult_Pojo objects.
         */
        boolean exception = false;

        @Override
        protected Void doInBackground(Void... arg0) {


            try {

                // With the connectivity flag false, no request is made. onPostExecute then shows
                // the network-problem toast.
                if (Utils.NW_Connec) {


                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are skipped, so extra server properties do not break
                    // mapping.
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);

                    // A missing "updateusername" key makes getJSONArray throw, which sets
                    // exception in the catch block.
                    JSONArray entryArray = new Parser().post_data(
                            edit_usernmurl, nameValuePairs).getJSONArray(
                            "updateusername");

                    if (entryArray != null && entryArray.length() > 0) {

                        regisration_list = mapper.readValue(
                                entryArray.toString(),
                                new TypeReference<List<Deafult_Pojo>>() {
                                });
                        Log.d("tag...", regisration_list.size() + "");

                    }
                }

            } catch (Exception e) {

                exception = true;
                Log.e(TAG, "IOException==" + e);
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pdialog = new ProgressDialog(SetUp_UserName.this);
            pdialog.setMessage(getResources().getString(R.string.dialog_msg));
            // Shown on the UI thread before doInBackground runs. It is dismissed at the start of
            // onPostExecute.
            pdialog.show();

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            pdialog.dismiss();
            if (Utils.NW_Connec) {
                // The success path needs no exception and at least one entry. Only the first entry
                // is read.
                if (!exception && !regisration_list.isEmpty()) {

                    // Only the exact string "true" counts as success. Null or other values skip
                    // the whole setup sequence, but the message is still toasted.
                    if (regisration_list.get(0).getStatus() != null && regisration_list.get(0).getStatus().equals("true")) {

                        // The name is saved first, before the service, account and scheduled work
                        // below are set up.
                        Application.prefrence.store_user_name(edt_usernm.getText().toString());

                        Intent hieesevice = new Intent(getApplicationContext(), HieeService.class);
                        // Started with the application context, so the service start is not tied
                        // to this activity, which finishes a few lines later.
                        getApplicationContext().startService(hieesevice);

                        // Must precede CreateSyncAccount, which builds the Account from this
                        // static.
                        ACCOUNT = "Humming";
                        CreateSyncAccount(getApplicationContext());

                        // Time's inner task class needs an enclosing Time instance, created here
                        // with the application context.
                        Time.Reg_asynctask reg_async = new Time(getApplicationContext()).new Reg_asynctask();
                        AsyncTaskExecutor.executeConcurrently(reg_async);

                        Check_update contact = new Check_update(getApplicationContext());
                        // Uses the application context for the same reason as the service start:
                        // this activity finishes right after.
                        contact.scheduleAlarm();

                        // The nickname is pushed only when an XMPP connection exists and is
                        // authenticated.
                        if (HieeService.xmppConnection != null && HieeService.xmppConnection.isAuthenticated()) {
                            Application.vcard_entry.setNickname(edt_usernm.getText().toString());
                            Application.vcard_entry.saveCard();
                        }

                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                    // Shown whether or not the status was "true", once at least one entry was
                    // parsed.
                    Application.showtoast.showmessage(regisration_list.get(0)
                            .getMessage());
                } else {

                    // Clears the failure flag after reporting it.
                    exception = false;

                    Application.showtoast.showmessage(getResources()
                            .getString(R.string.reg_exception));

                }
                if (!regisration_list.isEmpty()) {
                    System.out.println("=====regisration_list.get(0).getMessage()=======" +
                            regisration_list.get(0).getMessage() + "========" + regisration_list.get(0).getStatus());
                }
            } else {

                Application.showtoast.showmessage(getResources().getString(
                        R.string.network_problem));
            }

        }
    }

    // Shows how many of the 20 characters are left
    private final TextWatcher count_text_chars = new TextWatcher() {

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

            // No cap is applied, so 25 characters shows -5.
            int cnt = 20 - arg0.length();

            txt_cnt.setText(cnt + "");
        }

        public void afterTextChanged(Editable arg0) {

        }
    };


    /*************************************** 
    
     * ON CLICKS OF ALL WIDGETS 
    
     * *************************************/
    View.OnClickListener edit_usernam_click = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_cancel:
                    finish_Activity();
                    break;

                case R.id.btn_ok:

                    // Only emptiness is checked; whitespace-only input passes and is sent.
                    if (edt_usernm.getText().toString().length() > 0) {


                        // Rebuilt on every click so the request holds the current field text and
                        // the stored email.
                        nameValuePairs = new ArrayList<NameValuePair>();

                        nameValuePairs.add(new BasicNameValuePair("username", edt_usernm.getText().toString()));
                        nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));

                        Change_username_async change_username = new Change_username_async();
                        AsyncTaskExecutor.executeConcurrently(change_username);
                    } else {

                        Application.showtoast.showmessage(getResources().getString(R.string.usernm_validation));
                    }
                    break;


                default:
                    break;
            }

        }
    };

    /**
     * Registers an account with the account manager and sets it up for periodic, automatic
     * contacts sync. It marks its ungrouped contacts visible through a settings row and listens
     * for account changes. It returns the same Account object that it stores in Utils.account.
     */
    public Account CreateSyncAccount(Context context) {


        // Built from the static ACCOUNT and stored in Utils.account so other code can reach the
        // same Account object.
        Utils.account = new Account(ACCOUNT, "com.lorvorio");
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        ACCOUNT_SERVICE);
        /*
         * Add the account with no password or user data, then set up
         * periodic contact sync and make its contacts visible.
         */
        accountManager.addAccountExplicitly(Utils.account, null, null);

        // The sync extras are all set to false and passed with the periodic sync request below.
        Bundle bundle = new Bundle();
        bundle.putBoolean("expedited", false);
        bundle.putBoolean("do_not_retry", false);
        bundle.putBoolean("force", false);
        // The period is in seconds: 5 * 60 = 300, so a sync is requested every five minutes.
        ContentResolver.addPeriodicSync(Utils.account, ContactsContract.AUTHORITY,
                bundle, 5 * 60);
        ContentResolver.setSyncAutomatically(Utils.account, ContactsContract.AUTHORITY, true);

        ContentProviderClient client = getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
        ContentValues contentValues = new ContentValues();
        // Name and type repeat the literals behind Utils.account, so this settings row applies to
        // the account just added.
        contentValues.put(ContactsContract.Settings.ACCOUNT_NAME, "Humming");
        contentValues.put(ContactsContract.Settings.ACCOUNT_TYPE, "com.lorvorio");
        // Makes this account's contacts that belong to no group visible in the contacts provider.
        contentValues.put(ContactsContract.Settings.UNGROUPED_VISIBLE,true);
        try {
            // The CALLER_IS_SYNCADAPTER=true query parameter marks the insert as coming from a
            // sync adapter. Any exception is printed and does not stop account setup.
            client.insert(ContactsContract.Settings.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,"true").build(), contentValues);
        }catch(Exception e){
            System.out.println("==Exception===="+e);
            e.printStackTrace();
        } finally {
            // The client is released in finally, so it is freed whether the insert succeeded or
            // threw.
            if (client != null) {
                client.release();
            }
        }

        // A null handler delivers callbacks on the main thread. false means the listener is not
        // called right away with the current accounts.
        accountManager.addOnAccountsUpdatedListener(new AccountsUpdateListener(getApplicationContext()), null, false);
        return Utils.account;
    }
	
}
