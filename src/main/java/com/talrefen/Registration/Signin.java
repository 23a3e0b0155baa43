/*
 * Signs a user in from an email and password form, then registers the device with the server
 * before leaving for the next screen. A click on the login button builds the request body and
 * starts login_asynctask, which posts it off the main thread. On a "true" status that task stores
 * the returned profile, clears local chat data when the email differs from the previous user, then
 * starts gcm_asynctask. That second task posts the device token, downloads the profile image and
 * chooses the next screen. The two tasks share the activity's fields (request bodies, parsed
 * lists, phone_status, the progress dialog), so they must run in that order; a global layout
 * listener also records the soft keyboard height.
 */
package com.talrefen.Registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Adduser.Contactsync;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Contacts.Fetch_contact_from_server;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.DownloadListener;
import com.talrefen.Download_File;
import com.talrefen.Keyboardheight;
import com.talrefen.Network.Rechability;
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

public class Signin extends Activity implements View.OnClickListener,
		DownloadListener {
	EditText mail, password;
	TextView txtsingup, forgotpass, demotext;
	Button login;
	Intent i;
	/**
	 * Built once when the activity is constructed, from the server base plus the login path in
	 * Config.
	 */
	String login_url = Config.config + Config.user_login;
	/**
	 * Filled from the login reply; gcm_asynctask routes to contact sync only when it equals "yes".
	 */
	String phone_status = "";
	/**
	 * Filled from the login reply; the image is downloaded only when this contains "http".
	 */
	String profile_image_url = "";

	/**
	 * Both request bodies are built on the main thread and read by the background tasks:
	 * nameValuePairs in onClick, device_namevalues in login_asynctask.onPostExecute.
	 */
	List<NameValuePair> nameValuePairs, device_namevalues;
	/**
	 * Shown by login_asynctask.onPreExecute and dismissed either on a failed login in
	 * login_asynctask.onPostExecute or at the start of gcm_asynctask.onPostExecute.
	 */
	ProgressDialog pdialog;
	/**
	 * Starts empty so the size check after login works even when nothing is parsed; a successful
	 * parse replaces the whole list.
	 */
	List<Entries> regisration_list = new ArrayList<Entries>();
	Rechability reachability = new Rechability(Signin.this);
	/**
	 * Set by the login task's reachability check; when false no request is sent.
	 */
	boolean rechability = false;
	Keyboardheight keyboard_height;
	// Smallest gap seen so far, taken as the part covered by system bars with no keyboard shown.
	int closed_gap = -1;
	RelativeLayout relative_parent;
	/**
	 * Device ID read once in onCreate, sent as the device token and stored after a successful
	 * registration.
	 */
	String android_id;
	String device_reg;
	List<Device_reg> device_reg_list;
	InputMethodManager imm;

	static final String TAG = "Signin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Android requires window features to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		// Must run before Typeface(), which uses the views this looks up.
		int_widget();
		Typeface();
		txtsingup.setOnClickListener(this);

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		android_id = telephonyManager.getDeviceId();
	}

	/**
	 * Applies the shared typefaces, then sizes the same views through settextsize().
	 */
	public void Typeface() {

		demotext.setTypeface(Application.railway_reg);
		forgotpass.setTypeface(Application.helvetica_reg);
		mail.setTypeface(Application.helvetica_neue_thin);
		password.setTypeface(Application.helvetica_neue_thin);
		txtsingup.setTypeface(Application.helvetica_reg);
		login.setTypeface(Application.helvetica_neue_thin);
		settextsize();
	}

	// back key functionality
	@Override
	public void onBackPressed() {
		// Leaves for Signup in a cleared task, so Signin is not kept in the back stack.
		super.onBackPressed();
		i = new Intent(Signin.this, Signup.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * On 10-inch tablets sizes are in sp from resource integers, with the title fixed at 24sp. On
	 * 7-inch tablets the title, fields and button use the same integers as raw pixels, while the
	 * links stay in sp. On phones base sizes are multiplied by Application.font_size in pixels;
	 * with font_size 2 the title gets 42px, the fields 38px, the button 40px and the links 30px.
	 */
	public void settextsize() {// setting of text size according to density

		if (Application.is10Tab) {
			demotext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			mail.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(getResources()
							.getInteger(R.integer.signup_text_field_font_size)));
			password.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					(getResources()
							.getInteger(R.integer.signup_text_field_font_size)));
			login.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					(getResources().getInteger(R.integer.sign_btn_font_size)));
			txtsingup
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(getResources()
									.getInteger(R.integer.signup_text_view_font_size)));
			forgotpass
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(getResources()
									.getInteger(R.integer.signup_text_view_font_size)));

		} else if (Application.is7Tab) {
			demotext.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(getResources()
							.getInteger(R.integer.signup_title_font_size)));
			mail.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(getResources()
							.getInteger(R.integer.signup_text_field_font_size)));
			password.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(getResources()
							.getInteger(R.integer.signup_text_field_font_size)));
			login.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(getResources().getInteger(R.integer.sign_btn_font_size)));
			txtsingup
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(getResources()
									.getInteger(R.integer.signup_text_view_font_size)));
			forgotpass
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							(getResources()
									.getInteger(R.integer.signup_text_view_font_size)));
		} else {
			demotext.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					21 * Application.font_size);
			mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19
					* Application.font_size);
			password.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19
					* Application.font_size);
			login.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20
					* Application.font_size);
			txtsingup
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * Application.font_size);
			forgotpass
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * Application.font_size);
		}
	}

	/**
	 * Looks up the views, attaches the click, touch and editor listeners, and starts the keyboard
	 * height measuring.
	 */
	public void int_widget() {
		forgotpass = (TextView) findViewById(R.id.txt_forgotpass);
		demotext = (TextView) findViewById(R.id.txt_demotext);
		mail = (EditText) findViewById(R.id.edit_signin_mail);
		password = (EditText) findViewById(R.id.edit_signin_pass);
		txtsingup = (TextView) findViewById(R.id.txt_signup);
		login = (Button) findViewById(R.id.btn_login);
		relative_parent = (RelativeLayout) findViewById(R.id.relative_parent);

		login.setOnClickListener(this);
		forgotpass.setOnClickListener(this);
		keyboard_height = new Keyboardheight(Signin.this, relative_parent);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch itself, so it keeps
				// focus and cursor behaviour.
				keyboard_height.GlobalLayout(relative_parent);
				return false;
			}
		});

		// handling keyboard action event
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Fires on the Enter key or the IME Done action, but only for the key-down event
				// or when there is no event, so one press triggers a single login instead of one
				// for down and one for up.
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| actionId == EditorInfo.IME_ACTION_DONE)
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Reuses the button's click path, so validation and request building stay in
					// one place.
					onClick(login);
					return true;
				}
				return false;
			}
		});

		// Keyboard height handling for specific device
		relative_parent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rectgle = new Rect();
						Window window = Signin.this.getWindow();
						window.getDecorView().getWindowVisibleDisplayFrame(
								rectgle);
						window.findViewById(Window.ID_ANDROID_CONTENT)
								.getTop();
						// Gap is the root view height minus the visible frame height. The smallest
						// gap seen is kept as the no-keyboard baseline, and the excess over it is
						// the keyboard. Example: root 1920, visible 1845 gives a baseline of 75;
						// with the keyboard open, visible 1045 gives a gap of 875 and a
						// keypadHeight of 800.
						int gap = relative_parent.getRootView()
								.getHeight()
								- (rectgle.bottom - rectgle.top);
						if (closed_gap < 0 || gap < closed_gap) {
							closed_gap = gap;
						}
						int keypadHeight = gap - closed_gap;
						// The 100px threshold ignores small layout changes that are not a keyboard
						// opening.
						if (keypadHeight > 100) {
							Application.prefrence
									.Store_Keyboard_height(keypadHeight);
						}
						System.out
								.println("==recequery=====getViewTreeObserver()========");
					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txt_signup:
			// Every branch hides the keyboard through the mail field's window token before leaving
			// or posting.
			imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
			i = new Intent(Signin.this, Signup.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			break;
		case R.id.btn_login:

			imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
			// Both fields must be non-empty before the email format is checked with
			// Utils.validate.
			if (mail.getText().toString().length() > 0
					&& password.getText().toString().length() > 0) {

				Utils utils = new Utils();
				boolean email_valid = utils.validate(mail.getText().toString());
				if (email_valid) {
					// A fresh list on each click keeps earlier attempts' values from piling up in
					// the body.
					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs
							.add(new BasicNameValuePair("email", mail.getText()
									.toString()));
					nameValuePairs.add(new BasicNameValuePair("password",
							password.getText().toString()));

					login_asynctask login_task = new login_asynctask();
					AsyncTaskExecutor.executeConcurrently(login_task);
				} else {
					Application.showtoast.showmessage(getResources().getString(
							R.string.email_verify));
				}
			} else {
				// Only the first empty field gets an error; with both empty, only mail is flagged.
				if (mail.getText().toString().length() == 0)
					mail.setError("Email required");
				else if (password.getText().toString().length() == 0)
					password.setError("Password required");
			}
			break;
		case R.id.txt_forgotpass:
			imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
			// No finish here, so Back from the forgot password screen returns to this one.
			Intent forgotIntent = new Intent(Signin.this, ForgotPassword.class);
			startActivity(forgotIntent);

			break;

		default:
			break;
		}

	}

	/**
	 * Posts the login form in the background, maps the "login" array to Entries, and either stores
	 * the profile and starts device registration or reports the failure.
	 */
	class login_asynctask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set by any parse or I/O failure; onPostExecute shows the reg_exception message when it
		 * is set.
		 */
		boolean exception = false;

		@Override
		protected Void doInBackground(Void... params) {

			rechability = reachability.isReachable(
					getApplicationContext(), Config.config);
			if (rechability) {
				ObjectMapper mapper = new ObjectMapper();
				// Unknown properties in the reply are ignored, so extra server fields do not break
				// mapping to Entries.
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				try {
					// A null reply skips parsing and leaves regisration_list as it was.
					JSONObject json_obj = new Parser().post_data(login_url,
							nameValuePairs);

					if (json_obj != null) {
						// org.json throws JSONException when the "login" key is missing; the first
						// catch handles that.
						JSONArray entryArray = json_obj.getJSONArray("login");
						if (entryArray != null) {
							regisration_list = mapper.readValue(
									entryArray.toString(),
									new TypeReference<List<Entries>>() {
									});
						}

						Log.d("tag...", "" + regisration_list.size());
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
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(Signin.this);
			pdialog.setMessage("Signing in");
			// Not cancelable, so the user cannot act until one of the tasks dismisses it.
			pdialog.setCancelable(false);
			pdialog.show();

		};

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (Utils.NW_Connec) {

				if (!exception) {

					if (regisration_list != null && regisration_list.size() > 0) {
						// Success needs a non-empty list whose first entry's status is the string
						// "true". Every other path dismisses the dialog here.
						if (regisration_list.get(0).getStatus() != null) {

							if (regisration_list.get(0).getStatus()
									.equals("true")) {

								// For a different email than the previous user, the contact, chat
								// and conversation tables are wiped and history is stored as 1.
								// For the same user, local data is kept and history is stored as
								// 0.
								if (!mail.getText().toString()
										.equals(Application.prefrence
												.GetPreviousUserEmail())) {

									Application.dbhelper
											.DeleteContactTableRecords();
									Application.dbhelper
											.DeleteChatTableRecords();
									Application.dbhelper
											.DeleteconversationTableRecords();
									Application.prefrence
											.Store_Hisotry(1);
								} else {
									Application.prefrence
											.Store_Hisotry(0);
								}

								phone_status = regisration_list.get(0)
										.getPhone_status();
								profile_image_url = regisration_list.get(0)
										.getProfile_image();

								Application.prefrence
										.store_user_email(mail.getText()
												.toString());
								Application.prefrence
										.store_user_id(regisration_list.get(0)
												.getUser_id());
								Application.prefrence
										.store_user_name(regisration_list.get(0)
												.getUsername());
								Application.prefrence
										.store_phone(regisration_list.get(0)
												.getPhone());
								Application.prefrence
										.store_pass(regisration_list.get(0)
												.getOpenfirepass());
								Application.prefrence
										.store_U_pass(password.getText()
												.toString());
								Application.prefrence.set_def_stk(getResources().getString(R.string.def_sticker_name));
								Application.prefrence
										.store_imgurl(regisration_list.get(0)
												.getProfile_image());

								Application.prefrence
										.Store_country(regisration_list.get(0)
												.getCountry_name());
								Application.prefrence.Store_country_ID(regisration_list.get(0).getCountry_code());
								Application.prefrence.store_user_country_id(regisration_list.get(0).getCountry_code());

								// The vCard JID is the chat form of the stored email, then "@" and
								// Config.IP. It reads the preference store, so it comes after the
								// email is stored above.
								Application.vcard_entry
										.setJid(Application.prefrence
												.get_user_email_for_chat()
												.toString()
												+ "@" + Config.IP);
								Application.vcard_entry
										.setNickname(regisration_list.get(0)
												.getUsername());
								Application.vcard_entry
										.setImagepath(regisration_list.get(0)
												.getProfile_image());
								Application.vcard_entry
										.setThumbpath(regisration_list.get(0)
												.getThumb());
								Application.vcard_entry
										.setPhone(regisration_list.get(0)
												.getPhone());

								// Builds the device registration body (email, device ID as
								// devicetoken, device "android") that gcm_asynctask reads.
								device_reg = Config.config
										+ Config.add_devicetoken;
								device_namevalues = new ArrayList<NameValuePair>();
								device_reg_list = new ArrayList<Device_reg>();

								device_namevalues.add(new BasicNameValuePair(
										"email", mail.getText().toString()));
								device_namevalues
										.add(new BasicNameValuePair(
												"devicetoken",
												android_id));
								device_namevalues.add(new BasicNameValuePair(
										"device", "android"));

								// The dialog stays open here; gcm_asynctask dismisses it when it
								// finishes.
								gcm_asynctask gcm_task = new gcm_asynctask();
								AsyncTaskExecutor.executeConcurrently(gcm_task);

							} else {
								pdialog.dismiss();
								// The server refused the login; its own message is shown.
								Application.showtoast.showmessage(regisration_list.get(0).getMessage());
							}

						} else {
							pdialog.dismiss();
						}
					} else {
						pdialog.dismiss();
					}
				} else {
					pdialog.dismiss();
					if (regisration_list != null && !regisration_list.isEmpty()) {
						Log.e(TAG, "====regisration_list.get(0).getMessage()==="+ regisration_list.get(0).getMessage());
					}
					// Clears the flag after reporting a failure.
					exception = false;
					Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
				}
			} else {
				pdialog.dismiss();
				Application.showtoast.showmessage(getResources().getString(
						R.string.network_problem));
			}

		}

	}

	/**
	 * Posts the device token, maps the "devicetoken_register" array to Device_reg, then downloads
	 * the profile image and picks the next screen.
	 */
	class gcm_asynctask extends AsyncTask<Void, Void, Void> {// AsyncTask to register the device token with the server

		boolean exception = false;

		public gcm_asynctask() {
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				try {
					Log.e(TAG, "==device_reg===" + device_reg
							+ "==device_namevalues====" + device_namevalues);
					JSONObject result = new Parser().session_post_data(
							device_reg, device_namevalues);
					// session_post_data returns null when the request fails
					if (result == null) {
						exception = true;
						return null;
					}
					JSONArray entryArray = result.getJSONArray(
							"devicetoken_register");
					device_reg_list = mapper.readValue(
							entryArray.toString(),
							new TypeReference<List<Device_reg>>() {
							});
					Log.d("tag...", "" + device_reg_list.size());
					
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
		protected void onPreExecute() {
			super.onPreExecute();		
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismissed first, so the dialog opened by the login task closes on every outcome.
			pdialog.dismiss();
			if (Utils.NW_Connec) {
				if (!exception) {
					Download_File downloafile = new Download_File(
							getApplicationContext());
					if (profile_image_url != null && profile_image_url.contains("http")) {
						
						// Download results come back to this activity through onDownloadFinished,
						// since Signin.this is passed as the listener.
						downloafile.new download_profileimg(
								getApplicationContext(),
								regisration_list.get(0).getProfile_image(),
								Signin.this).execute();
					}

					// Navigation needs a non-empty reply whose first status is non-null; its value
					// is not checked. With an empty list the activity stays open with no message.
					if (!device_reg_list.isEmpty() && device_reg_list.get(0).getStatus() != null) {

						Application.prefrence
								.store_device_token(android_id);

						// Contacts synchronizations activity filter
						if ("yes".equals(phone_status)) {

							if (!mail
									.getText()
									.toString()
									.equals(Application.prefrence
											.GetPreviousUserEmail())) {

								Intent i = new Intent(
										getApplicationContext(),
										Contactsync.class);
								i.putExtra("cnt", 0);
								startActivity(i);
								finish();
							} else {

								Application.prefrence
										.store_con_fetch(true);
								Application.prefrence
										.store_contact_sync(1);
								Intent i = new Intent(
										getApplicationContext(),
										Fetch_contact_from_server.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								finish();
							}

						} else {

							if (mail
									.getText()
									.toString()
									.equals(Application.prefrence
											.GetPreviousUserEmail())) {

								Application.prefrence
										.store_contact_sync(1);
								Intent i = new Intent(
										getApplicationContext(),
										HomeActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								finish();
							} else {

								Application.prefrence
										.store_contact_sync(1);
								Intent i = new Intent(
										getApplicationContext(),
										Fetch_contact_from_server.class);
								startActivity(i);
								finish();
							}
						}

					}
				} else {
					Application.showtoast.showmessage(getResources().getString(
							R.string.network_problem));
				}
			} else {
				Application.showtoast.showmessage(getResources().getString(
						R.string.network_problem));
			}
		}

	}

	/**
	 * Empty because only the finished result is used from DownloadListener.
	 */
	@Override
	public void onDownloadStarted() {

	}

	@Override
	public void onDownloadFinished(String out, String url, boolean exception) {
		Log.e(TAG, "==result===" + out + "==url====" + url + "===exception====="
				+ exception);

		// The local path of the downloaded profile image is stored only when the download reported
		// no exception.
		if (!exception) {

			Application.prefrence.store_imgpath(out);

		}
	}

	/**
	 * Progress updates are ignored; nothing on this screen shows download progress.
	 */
	@Override
	public void onDownloadUpdate(int vaues) {

	}

}
