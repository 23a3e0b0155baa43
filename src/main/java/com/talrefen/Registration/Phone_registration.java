/*
 * Collects a country and phone number, validates the number with libphonenumber, and posts it to a
 * signup endpoint through Signup_Async, which reports back through the Imp_* callbacks of
 * ImpProcess_Interface. When signup returns screen code "000", it opens a non-cancelable dialog
 * with a five-minute countdown and starts generate_code, which polls the SMS delivery receipt by
 * message id. Both "yes" values open Verification_code, while failure or timeout offers a voice
 * call through generate_voice_call. The fields nameValuePairs, type_ref, nexmo_pojo_list and
 * rechability are shared and reassigned between steps, so each request must set them before its
 * task starts.
 */
package com.talrefen.Registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Adduser.Country;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.R;
import com.talrefen.Utils.AppLogger;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Phone_registration extends AppCompatActivity implements View.OnClickListener, ImpProcess_Interface{

    final  String TAG = Phone_registration.class.getSimpleName();
    Button btn_country;
    EditText edt_country_code,edt_phonenum;
    /**
     * Filled from the launching Intent extras; country_id is the region passed to parse and
     * getCountryCodeForRegion.
     */
    String country_name = "", country_id = "", country_code = "";
    TextView btn_ok;
    Phonenumber.PhoneNumber  phNumberProto = null;
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    ProgressDialog pdialog;
    TypeReference<List<User_signup_pojo>> type_ref;
    List<NameValuePair> nameValuePairs;
    /**
     * phone is taken from the signup response's email and later reused as the "phone" extra and as
     * the voice-call "email" parameter.
     */
    String phone = "",nexmo_url,nexmo_voice_url;
    Dialog dialog;
    /**
     * rechability is written by whichever task's doInBackground ran last and read in that task's
     * onPostExecute.
     */
    boolean exception = false,rechability = false,session = false,is_time_finish = false;
    TextView txt_timer;
    List<User_signup_pojo> nexmo_pojo_list;
    MyCountDownTimer count_down_timer;
    generate_code gen_code;
    AlertDialog alertDialog;
    /**
     * Set only when a poll returns receipt "no"; onFinish reads them, so they stay empty if no
     * poll ever saw "no".
     */
    String receipt = "",report = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_registration);
        init_actionbar();
        init_widget();
        // Without extras the three country fields stay empty strings and the button and code field
        // keep their layout text.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            country_name = bundle.getString("name");
            country_id = bundle.getString("id");
            country_code =  bundle.getString("code");
            btn_country.setText(country_name);
            edt_country_code.setText(country_code);
        }
    }

    void init_widget(){
        btn_country = (Button) findViewById(R.id.btn_country);
        edt_country_code = (EditText) findViewById(R.id.edt_country_code);
        edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        // With a null key listener the country code cannot be typed; it changes only through the
        // Intent extras.
        edt_country_code.setKeyListener(null);
        btn_ok.setOnClickListener(this);
        btn_country.setOnClickListener(this);
    }
    void init_actionbar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.phone_verify_title));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
     @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_country:
                // Starts the Country picker without finishing this activity.
                Switch_Class(Country.class);
                break;
            case R.id.btn_ok:
                if(edt_phonenum.getText().toString().length()>0){
                    try
                    {
                        // Digits without a leading plus are read as a national number for the
                        // country_id region; any parse failure falls to the catch below and shows
                        // the invalid-number message.
                        phNumberProto = phoneUtil.parse(edt_phonenum.getText().toString(), country_id);

                        boolean isvalidnum = phoneUtil.isValidNumber(phNumberProto);
                        if(isvalidnum)
                        {
                            String user_sign_up_url = Config.user_signup;
                            String number = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                            int code = phoneUtil.getCountryCodeForRegion(country_id);
                            // Strips the dial code and spaces. For example, with code 44, "+44 20
                            // 1234 5678" becomes "2012345678".
                            number = number.replace("+"+code, "").replaceAll(" ", "");
                            nameValuePairs = new ArrayList<NameValuePair>();
                            // The "email" value is the country code field's text followed by the
                            // national digits, and the same text is also sent on its own as
                            // isd_code.
                            nameValuePairs.add(new BasicNameValuePair("email", edt_country_code.getText().toString()+number));
                            nameValuePairs.add(new BasicNameValuePair("isd_code", edt_country_code.getText().toString()));
                            AppLogger.e(TAG, "=====phonecode===" + nameValuePairs + "===code====" + code + "===number===" + number);
                            // This local type_ref shadows the field, so the field stays unset
                            // until the success callback assigns it.
                            TypeReference<List<User_signup_pojo>> type_ref = new TypeReference<List<User_signup_pojo>>() {};
                            List<User_signup_pojo> user_pojo = new ArrayList<>();
                            // Signup_Async reports through this activity's Imp_* methods, starting
                            // with Imp_Startexecute.
                            new Signup_Async(this, this,user_sign_up_url, nameValuePairs,
                                    user_pojo,"registration", type_ref, false).execute();
                        }else {
                            Application.showtoast.showmessage(getResources().getString(R.string.invalid_phonenum));
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG, "=====Exception=====" + e);
                        Application.showtoast.showmessage(getResources().getString(R.string.invalid_phonenum));
                    }
                }else{
                    Application.showtoast.showmessage(getResources().getString(R.string.enter_phonenum));
                }
                break;
        }

    }

    void Switch_Class(Class activity){
        Intent intent = new Intent(getApplicationContext(),activity);
        startActivity(intent);
    }

    @Override
    public void Imp_Startexecute() {
        // The other callbacks dismiss pdialog, so they rely on this having run first.
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(false);
        pdialog.setMessage(getResources().getString(R.string.please_wait));
        pdialog.show();
    }

    @Override
    public void Imp_Nw_problem() {
        pdialog.dismiss();
        Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
    }

    @Override
    public void Imp_Successful_precoess(List<User_signup_pojo> _pojo_list) {
        pdialog.dismiss();
        // Only the first element is checked; an empty list throws here, and any other screen code
        // just closes the progress dialog without a message.
        if(_pojo_list.get(0).getScreencode().equals("000"))
        {
            phone = _pojo_list.get(0).getEmail();
            nameValuePairs = new ArrayList<>();
            // The message id from signup is the only parameter of every poll request that
            // generate_code sends.
            nameValuePairs.add(new BasicNameValuePair("messageid",_pojo_list.get(0).getMessage_id()));
            type_ref = new TypeReference<List<User_signup_pojo>>() {};
            nexmo_url = Config.config+Config.nexmo_msg;
            gen_code = new generate_code();
            // The dialog and timer are created before the task runs, because its onPostExecute
            // dismisses and cancels them.
            opendialog();
            gen_code.execute();
        }
    }

    @Override
    public void Imp_Fail_precoess(String fail_msg) {
        pdialog.dismiss();
        Application.showtoast.showmessage(fail_msg);
    }
    void opendialog() {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sms_dialog);
        dialog.setCancelable(false);
        //Initialize

        LinearLayout sms_linear = (LinearLayout) dialog.findViewById(R.id.linear_sms);
        txt_timer = (TextView)dialog.findViewById(R.id.txt_timer);
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int height_px = displayMetrics.heightPixels;
        int width_px = displayMetrics.widthPixels;
        // For example, a 1920 by 1080 pixel screen gives a panel 768 pixels tall and 981 wide.
        int height = (int) (height_px / 2.5);
        int width = (int) (width_px / 1.1);

        sms_linear.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        dialog.show();
        // 300000 ms is five minutes, ticking once per second.
        count_down_timer = new MyCountDownTimer(300000, 1000);
        count_down_timer.start();
    }

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            dialog.dismiss();
            // Cancelling the current poll makes AsyncTask skip its onPostExecute, which ends the
            // polling loop.
            if(!gen_code.isCancelled())
            {
                gen_code.cancel(true);
            }
            is_time_finish = true;
            System.out.println("=======Register_phone===onFinish=========="+is_time_finish+"=receipt=="+receipt+"===report=="+report);
            // A voice call is offered only if the last poll saw both values "no"; otherwise the
            // timeout just closes the dialog.
            if(receipt.equalsIgnoreCase("no") && report.equalsIgnoreCase("no"))
            {
                is_time_finish = false;
                Open_code_dialog("SMS Verification failed, try voice call");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 125000 ms left gives min 2 and sec 5, shown as "2 : 5" without zero
            // padding.
            int min = (int) millisUntilFinished / (60 * 1000);
            int sec = (int) (millisUntilFinished % (60 * 60 * 1000) % (60 * 1000) / 1000);
            txt_timer.setText(min + " : "+sec);
        }
    }

    class generate_code extends AsyncTask<Void, Void, Void> {
        /*
        polls the delivery receipt of the verification SMS by its message id
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                rechability = Application.reachability.isReachable(getApplicationContext(),Config.config);
                if (rechability) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // A missing "reciepts" key throws and is caught below, leaving the list
                        // empty; unknown JSON fields are ignored by the mapper setting above.
                        JSONArray entryArray = new Parser().post_data(nexmo_url, nameValuePairs).getJSONArray("reciepts");
                        Log.d("tag...", "entryArray====" + entryArray+"=nameValuePairs===="+nameValuePairs+"=====nexmo_url=="+nexmo_url);
                        if (entryArray != null && entryArray.length() > 0)
                        {
                            nexmo_pojo_list = mapper.readValue(entryArray.toString(), type_ref);
                            Log.d("tag...", nexmo_pojo_list.size() + "");
                        }
                }
            } catch (Exception e) {
                System.out.println("=======Register_phone===Exception=========="+e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the UI thread before each poll, so a failed or empty response reaches the
            // error branch in onPostExecute.
            nexmo_pojo_list = new ArrayList<User_signup_pojo>();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(rechability) {
                    if (!nexmo_pojo_list.isEmpty() && nexmo_pojo_list.get(0).getStatus().equals("true")) {
                        // An AsyncTask runs only once, so each "no" receipt starts a fresh
                        // generate_code with no pause between requests, until the status changes
                        // or the timer cancels it.
                        if (nexmo_pojo_list.get(0).getReciept().equals("no")) {
                            if (!gen_code.isCancelled()) {
                                gen_code.cancel(true);
                            }
                            System.out.println("=======Register_phone===is_time_finish=========="+is_time_finish);
                            receipt = nexmo_pojo_list.get(0).getReciept();
                            report = nexmo_pojo_list.get(0).getReport();
                            gen_code = new generate_code();
                            gen_code.execute();
                        }
                        else if(nexmo_pojo_list.get(0).getReciept().equals("yes") && nexmo_pojo_list.get(0).getReport().equals("yes")) {
                                dialog.dismiss();
                                if (count_down_timer != null) {
                                    count_down_timer.cancel();
                                }
                                Intent intent = new Intent(getApplicationContext(), Verification_code.class);
                                intent.putExtra("ccode", edt_country_code.getText().toString());
                                intent.putExtra("phone", phone);
                                intent.putExtra("c_id", country_id);
                                startActivity(intent);
                        }
                        else if(nexmo_pojo_list.get(0).getReciept().equals("yes") && nexmo_pojo_list.get(0).getReport().equals("no")){
                               dialog.dismiss();
                               if (count_down_timer != null) {
                                    count_down_timer.cancel();
                                }
                               Open_code_dialog("SMS Verification failed, try voice call");
                        }
                    } else {
                        // An empty list or a status other than "true" closes the dialog and stops
                        // the timer.
                        dialog.dismiss();
                        if (count_down_timer != null) {
                            count_down_timer.cancel();
                        }
                        Application.showtoast.showmessage("There went something wrong please try again..");
                    }
            } else {
                // Here the dialog and timer stay up, and onFinish later dismisses them.
                Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
            }
        }
    }
    /*Generating Voicecall*/

    class generate_voice_call extends AsyncTask<Void, Void, Void> {

        /*
        requests a verification voice call for the user's phone number
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset on the worker thread, so a failed request leaves an empty list and
                // onPostExecute does nothing.
                nexmo_pojo_list = new ArrayList<User_signup_pojo>();
                rechability = Application.reachability.isReachable(getApplicationContext(),Config.config);
                if (rechability) {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The voice endpoint's result is read from the "registration" array with the
                    // same type_ref.
                    JSONArray entryArray = new Parser().post_data(nexmo_voice_url, nameValuePairs).getJSONArray("registration");
                    Log.d("tag...", "entryArray====" + entryArray+"=nameValuePairs===="+nameValuePairs+"=====nexmo_url=="+nexmo_voice_url);
                    if (entryArray != null && entryArray.length() > 0) {
                        nexmo_pojo_list = mapper.readValue(entryArray.toString(), type_ref);
                        Log.d("tag...", nexmo_pojo_list.size() + "");
                    }
                }
            } catch (Exception e) {
                System.out.println("=======Register_phone===Exception=========="+e);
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
            if (rechability) {
                // Only success is handled; an unreachable network or a failed status shows
                // nothing.
                if (!nexmo_pojo_list.isEmpty() && nexmo_pojo_list.get(0).getStatus().equals("true")) {

                    Intent intent = new Intent(getApplicationContext(), Verification_code.class);
                    intent.putExtra("ccode", edt_country_code.getText().toString());
                    intent.putExtra("phone", phone);
                    intent.putExtra("c_id", country_id);
                    startActivity(intent);
                }
            }
        }
    }

    public void Open_code_dialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton("Call Me!! ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Replaces the shared request fields with the voice-call URL and the phone
                        // number before starting the task.
                        nexmo_voice_url = Config.config+Config.nexmo_voicecall;
                        nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair("email",phone));
                        type_ref = new TypeReference<List<User_signup_pojo>>() {};
                        System.out.println("=====register_phone_url======="+nexmo_voice_url);
                        new generate_voice_call().execute();
                        dialog.dismiss();
                    }
                });
        // The dialog is built once and reshown on later calls, so a message passed to a later call
        // is not shown.
        if(alertDialog==null) {
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
