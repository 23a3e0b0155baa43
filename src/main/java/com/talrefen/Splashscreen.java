/*
 * Decides which screen opens at launch. Without an account of type "com.lorvorio", preferences are
 * cleared and the splash is shown. With one, both credentials empty shows the splash. If at least
 * one credential is set, a sync state of 0 or 1 opens Contactsync. Any other sync state with both
 * credentials set opens HomeActivity or SetUp_UserName depending on whether a user name is stored.
 * Splash_Async waits two seconds, then opens HomeActivity if an email is stored, else
 * Phone_registration.
 */
package com.talrefen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talrefen.Adduser.Contactsync;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Registration.Phone_registration;
import com.talrefen.Utils.AppLogger;
import com.talrefen.setting.SetUp_UserName;

public class Splashscreen extends Activity {

	final String TAG = "Splashscreen";
	Account newAccount=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		Account[] account = accountManager.getAccounts();

		for (Account accounts : account) {
			AppLogger.e(TAG, "===account====" + accounts.type);
			// Only accounts of type "com.lorvorio" count. If several match, the last one wins.
			if (accounts.type.equals("com.lorvorio")) {
				newAccount = accounts;

			}
		}

		if (newAccount != null){

			if (Application.prefrence.get_pass().toString().length() == 0
					&& Application.prefrence.get_user_email()
					.toString().length() == 0) {

				setContentView(R.layout.splashscreen);
				// With the email empty here, Splash_Async's check fails and the user is sent to
				// Phone_registration.
				new Splash_Async().execute();

			} else if (!(Application.prefrence.get_alldata_sync_success() == 1)
					&& !(Application.prefrence.get_alldata_sync_success() == 0)) {

				// Sync state other than 0 or 1 comes here. If only one credential is set, the
				// splash is shown and Splash_Async picks the next screen.
				if (Application.prefrence.get_pass().toString()
						.length() != 0
						&& Application.prefrence.get_user_email()
								.toString().length() != 0) {

					// Any non-empty stored user name goes to HomeActivity; an empty one goes to
					// set one up first.
					if(Application.prefrence.get_user_name().length()>0){
						Intent iIntent = new Intent(
								getApplicationContext(),
								HomeActivity.class);
						startActivity(iIntent);
						finish();
					}
					else{
						Intent iIntent = new Intent(
								getApplicationContext(),
								SetUp_UserName.class);
						startActivity(iIntent);
						finish();

                    }

				} else {
					setContentView(R.layout.splashscreen);
					new Splash_Async().execute();
				}

			} else {
                // Reached when at least one credential is set and the sync state is exactly 0 or
                // 1.
                Intent iIntent = new Intent(getApplicationContext(), Contactsync.class);
                startActivity(iIntent);
                finish();

			}
		}else{

			AppLogger.e(TAG, "===account=="+"else==");

			Application.prefrence.clearpref();
			setContentView(R.layout.splashscreen);
			new Splash_Async().execute();

		}


	}

	public class Splash_Async extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeps 2000 ms off the main thread so the splash layout stays visible; an
				// interrupt only ends the wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent iIntent;

			// Only the email decides here; the password and sync state are not checked again.
			if(Application.prefrence.get_user_email().length()>0){
				iIntent = new Intent(getApplicationContext(), HomeActivity.class);

			}
			else{

				iIntent = new Intent(Splashscreen.this, Phone_registration.class);

			}
			startActivity(iIntent);
			// finish() removes the splash from the back stack, so pressing back does not return to
			// it.
			finish();
		}

	}
}
