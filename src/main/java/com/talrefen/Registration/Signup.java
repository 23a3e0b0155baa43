/*
 * Runs the sign-up screen. It reads four text fields and checks that all are filled, that both
 * passwords match and that the email passes Utils.validate. It then posts username, email and
 * password to the registration URL on a background task. When the server answers with a status of
 * "true", three local database tables are cleared, the user's details go to preferences, and a
 * second task posts the email and telephony device id to the device-token URL. That second task
 * opens Camera_activity and finishes this screen on every outcome except a cleared network flag or
 * a null status. Both tasks are inner classes that read and write the activity's fields and call
 * its methods.
 */
package com.talrefen.Registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.Utils.Init_Widget;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.Camera_activity;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Activity implements View.OnClickListener {
	ActionBar action;
	EditText usrname;
	EditText emailadd;
	EditText password;
	EditText confirmpass;
	Button signin;
	Button btn_signuplogin;
	LinearLayout linear_signup;
	InputMethodManager imm;
	/**
	 * Telephony device id read in onCreate; it is sent as the devicetoken parameter and is later
	 * stored as the device token.
	 */
	String android_id;
	/**
	 * Replaced as a whole in the registration task's background step by the parsed "registration"
	 * array; onPostExecute reads only entry 0.
	 */
	List<Entries> regisration_list;
	/**
	 * Handed to gcm_asynctask, whose own field of the same name is then reassigned with the parsed
	 * result, so this list itself stays as created.
	 */
	List<Device_reg> device_reg_list;
	Intent i;
	String User_registration;
	String device_reg;
	static final String TAG = "Signup";
	/**
	 * Request body for registration; cleared and refilled on each valid submit, then read by
	 * Reg_asynctask on its background thread.
	 */
	List<NameValuePair> nameValuePairs;
	List<NameValuePair> device_namevalues;

	/**
	 * Builds both endpoint URLs by appending endpoint paths to the Config.config base; this runs
	 * before onCreate, so the URLs exist before any click.
	 */
	public Signup() {
		User_registration = Config.config + Config.user_registration;
		device_reg = Config.config + Config.add_devicetoken;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId needs the phone-state permission; the value read here is the one sent and
		// stored after a successful registration.
		android_id = telephonyManager.getDeviceId();
		// int_widget must run before Typeface, because Typeface and settextsize call methods on
		// the views that int_widget finds.
		init_Object();
		int_widget();
		Typeface();
		// Both buttons route through onClick, which switches on the view id.
		signin.setOnClickListener(this);
		btn_signuplogin.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection returns true and counts as handled; only the home id triggers back
		// navigation.
		if (android.R.id.home == item.getItemId()) {
			this.onBackPressed();
		}
		return true;
	}

	public void int_widget() {
		usrname = (EditText) findViewById(R.id.edit_signup_usrname);
		emailadd = (EditText) findViewById(R.id.edit_signup_emailadd);
		password = (EditText) findViewById(R.id.edit_signup_pass);
		confirmpass = (EditText) findViewById(R.id.edit_signup_confirmpass);
		signin = (Button) findViewById(R.id.txt_signin);
		btn_signuplogin = (Button) findViewById(R.id.btn_signuplogin);
		linear_signup = (LinearLayout) findViewById(R.id.linear_signup);
	}

	void init_Object() {
		// Replaces the app-wide Application.init_widget with one bound to this activity.
		Application.init_widget = new Init_Widget(getCurrentFocus(), this, this);
		this.nameValuePairs = new ArrayList<NameValuePair>();
		this.regisration_list = new ArrayList<Entries>();
		this.device_reg_list = new ArrayList<Device_reg>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void Typeface() {
		usrname.setTypeface(Application.helvetica_reg);
		emailadd.setTypeface(Application.helvetica_reg);
		password.setTypeface(Application.helvetica_reg);
		confirmpass.setTypeface(Application.helvetica_reg);
		settextsize();
	}

	public void settextsize() {
		// Three size schemes: a 10-inch tablet takes every size in sp from integer resources; a
		// 7-inch tablet takes the same field resource as raw px but keeps sp for the two buttons;
		// other devices scale fixed base sizes by Application.font_size in px.
		if (Application.is10Tab) {
			usrname.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			emailadd.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			password.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			confirmpass.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			btn_signuplogin.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.sign_btn_font_size));
			signin.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.signup_text_view_font_size));
		} else if (Application.is7Tab) {
			usrname.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			emailadd.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			password.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			confirmpass.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.signup_text_field_font_size));
			btn_signuplogin.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.sign_btn_font_size));
			signin.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources()
					.getInteger(R.integer.signup_text_view_font_size));
		} else {
			// Phone sizes are 19, 20 and 15 times font_size; with font_size 2, the fields get 38
			// px, the sign-up button 40 px and the sign-in link 30 px.
			usrname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					19 * Application.font_size);
			emailadd.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					19 * Application.font_size);
			password.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					19 * Application.font_size);
			confirmpass.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					19 * Application.font_size);
			btn_signuplogin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					20 * Application.font_size);
			signin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					15 * Application.font_size);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling finishes this screen first; the home intent then sends the
		// user to the launcher rather than to any earlier activity in the stack.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_signuplogin:
			// Hides the keyboard through the window token of usrname, which shares its window with
			// the other fields.
			imm.hideSoftInputFromWindow(usrname.getWindowToken(), 0);
			// If any field is empty, this branch is skipped with no toast and no request.
			if (usrname.getText().toString().length() > 0
					&& emailadd.getText().toString().length() > 0
					&& password.getText().toString().length() > 0
					&& confirmpass.getText().toString().length() > 0) {
				// Exact string comparison, so case and trailing spaces count; confirmpass is only
				// compared here and is never sent.
				if (password.getText().toString()
						.equals(confirmpass.getText().toString())) {
					Utils utils = new Utils();
					boolean email_valid = utils.validate(emailadd.getText()
							.toString());
					if (email_valid) {
						// drop parameters left over from an earlier attempt
						nameValuePairs.clear();
						// The form keys username, email and password are the parameters the
						// registration endpoint receives.
						nameValuePairs
								.add(new BasicNameValuePair("username", usrname
										.getText().toString()));
						nameValuePairs
								.add(new BasicNameValuePair("email", emailadd
										.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("password",
								password.getText().toString()));
						Reg_asynctask async = new Reg_asynctask();
						// Started with no arguments, because the task reads its inputs from the
						// activity's fields rather than from params.
						AsyncTaskExecutor.executeConcurrently(async,
								new Void[0]);
					} else {
						Application.showtoast
								.showmessage(getResources().getString(
										R.string.email_verify));
					}
				} else {
					Application.showtoast.showmessage(getResources().getString(
							R.string.passwd_verify));
				}
			}

			break;
		case R.id.txt_signin:
			imm.hideSoftInputFromWindow(usrname.getWindowToken(), 0);
			// finish removes sign-up from the back stack, so going back from Signin does not
			// return here.
			i = new Intent(this, Signin.class);
			startActivity(i);
			this.finish();
			break;

		}
	}

	// ================ Start AsynTask class to registration ===============
	class Reg_asynctask extends AsyncTask<Void, Void, Void> {
		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog pdialog;

		/**
		 * Set by any caught parse or I/O failure in doInBackground; onPostExecute uses it to
		 * choose the reg_exception toast.
		 */
		boolean exception = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new task starts with no dialog, so one dialog is created and shown per task.
			if (pdialog == null) {
				pdialog = new ProgressDialog(Signup.this);
				if (!pdialog.isShowing()) {
					pdialog.show();
					pdialog.setMessage("Please wait..");
				} else {
					pdialog.dismiss();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Utils.NW_Connec is a shared flag read here on the background thread; when it is
			// false no request is made, and onPostExecute shows the network_problem toast.
			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				// Unknown JSON properties are ignored, so extra server fields do not fail the
				// mapping into Entries.
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				try {
					// make a Http request and parsing the data
					JSONArray entryArray = new Parser().post_data(
							User_registration, nameValuePairs).getJSONArray(
							"registration");
					// If getJSONArray throws because the "registration" key is missing,
					// regisration_list keeps its previous contents and exception is set.
					regisration_list = mapper.readValue(entryArray.toString(),
							new TypeReference<List<Entries>>() {
							});
					Log.d("tag...", "" + regisration_list.size());
				} catch (JSONException e) {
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
			// The dialog is dismissed before any branch, so it closes on success, failure and
			// network problems alike.
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			if (Utils.NW_Connec) {
				// A failed or empty response gives the generic reg_exception toast; otherwise the
				// server's message for entry 0 is toasted whether or not the status is "true".
				if (!exception && !regisration_list.isEmpty()) {
					// Status is compared as the string "true"; a null or any other value skips the
					// local reset and the device registration, leaving only the message toast.
					if ((regisration_list.get(0).getStatus() != null && regisration_list
							.get(0).getStatus().equals("true"))) {
						// Old contacts, chats and conversations are removed before the new
						// account's details are stored.
						Application.dbhelper.DeleteContactTableRecords();
						Application.dbhelper.DeleteChatTableRecords();
						Application.dbhelper.DeleteconversationTableRecords();
						// The email and the plain password come from the form fields, while the
						// user id, username and the openfirepass value come from the server's
						// first entry.
						Application.prefrence.store_user_email(emailadd.getText()
								.toString());

						Application.prefrence.store_user_id(regisration_list.get(0)
								.getUser_id());
						Application.prefrence.store_user_name(regisration_list.get(0)
								.getUsername());
						Application.prefrence.store_pass(regisration_list.get(0)
										.getOpenfirepass());
						Application.prefrence.store_U_pass(password.getText()
										.toString());
						Application.prefrence
								.set_def_stk(getResources().getString(R.string.def_sticker_name));
						// register the device token for push notification
						device_namevalues = new ArrayList<NameValuePair>();
						// The device-token request sends the email, the telephony id as
						// devicetoken and the fixed platform name "android".
						device_namevalues.add(new BasicNameValuePair("email",
								emailadd.getText().toString()));
						device_namevalues.add(new BasicNameValuePair(
								"devicetoken", android_id));
						device_namevalues.add(new BasicNameValuePair("device",
								"android"));
						// true is passed as the sign_up flag with the outer device_reg_list and
						// android_id; the task is started without waiting, so the toast below
						// shows while it runs.
						gcm_asynctask gcm_task = new gcm_asynctask(Signup.this,device_reg,
								true, device_namevalues, device_reg_list,
								android_id);
						AsyncTaskExecutor.executeConcurrently(gcm_task,
								new Void[0]);

					}
					Application.showtoast.showmessage(regisration_list.get(0)
							.getMessage());

				} else {
					exception = false;
					Application.showtoast.showmessage(getResources()
							.getString(R.string.reg_exception));
				}
			} else {
				Application.showtoast.showmessage(getResources().getString(
						R.string.network_problem));
			}
		}
	}

	// ============== End AsynTask class to Registration ===========

	/** Asyntask class to register the device token */
	class gcm_asynctask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		String device_url;
		List<NameValuePair> device_nameValuePairs;
		boolean exception = false;
		boolean sign_up;
		/**
		 * Shadows the activity's field of the same name; doInBackground reassigns only this one,
		 * and onPostExecute reads it.
		 */
		List<Device_reg> device_reg_list;
		/**
		 * Used only for the network-problem toast; navigation and service start go through the
		 * enclosing Signup activity.
		 */
		Activity context;
		/**
		 * Stored as the device token in preferences on every path that opens Camera_activity.
		 */
		String device_token;

		// ===================== Constructor ===============
		public gcm_asynctask(Activity ctx, String url, boolean signup1,
				List<NameValuePair> nameValuePairs, List<Device_reg> reg_list,
				String deviceid) {
			device_url = url;
			device_nameValuePairs = nameValuePairs;
			sign_up = signup1;
			device_reg_list = reg_list;
			context = ctx;
			device_token = deviceid;
		}

		// =================== End Constructor ============

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				// make a Http request and parsing the data

				try {
					// The first post result only gates the parse: when it is null, nothing is
					// parsed and device_reg_list keeps the list given to the constructor. The
					// parsed array comes from a second post_data call with the same URL and
					// parameters.
					JSONObject jsonobject = new Parser().post_data(device_url,
							device_nameValuePairs);
					Log.e("===Signup===", "=====device_url==" + device_url);
					if (jsonobject != null) {
						JSONArray entryArray = new Parser().post_data(
								device_url, device_nameValuePairs).getJSONArray(
								"devicetoken_register");
						device_reg_list = mapper.readValue(entryArray
								.toString(),
								new TypeReference<List<Device_reg>>() {
								});
						Log.d("tag...", "" + device_reg_list.size());
					}
				} catch (JSONException e) {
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
			if (Utils.NW_Connec) {
				if (!exception) {
					// Outcomes: status "true" opens Camera_activity as a cleared new task and
					// starts no service; any other non-null status, an empty list or a caught
					// exception opens it without flags and starts HieeService; a null status does
					// nothing.
					if (device_reg_list.size() > 0) {
						if (device_reg_list.get(0).getStatus() != null) {
							if (device_reg_list.get(0).getStatus().equals("true")) {
								Application.prefrence.store_device_token(device_token);
								Intent i = new Intent(getApplicationContext(),
										Camera_activity.class);
								// NEW_TASK combined with CLEAR_TASK removes every existing
								// activity of the task before Camera_activity starts.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								// finish, startActivity and getApplicationContext here belong to
								// the enclosing Signup, because this inner class calls its outer
								// instance.
								finish();
							} else {
								Application.prefrence.store_device_token(device_token);
								Intent i = new Intent(getApplicationContext(),
										Camera_activity.class);
								startActivity(i);
								finish();
								Intent intent = new Intent(
										getApplicationContext(),
										HieeService.class);
								System.out
										.println("=====================Application ====BEUP START SERVIC======");
								startService(intent);
							}
						}
					} else {
						Application.prefrence.store_device_token(device_token);
						Intent i = new Intent(getApplicationContext(),
								Camera_activity.class);
						startActivity(i);
						finish();
						Intent intent = new Intent(getApplicationContext(),
								HieeService.class);
						System.out
								.println("=====================Application ====BEUP START SERVIC======");
						startService(intent);
					}

				} else {
					exception = false;

					Application.prefrence.store_device_token(device_token);
					Intent i = new Intent(getApplicationContext(),
							Camera_activity.class);
					startActivity(i);
					finish();
					Intent intent = new Intent(getApplicationContext(),
							HieeService.class);
					System.out
							.println("=====================Application ====BEUP START SERVIC======");
					startService(intent);
				}
			} else {
				// context is the Activity passed to the constructor, used here only to look up the
				// string resource.
				Application.showtoast.showmessage(context.getResources()
						.getString(R.string.network_problem));
			}
		}

	}
	// ================ End Asyntask to register the device token
}
