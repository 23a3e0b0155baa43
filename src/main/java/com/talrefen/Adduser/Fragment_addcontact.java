/*
 * Runs a phone-number setup screen, then a phonebook sync. A verified number then lets the
 * device's contacts be matched to known users. The verify button first posts the typed number,
 * parsed in the user's stored country, to the update-phone endpoint. It then reveals the code
 * field so the next click posts the code to the verification endpoint. If the server reports the
 * number has no contact match, a dialog offers a sync. Accepting it runs two chained background
 * tasks: one reads the phonebook into a comma list of unknown numbers, and one posts that list and
 * stores the returned users as contacts before opening the home screen. The fields nameValuePairs,
 * internationalFormat, phNumberProto and isValid are shared state written by one step and read by
 * a later one.
 */
package com.talrefen.Adduser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lorvorio.widget.StaticData;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Fragment_addcontact extends Fragment implements View.OnClickListener {

	private static final String TAG = "Fragment_addcontact";
	private EditText edt_phonenumber;
	private Button btn_verify;
	/**
	 * Held in a static field, so the most recently created instance's country button is the one it
	 * refers to.
	 */
	public static Button btn_country;
	private Button btn_invitefrd;

	/**
	 * edt_verify doubles as a mode flag: onClick treats it as invisible for the number step and
	 * visible for the code step.
	 */
	private EditText edt_verifycode, edt_verify;
	private View rootView;
	/**
	 * Comma-separated, digits-only international numbers of phonebook entries not yet in the local
	 * database, built by readContacts and posted by fetch_hiecontacts.
	 */
	StringBuilder contactuilder;
	/**
	 * Request parameters rebuilt by onClick for Reg_asynctask and replaced again by
	 * fetch_hiecontacts.onPreExecute, so only one request's pairs exist at a time.
	 */
	List<NameValuePair> nameValuePairs;
	/**
	 * Set by the number step and reused unchanged by the code step and, on success, stored as the
	 * user's phone; readContacts uses its own local of the same name so phonebook numbers never
	 * overwrite it.
	 */
	String internationalFormat = "";
	/**
	 * Output of VerifyNumber and of the number step; readContacts reads it right after
	 * VerifyNumber sets it.
	 */
	Phonenumber.PhoneNumber phNumberProto = null;
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	/**
	 * Result flag of VerifyNumber, false whenever parsing throws.
	 */
	boolean isValid = false;
	/**
	 * Set only when the contacts query returns zero rows, then read and reset by
	 * fetch_contact_async.onPostExecute.
	 */
	boolean no_contact_found = false;
	List<String> contact_phone = new ArrayList<String>();
	/**
	 * Each endpoint is the shared Config.config base followed by its own path.
	 */
	String contact_url = Config.config + Config.userdetails;
	String updatephone_url = Config.config + Config.updatephone;
	String verificationphone_url = Config.config + Config.verificationphone;
	private DisplayMetrics metrics;
	/**
	 * Response of the last Reg_asynctask, replaced on each successful parse and left as before if
	 * parsing fails.
	 */
	List<Add_contacts_pojo> add_contact_pojo = new ArrayList<Add_contacts_pojo>();

	/**
	 * Cached in onCreate and used later for the content resolver, runOnUiThread and intents,
	 * including from background work.
	 */
	private Activity activity;
	TextView txt_description;
	RelativeLayout add_user_relative;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Once a sync has been stored as done, the plain sync layout is shown and no widgets are
		// wired, so onClick is never reached from that layout.
		boolean get_contact = Application.prefrence.get_con_fetch();
		if (!get_contact) {
			rootView = inflater.inflate(R.layout.addcontact, container, false);
			initialize_widgets();
		} else {
			rootView = inflater.inflate(R.layout.synccontact, container, false);
		}

		return rootView;
	}

	/**
	 * Looks up the form widgets, sizes their text for the device class, hooks clicks to onClick
	 * and labels the country button; requires rootView to hold the addcontact layout.
	 */
	@SuppressWarnings("deprecation")
	public void initialize_widgets() {
		txt_description = (TextView) rootView.findViewById(R.id.txt_description);
		btn_verify = (Button) rootView.findViewById(R.id.btn_verify);
		btn_country = (Button) rootView.findViewById(R.id.btn_country);
		btn_invitefrd = (Button) rootView.findViewById(R.id.btn_invitefrnd);
		edt_verify = (EditText) rootView.findViewById(R.id.edt_verifycode);
		edt_phonenumber = (EditText) rootView
				.findViewById(R.id.edt_phonenumber);
		add_user_relative = (RelativeLayout) rootView.findViewById(R.id.add_user_relative);

        settypeface();
		
		// Tablets take sizes from resources, in pixels for the description and invite button and
		// in sp for the rest.
		if (Application.is10Tab) {
			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  getResources().getDimension(R.dimen.title_font));
			btn_verify.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.sign_btn_font_size));
			btn_country.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			btn_invitefrd.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.title_font));
			edt_verify.setTextSize(TypedValue.COMPLEX_UNIT_SP ,  getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_SP ,  getResources().getInteger(R.integer.signup_text_field_font_size));
		}else if (Application.is7Tab) {
			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  getResources().getDimension(R.dimen.title_font));
			btn_verify.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.sign_btn_font_size));
			btn_country.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			btn_invitefrd.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimension(R.dimen.title_font));
			edt_verify.setTextSize(TypedValue.COMPLEX_UNIT_SP ,  getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_SP ,  getResources().getInteger(R.integer.signup_text_field_font_size));
		}else{
			// Phones scale fixed pixel bases by Application.font_size; with a factor of 1.5 the
			// description gets 18 × 1.5 = 27 px.
			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX ,18 * Application.font_size);
			btn_verify.setTextSize(TypedValue.COMPLEX_UNIT_PX ,20 * Application.font_size);
			btn_country.setTextSize(TypedValue.COMPLEX_UNIT_PX , 19 * Application.font_size);
			btn_invitefrd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19 * Application.font_size);
			edt_verify.setTextSize(TypedValue.COMPLEX_UNIT_PX , 19 * Application.font_size);
			edt_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_PX ,19 * Application.font_size);
		}

		btn_verify.setOnClickListener(this);
		btn_country.setOnClickListener(this);
		btn_invitefrd.setOnClickListener(this);

		// The user's own country, as signing in stored it, is the region of the numbers typed here
		HashMap<String, String> country = new HashMap<String, String>();
		country.put("cid", Application.prefrence.get_country_ID());
		country.put("cname", Application.prefrence.get_country());
		StaticData.countryarray.clear();
		StaticData.countryarray.add(country);
		// The list holds exactly the one entry just added, so index 0 is the parse region for both
		// onClick and VerifyNumber; a cid "in" with name "India" labels the button "IN - India".
		if (StaticData.countryarray.size() > 0) {
			btn_country.setText(StaticData.countryarray.get(0).get("cid")
					.toUpperCase()
					+ " - " + StaticData.countryarray.get(0).get("cname"));
		}

	}

	void settypeface(){
		txt_description.setTypeface(Application.railway_reg);
		btn_verify.setTypeface(Application.helvetica_neue_thin);
		btn_country.setTypeface(Application.helvetica_neue_thin);
		btn_invitefrd.setTypeface(Application.helvetica_neue_thin);
		edt_verify.setTypeface(Application.helvetica_neue_thin);
		edt_phonenumber.setTypeface(Application.helvetica_neue_thin);
	}

	/**
	 * Returns a new fragment with no arguments set.
	 */
	public static Fragment newInstance(Context context) {
		Fragment_addcontact f = new Fragment_addcontact();

		return f;
	}

	/**
	 * The verify button drives a two-step exchange chosen by the code field's visibility;
	 * Reg_asynctask reveals that field only after the number step succeeds.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_invitefrnd:
			OpenWhatsapp();
			break;
		case R.id.btn_country:

			// The extra marks that the country picker was opened from this screen.
			Intent intent = new Intent(activity, Country.class);
			intent.putExtra("addcontact", true);
			startActivity(intent);

			break;
		case R.id.btn_verify:
			nameValuePairs = new ArrayList<NameValuePair>();

			// Hidden code field: register the phone number; visible: submit the code
			if (edt_verify.getVisibility() == View.INVISIBLE) {
				try {

					// The typed text is read against the region in countryarray, so a national
					// number without a country prefix is resolved in the user's own country.
					phNumberProto = phoneUtil.parse(edt_phonenumber.getText()
							.toString(), StaticData.countryarray.get(0).get(
							"cid"));

					boolean isvalidnum = phoneUtil.isValidNumber(phNumberProto);

					if (isvalidnum) {

						// Spaces and the plus sign are stripped, so "+44 20 7031 3000" becomes
						// "442070313000" before it is sent.
						internationalFormat = phoneUtil.format(phNumberProto,
								PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
						internationalFormat = internationalFormat.replaceAll(
								" ", "");
						Log.d("",
								"=====IF===Internationl=Formate==contains===="
										+ internationalFormat);

						if (internationalFormat.toString().contains("+")) {
							internationalFormat = internationalFormat.replace(
									"+", "");
						}

						Log.d("",
								"=====IF===Internationl=Formate======"
										+ internationalFormat.replace("+", ""));

						nameValuePairs.add(new BasicNameValuePair("phone",
								internationalFormat));

						nameValuePairs.add(new BasicNameValuePair("email",
								Application.prefrence.get_user_email()));

						nameValuePairs.add(new BasicNameValuePair("country",
								StaticData.countryarray.get(0).get("cname")));

						nameValuePairs.add(new BasicNameValuePair(
								"country_code", StaticData.countryarray.get(0)
										.get("cid")));

						// false selects the update-phone response key and the number-step handling
						// in Reg_asynctask.
						Reg_asynctask reg_async = new Reg_asynctask(
								updatephone_url, false);
						AsyncTaskExecutor.executeConcurrently(reg_async);
					} else if (!isvalidnum) {
						Application.showtoast
								.showmessage(getResources().getString(
										R.string.phone_validation));
					}

				} catch (Exception e) {
					Log.e(TAG, "====Exception====" + e);
					Application.showtoast
							.showmessage(getResources().getString(
									R.string.phone_validation));
				}
			} else if (edt_verify.getVisibility() == View.VISIBLE) {

				// Reuses the number formatted during the earlier number step, since the phone
				// field is disabled once the code field appears.
				nameValuePairs.add(new BasicNameValuePair("phone",
						internationalFormat));

				nameValuePairs.add(new BasicNameValuePair("email",
						Application.prefrence.get_user_email()));

				nameValuePairs.add(new BasicNameValuePair("code", edt_verify
						.getText().toString()));

				// true selects the verification response key and the step that stores the phone
				// and opens Contactsync.
				Reg_asynctask reg_async = new Reg_asynctask(
						verificationphone_url, true);
				AsyncTaskExecutor.executeConcurrently(reg_async);
			}

			break;
		}
	}

	/**
	 * Shares a fixed invite text as plain text, restricted to the WhatsApp package; getPackageInfo
	 * throws when it is absent, which turns into a short toast instead of the chooser.
	 */
	void OpenWhatsapp() {
		PackageManager pm = getActivity().getPackageManager();

		try {

			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			String text = getResources().getString(R.string.whatsapp_msg);

			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);
			// Check if package exists or not. If not then code
			// in catch block will be called
			waIntent.setPackage("com.whatsapp");

			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			// The chooser wraps the package-bound intent, so only WhatsApp's share targets are
			// listed.
			startActivity(Intent.createChooser(waIntent, "Share with"));

		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(getActivity(), "WhatsApp not Installed",
					Toast.LENGTH_SHORT).show();
		}

	}

	// ===========================Read Contacts===========================
	private Runnable display_contact = new Runnable() {
		// Starts the phonebook read; posted to the UI thread because the task's onPreExecute
		// builds and shows a dialog.
		public void run() {

			fetch_contact_async Obj_contact_async = new fetch_contact_async();
			AsyncTaskExecutor.executeConcurrently(Obj_contact_async);

		}
	};

	/**
	 * Called from DFragment's OK button through the target fragment; starts the sync chain
	 * fetch_contact_async then fetch_hiecontacts.
	 */
	public void display_contact_runonUiThread() {
		activity.runOnUiThread(display_contact);
	}

	/**
	 * Walks every contact with a phone number and every number of it, keeping those that parse as
	 * valid in the user's region and whose formatted form is not yet counted in the local
	 * database. Runs off the UI thread from fetch_contact_async. Any exception is logged and ends
	 * the walk, leaving contactuilder with what was built so far.
	 */
	public void readContacts() {
		Cursor cur = null;
		try {
			contactuilder = new StringBuilder();
			ContentResolver cr = activity.getContentResolver();
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, null);
			// Only an empty contacts table sets no_contact_found; contacts whose numbers are all
			// invalid or known still reach the server step, with an empty list.
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					// HAS_PHONE_NUMBER is stored as text, so it is parsed before the comparison;
					// contacts without a number are skipped without a second query.
					if (Integer
							.parseInt(cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										null);
						// One contact can yield several numbers, each checked and appended
						// separately.
						while (pCur.moveToNext()) {

							String phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							if (phone.length() > 0) {

								// Sets the shared isValid and phNumberProto fields that the next
								// lines read, so these two steps must stay in this order.
								VerifyNumber(phone);

								if (isValid) {
									// Same space and plus stripping as the number step, giving the
									// key used for the local lookup.
									String internationalFormat = phoneUtil
											.format(phNumberProto,
													PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
									internationalFormat = internationalFormat
											.replaceAll(" ", "");

									if (internationalFormat.toString().contains(
											"+")) {
										internationalFormat = internationalFormat
												.replace("+", "");
									}

									String _getcontactname = cur
											.getString(cur
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

									// The query is expected to return one row with a "cnt" column;
									// a zero count means the number is not stored locally yet.
									Cursor cntcursor = Application.dbhelper
											.Count_user_indb(internationalFormat);
									if (cntcursor.getCount() > 0) {
										cntcursor.moveToFirst();
										int cnt = cntcursor.getInt(cntcursor
												.getColumnIndex("cnt"));

										if (cnt == 0) {
											_getcontactname.toString().replaceAll("'","&apos;");

                                            if (contactuilder.length()>0){
                                                contactuilder.append(",");
                                            }
											// Keeps digits only, so "1650-253-0000" after the
											// earlier stripping becomes "16502530000"; a comma is
											// added before every entry but the first.
											phone = internationalFormat.replaceAll("[\\D]", "");
											Log.e(TAG,"==phone.trim()=="+phone.trim());
											contactuilder.append(phone.trim());
										}
									}
									cntcursor.close();

								}
							}
						}
						pCur.close();

					}
				}

			} else {

				no_contact_found = true;
			}

		} catch (Exception e) {
			Log.e(TAG, "==Exception===" + e);

		} finally {
			// Closes the main cursor whether the walk finished or an exception ended it.
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Shows a blocking progress dialog while readContacts runs in the background, then either
	 * finishes the flow with no contacts or starts the server lookup.
	 */
	class fetch_contact_async extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;

		@Override
		protected Void doInBackground(Void... params) {
			readContacts();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Fetch Contacts");
			// Not cancelable, so the user cannot leave before the read finishes.
			pdialog.setCancelable(false);
			pdialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialog.dismiss();

			// With an empty phonebook the sync is still marked done, so the next visit inflates
			// the sync layout, and the task stack is replaced by the home screen.
			if (no_contact_found) {
				no_contact_found = false;
				Application.prefrence.store_con_fetch(true);
                Application.showtoast.showmessage("No contacts on your phonebook");

                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            else {

				// Starts here, after readContacts has finished, so contactuilder is complete when
				// fetch_hiecontacts reads it in onPreExecute.
				fetch_hiecontacts fetch_hie = new fetch_hiecontacts();
				AsyncTaskExecutor.executeConcurrently(fetch_hie);
			}
		}
	}

	/**
	 * Parses one phonebook number in the user's region and records whether it is valid in isValid
	 * and phNumberProto; an unparsable number yields isValid false without changing phNumberProto.
	 */
	public void VerifyNumber(String contactphone) {

		try {
			phNumberProto = phoneUtil.parse(contactphone,
					StaticData.countryarray.get(0).get("cid"));
		} catch (NumberParseException e) {
			Log.d("", "======contactphone=====" + contactphone);
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
			isValid = false;
			return;
		}

		isValid = phoneUtil.isValidNumber(phNumberProto);

	}

	/**
	 * Users returned by the contact lookup, mapped from the "userdetails" array.
	 */
	List<Adduser_pojo> contact_list = new ArrayList<Adduser_pojo>();

	/**
	 * Posts the user's email and the comma list of phonebook numbers, then saves the returned
	 * users as contacts tagged CONTACT and opens the home screen.
	 */
	class fetch_hiecontacts extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		boolean exception = false;
		String add_by_user = "";

		@Override
		protected Void doInBackground(Void... params) {
			// With no connection nothing is fetched, and onPostExecute shows the network message
			// instead.
			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);

				try {

					Log.e(TAG,
							"===contactuilder===="
									+ contactuilder.toString()
									+ "====contact_url=="
									+ contact_url
									+ "==nameValuePairs===="
									+ nameValuePairs);

					// Unknown JSON properties are ignored by the mapper configured above; any
					// parse or IO failure sets exception for onPostExecute.
					JSONArray entryArray = new Parser().post_data(contact_url,
                            nameValuePairs).getJSONArray("userdetails");
					contact_list = mapper.readValue(entryArray.toString(),
							new TypeReference<List<Adduser_pojo>>() {
							});
					Log.d("tag...", "" + contact_list.size());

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

			// Built on the UI thread after readContacts finished, replacing any pairs left from
			// the phone steps.
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email",
                    Application.prefrence.get_user_email()));
			nameValuePairs.add(new BasicNameValuePair("phone", contactuilder
					.toString()));

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			pdialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pdialog.dismiss();

			if (Utils.NW_Connec) {
				// An empty list with no exception shows nothing, and a status other than "true"
				// also leaves the screen as it is.
				if (!exception && !contact_list.isEmpty()) {

					if (contact_list.get(0).getStatus() != null) {
						if (contact_list.get(0).getStatus().equals("true")) {

							for (int i = 0; i < contact_list.size(); i++) {

                                // The user's own number, as stored by the verification step, is
                                // skipped so the user is not added to their own contacts.
                                if (!contact_list.get(i).getPhone().equals(
                                        Application.prefrence.get_phone())){

                                    Application.fetch_user_presence.add_user_inroster(contact_list.get(i).getEmail().replace("@", "$"));

                                    // A null result or a count of zero means the user is not
                                    // stored yet and gets a new row; otherwise only the phone and
                                    // add-by tag are updated.
                                    Add_user_info_pojo info_pojo = Application.dbhelper.Count_user_add_by(contact_list.get(i).getEmail());

                                    if(info_pojo != null){
                                        if(info_pojo.getCount() == 0){
                                            Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(),
                                                    contact_list.get(i).getEmail(),
                                                    contact_list.get(i).getPhone(),
                                                    "",
                                                    contact_list.get(i).getUsername(),
                                                    1, 1,contact_list.get(i).getProfile_image(),
                                                    "","","","",0,0,
                                                    Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
                                        }else {
                                            Application.insertdata.Update_Contacts_add_by_phone(contact_list.get(i).getEmail(), contact_list.get(i).getPhone(), Add_by.CONTACT.add_by_tag());
                                        }
                                    }else {
                                        Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(),
                                                contact_list.get(i).getEmail(),
                                                contact_list.get(i).getPhone(),
                                                "",
                                                contact_list.get(i).getUsername(),
                                                1, 1,contact_list.get(i).getProfile_image(),
                                                "","","","",0,0,
                                                Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
                                    }
                                }

							}

							// Flags contact refresh and marks sync done before the message and
							// navigation.
							Utils.update_contacts = true;
							Application.prefrence.store_con_fetch(true);

                            if (contact_list.get(0).getMessage() != null && contact_list.get(0).getMessage().length() > 0){
                                Application.showtoast.showmessage(contact_list.get(0).getMessage());
                            }

							// NEW_TASK with CLEAR_TASK makes the home screen the only activity in
							// the task.
							Intent intent = new Intent(getActivity(),
									HomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);

						}
					}

				} else if (exception) {
					exception = false;
					Application.showtoast.showmessage(getResources().getString(
							R.string.reg_exception));
				}

			} else {
				Application.showtoast.showmessage(getResources().getString(
						R.string.network_problem));
			}

		}
	}

	/**
	 * Posts nameValuePairs to the given endpoint and handles the reply of either the number step
	 * or the code step, chosen by the session flag.
	 */
	class Reg_asynctask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;
		boolean exception = false;
		String phone_url;
		/**
		 * false reads the "updatephone" array and may reveal the code field; true reads
		 * "verificationphone" and completes the phone setup.
		 */
		boolean sessn = false;

		public Reg_asynctask(String url, boolean session) {
			this.phone_url = url;
			this.sessn = session;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());

			// getResources needs the fragment attached, so a detached fragment gets a dialog
			// without a message.
			if (isAdded()) {
				pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			}

			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);

				Log.d("phone_url...", "==sessn===" + sessn + phone_url
						+ "====nameValuePairs====" + nameValuePairs);

				try {
					if (sessn == false) {
						JSONArray entryArray = new Parser().post_data(
								phone_url, nameValuePairs).getJSONArray(
								"updatephone");

						add_contact_pojo = mapper.readValue(
								entryArray.toString(),
								new TypeReference<List<Add_contacts_pojo>>() {
								});
						Log.d("tag...", "" + add_contact_pojo.size()); 

					} else {

						Log.d("phone_url...", phone_url
								+ "====nameValuePairs====" + nameValuePairs);

						JSONArray entryArray = new Parser().post_data(
								phone_url, nameValuePairs).getJSONArray(
								"verificationphone");

						add_contact_pojo = mapper.readValue(
								entryArray.toString(),
								new TypeReference<List<Add_contacts_pojo>>() {
								});
						Log.d("tag...", "" + add_contact_pojo.size());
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
			pdialog.dismiss();

			if (Utils.NW_Connec) {
				// Only the first element of the response array is read for status, contact flag,
				// code and message.
				if (!exception && !add_contact_pojo.isEmpty()) {

					if (add_contact_pojo.get(0).status != null) {
						if (add_contact_pojo.get(0).status.equals("true")) {

							if (sessn == false) {
								// A missing contact flag is treated the same as "true"; any other
								// value opens the sync dialog instead.
								if (add_contact_pojo.get(0).contact != null) {
									if (add_contact_pojo.get(0).contact.equals("true")) {

										// Switches onClick to the code step and locks the country
										// and number so internationalFormat still matches what is
										// verified; the code from the response is prefilled.
										edt_verify.setVisibility(View.VISIBLE);
										btn_country.setEnabled(false);
										edt_phonenumber.setEnabled(false);
										edt_verify.setText(add_contact_pojo.get(0).code);
									} 
									else {

										// The dialog's target is this fragment so its OK button
										// can start display_contact_runonUiThread.
										FragmentManager fm = getFragmentManager();
										DFragment d_fragment = new DFragment();

										d_fragment.newInstance();
										d_fragment.setTargetFragment(Fragment_addcontact.this, 0);
										d_fragment.show(fm, "Verification");	
									}
								} else {

									edt_verify.setVisibility(View.VISIBLE);
									btn_country.setEnabled(false);
									edt_phonenumber.setEnabled(false);
									edt_verify.setText(add_contact_pojo.get(0).code);
								}

							} else if (sessn) {

								// Stores the verified number, which fetch_hiecontacts later
								// compares to skip the user's own entry, and saves it into the
								// shared vCard before opening Contactsync.
								Application.prefrence.store_phone(internationalFormat);

								Application.vcard_entry.setPhone(internationalFormat);
								Application.vcard_entry.saveCard();

								Intent i = new Intent(activity, Contactsync.class);		
								i.putExtra("cnt", 1);
								startActivity(i);

							}
						}
					}

					// Shown for any parsed non-empty reply, whatever its status.
					Application.showtoast.showmessage(add_contact_pojo.get(0).message);

				} else if (exception) {
					// Reset so a reused flag cannot show the error twice; the toast is shown only
					// while attached because it reads resources.
					exception = false;

					if (isAdded()) {

						Application.showtoast.showmessage(getResources().getString(
								R.string.reg_exception));
					}

				}
			} else {
				// The network check here is read again after the background work, and the message
				// is shown only while attached.
				if (isAdded()) {
					Application.showtoast.showmessage(getResources().getString(
							R.string.network_problem));
				}
			}

		}

	}

	/**
	 * Asks the user whether to sync the phonebook; OK starts the sync on the target fragment and
	 * Cancel just closes the dialog.
	 */
	@SuppressLint("ValidFragment")
	public static class DFragment extends DialogFragment {
		public DFragment newInstance() {
			DFragment dialogFragment = new DFragment();

			return dialogFragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The message joins two string resources with no separator added.
			return new AlertDialog.Builder(getActivity())
					.setMessage(
							getResources().getString(R.string.contact_verify)
									+ getResources().getString(
											R.string.Sync_contact))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								// The cast requires the target fragment to be a
								// Fragment_addcontact, as set in Reg_asynctask.
								public void onClick(DialogInterface dialog,
										int whichButton) {

									((Fragment_addcontact) getTargetFragment()).display_contact_runonUiThread();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								// Cancel leaves the screen as it was, without syncing.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
	}
}
