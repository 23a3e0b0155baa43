/*
 * Runs the first-sync screen as a chain of callbacks. onCreate starts the friend fetch with this
 * activity as listener. Both contact outcomes that return a list start the group fetch with that
 * list. The terminal callbacks reset the sync flags in preferences and move on to the next screen.
 * The request parameters are rebuilt for each request.
 */
package com.talrefen.Contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Conversation.Contact_interface;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.Fetch_friend;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.Time;
import com.talrefen.setting.SetUp_UserName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen shown during the first sync. It fetches contacts, then groups, and on every outcome opens
 * SetUp_UserName (which creates the account, then opens HomeActivity), runs the Time registration
 * task and starts HieeService.
 */
public class Fetch_contact_from_server extends Activity implements
		Contact_interface, Fetch_group_interface {
	Fetch_friend fetch_frnd;
	Fetch_contact fetch_contact;
	/**
	 * Recreated in the contact callbacks, so the group request carries one email pair instead of
	 * appending to the contact request's list.
	 */
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	List<Contact_Pojo> user_list;
	String Contact_url = Config.config + Config.contactlist;
	String fetch_usergroup_url = Config.config + Config.user_group_detail;
	ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fetch_contact_frm_server);

		init_Obj();
		contact_runonUi();

	}

	/**
	 * Must run before contact_runonUi, since the posted runnable uses fetch_frnd and user_list.
	 */
	void init_Obj() {
		user_list = new ArrayList<Contact_Pojo>();
		fetch_frnd = new Fetch_friend(getApplicationContext());
		fetch_contact = new Fetch_contact(getApplicationContext());
	}

	/**
	 * onCreate already runs on the UI thread, so runOnUiThread executes the runnable at once
	 * rather than queuing it.
	 */
	void contact_runonUi() {
		runOnUiThread(fetch_contact_list);
	}

	Runnable fetch_contact_list = new Runnable() {

		@Override
		public void run() {

			// The stored history value is reset to 0 before each first sync starts.
			Application.prefrence.Store_Hisotry(0);

			nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence
					.get_user_email()));

			// This activity is passed as the listener, so the outcome returns through the
			// Contact_interface methods below.
			fetch_frnd.new fetch_friend_async(0,Fetch_contact_from_server.this,
					user_list, Contact_url, nameValuePairs).execute();
		}
	};

	@Override
	public void onStart_Contactfetch(int call_cnt) {
		Log.e("====onStart_Contactfetch===", "========onStart_Contactfetch======");
	}

	/**
	 * A successful fetch and an empty result take the same path: both start the group fetch with
	 * the returned contact list and call_cnt.
	 */
	@Override
	public void onSuccessfully_Contactfetched(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence
				.get_user_email()));

		Fetch_user_group_from_server group_frm_sever = new Fetch_user_group_from_server(
				getApplicationContext(), this, fetch_usergroup_url,
				nameValuePairs, call_cnt, contact_pojo_list);

		AsyncTaskExecutor.executeConcurrently(group_frm_sever, new Void[0]);
		
		Log.e("====onSuccessfully_Contactfetched===", "========onSuccessfully_Contactfetched======");
	}

	@Override
	public void no_user_found(int call_cnt, List<Contact_Pojo> contact_pojo_list) {
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence
				.get_user_email()));

		Fetch_user_group_from_server group_frm_sever = new Fetch_user_group_from_server(
				getApplicationContext(), this, fetch_usergroup_url,
				nameValuePairs, call_cnt, contact_pojo_list);

		AsyncTaskExecutor.executeConcurrently(group_frm_sever, new Void[0]);
		
		Log.e("====onSuccessfully_Contactfetched===", "========onSuccessfully_Contactfetched======");
	}

	/**
	 * Contact failure skips the group fetch. Unlike the group callbacks, it opens SetUp_UserName
	 * without clearing the task.
	 */
	@Override
	public void onFailed_Contactfetched() {
		Log.e("====onFailed_Contactfetched===", "========onFailed_Contactfetched======");
		
		// Each of the four terminal callbacks resets the contact-sync flag to 0, but only the
		// group success and no-group paths also store 2 as the all-data sync value.
		Application.prefrence.store_contact_sync(0);
		
		Time time = new Time(getApplicationContext());
		Time.Reg_asynctask reg_async= time.new Reg_asynctask();
		
		AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);

		Intent iIntent = new Intent(getApplicationContext(),
				SetUp_UserName.class);
		startActivity(iIntent);
		
		// finish comes straight after startActivity so this screen leaves the back stack. The
		// registration task and service are started afterwards from the application context, which
		// outlives the activity.
		finish();

		Intent iIntent1 = new Intent(getApplicationContext(), HieeService.class);
		getApplicationContext().startService(iIntent1);

	}

	@Override
	public void on_group_start_fetching() {

	}

	@Override
	public void on_group_successful_fetch(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {

		// Matches no_group_found step for step: the all-data flag, the contact-sync flag,
		// SetUp_UserName in a fresh task, then the registration task and HieeService.
		Application.prefrence.store_alldata_sync_success(2);
		Application.prefrence.store_contact_sync(0);

		Intent iIntent = new Intent(getApplicationContext(),
				SetUp_UserName.class);
		iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(iIntent);
		
		finish();

		Time time = new Time(getApplicationContext());
		Time.Reg_asynctask reg_async= time.new Reg_asynctask();
		AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);
		

		Intent iIntent1 = new Intent(getApplicationContext(), HieeService.class);
		getApplicationContext().startService(iIntent1);

	}

	@Override
	public void on_group_fail_fetch() {

		Application.prefrence.store_contact_sync(0);
		Time time = new Time(getApplicationContext());
		Time.Reg_asynctask reg_async= time.new Reg_asynctask();
		AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);

		Intent iIntent = new Intent(getApplicationContext(),
				SetUp_UserName.class);
		iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(iIntent);

		Intent iIntent1 = new Intent(getApplicationContext(), HieeService.class);
		getApplicationContext().startService(iIntent1);
		
	}

	@Override
	public void no_group_found(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {

		Application.prefrence.store_alldata_sync_success(2);
		Application.prefrence.store_contact_sync(0);
		Intent iIntent = new Intent(getApplicationContext(),
				SetUp_UserName.class);
		iIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(iIntent);
		
		finish();

		Time time = new Time(getApplicationContext());
		Time.Reg_asynctask reg_async= time.new Reg_asynctask();
		AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);
		

		Intent iIntent1 = new Intent(getApplicationContext(), HieeService.class);
		getApplicationContext().startService(iIntent1);

	}
}
