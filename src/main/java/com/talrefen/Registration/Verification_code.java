/*
 * Activity where the user types the code they received and sends it for verification. Tapping OK
 * posts the phone number and the typed code to the verification URL through Signup_Async, with
 * this activity as its ImpProcess_Interface callback. On success it saves the phone number and
 * country data from the launching intent into preferences. It then opens Camera_activity as a new
 * task. The progress dialog is created only in Imp_Startexecute, so the fail, network and success
 * callbacks rely on that one having run first. CreateSyncAccount separately registers a device
 * account with periodic contacts sync.
 */
package com.talrefen.Registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.R;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.authenticator.AccountsUpdateListener;
import com.talrefen.camera.Camera_activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** This class use for verification number. 
 * In this class user enters the verification code.*/

public class Verification_code extends AppCompatActivity implements View.OnClickListener,ImpProcess_Interface{

	EditText edt_verify_code;
	TextView btn_ok;
	Button btn_country;
	/**
	 * These are filled from the launching intent in onCreate and later written to preferences on
	 * success.
	 */
	String country_name="",country_id="",country_code="",verify_code1="",phone="";

	ProgressDialog pdialog;
	Phonenumber.PhoneNumber phNumberProto  = null;
	 PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	  final String TAG = "Phone_registration";
	  /**
	   * Static name handed to the Account constructor in CreateSyncAccount.
	   */
	  public static String ACCOUNT = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code);
		init_actionbar();
		init_widget();
		
		// Keys are "c_id", "phone" and "ccode". A Bundle returns null for a missing key, so the
		// matching field then becomes null rather than keeping its "" default.
		Bundle b= getIntent().getExtras();
		if(b!=null){
			country_id=b.getString("c_id");
			phone=b.getString("phone");
			country_code=b.getString("ccode");
		}
	}
	
	void init_widget(){
		edt_verify_code=(EditText)findViewById(R.id.edt_verify_code);
		btn_ok=(TextView)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(Verification_code.this);
	}
	
	
	void init_actionbar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle((CharSequence) getResources().getString(R.string.phone_verify_title));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String user_verification_url=Config.user_verification;
			
			List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
			// The server's "email" field is filled with the phone number, not an email address.
			nameValuePairs.add(new BasicNameValuePair("email", phone));
			nameValuePairs.add(new BasicNameValuePair("verification_code",edt_verify_code.getText().toString()));
			
			AppLogger.e(TAG,"=====nameValuePairs==="+nameValuePairs);
			
			
			// The anonymous subclass keeps the generic element type List<User_signup_pojo>
			// available at runtime, which Jackson needs to map a JSON array to typed objects.
			TypeReference<List<User_signup_pojo>> type_ref = new TypeReference<List<User_signup_pojo>>(){};
			List<User_signup_pojo> user_pojo = new ArrayList<User_signup_pojo>();
			Signup_Async async=new Signup_Async(this, Verification_code.this,user_verification_url, nameValuePairs,user_pojo, "verification",type_ref, true);
			async.execute();
			break;
			
		default:
			break;
		}
	}


	
	@Override
	public void Imp_Startexecute() {
		pdialog=new ProgressDialog(this);
		pdialog.setCancelable(false);
		pdialog.setMessage(getResources().getString(R.string.please_wait));
		pdialog.show();
	}


	@Override
	public void Imp_Fail_precoess(String fail_msg) {
		// Dismisses the dialog created in Imp_Startexecute and shows the server's failure text.
		pdialog.dismiss();
		Application.showtoast.showmessage(fail_msg);
	}


	@Override
	public void Imp_Nw_problem() {
		// Network failure only closes the dialog and shows no message.
		pdialog.dismiss();
	}


	@Override
	public void Imp_Successful_precoess(List<User_signup_pojo> _pojo_list) {
		pdialog.dismiss();
		// Reads only the first element. An empty list would throw IndexOutOfBoundsException before
		// anything is stored.
		Application.showtoast.showmessage(_pojo_list.get(0).getMessage());
		Application.prefrence.store_user_email(phone);
		Application.prefrence.store_user_reg_phone(phone);
		Application.prefrence.store_user_country_id(country_id);
		Application.prefrence.Store_country_ID(country_id);
		Application.prefrence.store_user_country_code(country_code);
		// The stored password is the phone number itself.
		Application.prefrence.store_pass(phone);
		Application.prefrence.set_def_stk(Verification_code.this.getResources().getString(R.string.def_sticker_name));
		Intent i=new Intent(getApplicationContext(),Camera_activity.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the camera screen
		// cannot return to the registration screens.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK );
		startActivity(i);
		finish();
		
	}
	
	/**
	 * Creates an account of type "com.lorvorio" named ACCOUNT and stores it in Utils.account. It
	 * schedules contacts sync for that account every 120 seconds and inserts a contacts Settings
	 * row marking ungrouped contacts visible. It then registers an account-change listener.
	 * addAccountExplicitly's boolean result is not checked, so the remaining steps run even if the
	 * account already existed.
	 */
	public Account CreateSyncAccount(Context context) {
		// Create the account type and default account
		Utils.account = new Account(
				ACCOUNT, "com.lorvorio");
		// Get an instance of the Android account manager
		AccountManager accountManager = (AccountManager) context
				.getSystemService(ACCOUNT_SERVICE);
		// Add the account and account type, no password or user data
		accountManager.addAccountExplicitly(Utils.account, null, null);
		Bundle params = new Bundle();
	    // All three extras are false, so the periodic sync runs as a normal, retryable, non-manual
	    // request.
	    params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
	    params.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
	    params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
	    ContentResolver.addPeriodicSync(
	    		Utils.account,
	    		ContactsContract.AUTHORITY,
	            params,120L);
		// acquireContentProviderClient can return null. A null client makes the insert throw,
		// which the catch below absorbs, and the null check in finally then skips release.
		ContentProviderClient client = getContentResolver()
				.acquireContentProviderClient(
						ContactsContract.AUTHORITY_URI);

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Settings.ACCOUNT_NAME,
				ContactsContract.AUTHORITY);
		values.put(ContactsContract.Settings.ACCOUNT_TYPE,
				"com.lorvorio");
		values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
		try {

			// CALLER_IS_SYNCADAPTER=true makes the provider treat this write as coming from a sync
			// adapter.
			client.insert(
					ContactsContract.Settings.CONTENT_URI
							.buildUpon()
							.appendQueryParameter(
									ContactsContract.CALLER_IS_SYNCADAPTER,
									"true").build(), values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				// Released in finally so the provider connection is freed whether or not the
				// insert succeeded.
				client.release();
			}
		}
		// A null handler delivers callbacks on the main thread. false means the listener is not
		// called at once with the current account list.
		accountManager.addOnAccountsUpdatedListener(
				new AccountsUpdateListener(getApplicationContext()), null, false);
		return Utils.account;
	}

}
