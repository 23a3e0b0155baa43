/*
 * Reads every phone number from the device contacts, turns each valid one into a digits-only
 * international string, and posts them with the user's email to the user-details endpoint to find
 * which numbers belong to registered users. doInBackground runs readContacts, which fills
 * contactuilder with comma-separated numbers. onPostExecute then starts the inner
 * fetch_hiecontacts task, whose onPreExecute builds the request from contactuilder. That task maps
 * the returned "userdetails" array to Adduser_pojo objects with Jackson, adds each matched user to
 * the roster, and inserts or updates that user's contact row with the CONTACT tag. Results reach
 * the optional ImpProcess_Interface listener through Imp_Startexecute, Imp_Successful_precoess,
 * Imp_Fail_precoess or Imp_Nw_problem.
 */
package com.talrefen.Contacts;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Adduser.Add_by;
import com.talrefen.Adduser.Add_user_info_pojo;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.R;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Refresh_Contact extends AsyncTask<Void, Void, Void> {

	static ContentResolver mContentResolver;
	Context context;
	List<NameValuePair> nameValuePairs;
	/**
	 * isValid holds the result of the latest VerifyNumber call and is read right after each call.
	 */
	boolean isValid = false, no_contact_found = false;
	Cursor pCur;
	Phonenumber.PhoneNumber phNumberProto = null;
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	/**
	 * Comma-separated list of normalized numbers. readContacts appends to it and fetch_hiecontacts
	 * sends it as the "phone" value.
	 */
	StringBuilder contactuilder = new StringBuilder();
	/**
	 * Each entry is also appended to contactuilder in onPostExecute before the server request.
	 */
	List<String> phone_book = new ArrayList<String>();
	final String TAG = "Refresh_Contact";
	List<Adduser_pojo> contact_list = new ArrayList<Adduser_pojo>();
	boolean rechability = true;
	String contact_url = new StringBuilder(Config.config)
			.append(Config.userdetails).toString();
	ImpProcess_Interface imp_process;
	Account get_account;

	public Refresh_Contact(Context _context) {
		context = _context;
		nameValuePairs = new ArrayList<NameValuePair>();
	}

	/**
	 * Only this constructor sets the listener, the account and the static mContentResolver.
	 * readContacts gets its own resolver from the context either way.
	 */
	public Refresh_Contact(Context _context, ImpProcess_Interface _imp_process,
			Account account) {
		context = _context;
		imp_process = _imp_process;
		nameValuePairs = new ArrayList<NameValuePair>();
		get_account = account;
		mContentResolver = context.getContentResolver();
	}

	@Override
	protected Void doInBackground(Void... params) {
		readContacts();
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (imp_process != null)
			imp_process.Imp_Startexecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// When no_contact_found is false, any phone_book entries are joined into contactuilder,
		// and the lookup runs through AsyncTaskExecutor.executeConcurrently. Otherwise the
		// listener gets a failure with an empty message.
		if (!no_contact_found) {
			for (int i = 0; i < phone_book.size(); i++) {
				if (contactuilder.length() > 0)
					contactuilder.append(",");
				contactuilder.append(phone_book.get(i));
			}

			fetch_hiecontacts task_phonebook = new fetch_hiecontacts();
			AsyncTaskExecutor.executeConcurrently(task_phonebook);
		} else {
			if (imp_process != null)
				imp_process.Imp_Fail_precoess("");
		}
	}

	public void readContacts() {
		String phone = null;

		ContentResolver mContentResolver = this.context.getContentResolver();
		Cursor cur = mContentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		try {
		// Checking the count first lets the do-while handle the first row after moveToFirst, and
		// keeps it from running on an empty cursor.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				// HAS_PHONE_NUMBER is read as a string and parsed, so only contacts with a value
				// above 0 are queried for numbers.
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					// Fetches only the NUMBER column of the phone rows belonging to this contact
					// id.
					pCur = mContentResolver
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?", new String[] { id }, null);
					if (pCur != null && pCur.getCount() > 0) {
						pCur.moveToFirst();
						do {
							phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (phone.length() > 0) {
								VerifyNumber(phone);
								if (isValid) {
									// normalize to digits only, without the leading '+'
									phone = phoneUtil
											.format(phNumberProto,
													PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
											.replaceAll(" ", "");
									// Example: "+1 555-123-4567" becomes "+1555-123-4567" once
									// spaces are removed, then "1555-123-4567" once the '+' is
									// removed, then "15551234567" once the remaining non-digits
									// are removed.
									if (phone.toString().contains("+")) {
										phone = phone.replace("+", "");
									}
									phone = phone.replaceAll("[\\D]", "");
									if (contactuilder.length() > 0)
										contactuilder.append(",");
									contactuilder.append(phone.trim());
								}
							}
						} while (pCur.moveToNext());
					}

					pCur.close();
				}
			} while (cur.moveToNext());
		}
		} finally {
			// The finally block closes the contacts cursor even when a parse or query step throws.
			cur.close();
		}
	}

	/**
	 * Parses the number with the stored country ID as the default region, or "IN" when none is
	 * stored. Any exception sets isValid to false, so the stale phNumberProto is never formatted.
	 */
	public void VerifyNumber(String contactphone) {
		try {
			if (Application.prefrence.get_country_ID().length() > 0)
				phNumberProto = phoneUtil.parse(contactphone,
						Application.prefrence.get_country_ID());
			else
				phNumberProto = phoneUtil.parse(contactphone, "IN");
			isValid = phoneUtil.isValidNumber(phNumberProto);

		} catch (Exception e) {
			isValid = false;

			Log.d("", "======contactphone=====" + contactphone);

			System.err.println("NumberParseException was thrown: "
					+ e.toString());

		}
	}

	/**
	 * Runs the server lookup. Because it is an inner class, it reads and writes the outer task's
	 * request pairs, result list and listener.
	 */
	class fetch_hiecontacts extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;
		boolean exception = false;
		String add_by_user = "";

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// When the server is unreachable, no request is made and contact_list stays empty.
				// onPostExecute then reports a failure, unless Utils.NW_Connec is false, in which
				// case it reports a network problem.
				rechability = Application.reachability.isReachable(context,
						Config.config);

				if (rechability) {

					ObjectMapper mapper = new ObjectMapper();

					// Unknown JSON properties are ignored, so extra server fields do not make the
					// mapping fail.
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					Parser parser = new Parser();
					JSONArray entryArray = parser.post_data(contact_url,
							nameValuePairs).getJSONArray("userdetails");
					contact_list = mapper.readValue(entryArray.toString(),
							new TypeReference<List<Adduser_pojo>>() {
							});
					Log.e(TAG, "==Sync_contact===contact_url===" + contact_url
							+ "=Sync_contact==entryArray======" + entryArray
							+ "===nameValuePairs===" + nameValuePairs);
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
			// Built on the UI thread after the outer onPostExecute has finished contactuilder, so
			// the "phone" value holds every collected number.
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email",
					Application.prefrence.get_user_email()));
			nameValuePairs.add(new BasicNameValuePair("phone", contactuilder
					.toString()));

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Order of checks: no connection leads to Imp_Nw_problem. A caught exception leads
				// to a failure with error_msg and clears the flag. A null or empty list, or a
				// first status that is null or not "true", leads to a failure with an empty
				// message. Only the first element's status and contact flags are read, and a
				// "true" status reports success even when no rows are stored.
				if (Utils.NW_Connec) {
					if (!exception) {
						if (contact_list != null) {
							if (contact_list.size() > 0
									&& contact_list.get(0).getStatus() != null) {
								if (contact_list.get(0).getStatus()
										.equals("true")) {
									if (contact_list.get(0).getContact()
											.equals("true")) {
										for (int i = 0; i < contact_list.size(); i++) {
											// skip the user's own number
											if (!contact_list.get(i).getPhone()
													.equals(Application.prefrence
															.get_phone())) {
												Application.fetch_user_presence
														.add_user_inroster(contact_list
																.get(i)
																.getEmail());
												// A null info_pojo skips the row. A count of 0
												// inserts a new contact tagged CONTACT, and any
												// other count only updates the existing row's add_by
												// to CONTACT.
												Add_user_info_pojo info_pojo = Application.dbhelper
														.Count_user_add_by(contact_list
																.get(i)
																.getEmail());
												if (info_pojo != null) {

													if (info_pojo.getCount() == 0) {

														Application.insertdata
																.insert_Contact_query(
																		contact_list
																				.get(i)
																				.getUser_id(),
																		contact_list
																				.get(i)
																				.getEmail(),
																		contact_list
																				.get(i)
																				.getPhone(),
																		"",
																		contact_list
																				.get(i)
																				.getUsername(),
																		1,
																		1,
																		contact_list
																				.get(i)
																				.getProfile_image(),
																		"", "",
																		"", "",
																		0,
																		0,
																		Add_by.CONTACT
																				.add_by_tag(),
																		contact_list
																				.get(i)
																				.getThumb());
													} else {
														Application.insertdata
																.Update_Contacts_add_by_phone(
																		contact_list
																				.get(i)
																				.getEmail(),
																		contact_list
																				.get(i)
																				.getEmail(),
																		Add_by.CONTACT
																				.add_by_tag());
													}
												}

											}
										}
									}
									if (imp_process != null) {
										imp_process.Imp_Successful_precoess(null);
									}
								} else {
									if (imp_process != null)
										imp_process.Imp_Fail_precoess("");
								}
							} else {
								if (imp_process != null)
									imp_process.Imp_Fail_precoess("");
							}

						} else {
							if (imp_process != null)
								imp_process.Imp_Fail_precoess("");
						}
					} else {
						exception = false;
						if (imp_process != null)
							imp_process.Imp_Fail_precoess(context.getResources()
									.getString(R.string.error_msg));
					}
				} else {
					if (imp_process != null) {
						imp_process.Imp_Nw_problem();
					}
				}
			} catch (Exception e) {
				// Any exception while storing the results is reported as a failure with an empty
				// message, so the listener still gets an outcome.
				Log.e(TAG, "Exception==" + e);
				if (imp_process != null)
					imp_process.Imp_Fail_precoess("");
			}
		}

	}

}
