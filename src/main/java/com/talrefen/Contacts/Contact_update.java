/*
 * Refreshes locally stored contact details from the server in the background. onStartCommand
 * prepares the Handler, request list and reachability checker. onHandleIntent then loads the local
 * contacts and posts a task to that Handler. The task's background step posts the user's email and
 * parses the returned contact list. Its main-thread step matches server users to local contacts by
 * email and rewrites the stored name, images and date.
 */
package com.talrefen.Contacts;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Conversation.Download_Image;
import com.talrefen.Network.Connectivity;
import com.talrefen.Network.Rechability;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONObject;

public class Contact_update extends IntentService {

	Rechability reachability;
	Handler handler;
	Roster roster;
	int count_user;
	List<NameValuePair> nameValuePairs;

	/**
	 * Filled from the server's contactlist array in doInBackground and read in onPostExecute;
	 * while it stays empty, no contact is updated.
	 */
	List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();
	List<Contact_Pojo> user_list, temp_store_user_list;
	String Contact_url;
	final String TAG = "Fetch_friend";
	boolean rechability = false;

	/**
	 * Both constructors build the same endpoint URL; the system creates the service through the
	 * no-argument one.
	 */
	public Contact_update() {
		super("Contact_update");
		Contact_url = Config.config + Config.contactlist;
	}

	public Contact_update(String name) {
		super(name);
		Contact_url = Config.config + Config.contactlist;
	}

	/**
	 * Runs on the main thread before the intent is queued, so the Handler created here is bound to
	 * the main looper. onHandleIntent uses handler, nameValuePairs and reachability and needs them
	 * set here first.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler = new Handler();
		nameValuePairs = new ArrayList<NameValuePair>();
		reachability = new Rechability(getApplicationContext());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Runs on the worker thread: adds the user's email as a POST parameter and loads the local
		// contacts that the server result is matched against.
		nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));

		user_list = Application.fetch_contact.fetch_Contacts();
		Runnable print_container = new Runnable() {

			@Override
			public void run() {
				new fetch_friend_async(getApplicationContext(), user_list,
						Contact_url, nameValuePairs).execute();
			}
		};
		// Posting to the main-thread handler, instead of executing here, starts the AsyncTask from
		// the UI thread, where its onPostExecute then runs.
		handler.post(print_container);

	}

	/**
	 * Fetches the server contact list off the main thread, then compares it with the local
	 * contacts on the main thread.
	 */
	public class fetch_friend_async extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog;
		boolean is_online = false;
		Context context;
		int get_count, get_cnt_funcall;
		Contact_Pojo contact_pojo;

		boolean exception = false;

		public fetch_friend_async(Context context,
				List<Contact_Pojo> fetch_contact, String Contact_url,
				List<NameValuePair> nameValuePairs) {

			// Writes the passed values into the outer service's fields, which both task steps
			// read; temp_store_user_list starts empty on each construction.
			user_list = fetch_contact;
			Contact_update.this.Contact_url = Contact_url;
			Contact_update.this.nameValuePairs = nameValuePairs;
			this.context = context;
			temp_store_user_list = new ArrayList<Contact_Pojo>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// If the host is unreachable, nothing is requested and no exception is flagged.
				rechability = reachability.isReachable(context, Config.config);

				if (rechability) {

					ObjectMapper mapper = new ObjectMapper();
					// Unknown JSON fields in an entry are ignored instead of failing the whole
					// parse.
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);

					Parser parser = new Parser();
					JSONObject jsonObj = parser.post_data(Contact_url,
							nameValuePairs);

					if (jsonObj != null) {

						JSONArray entryArray = jsonObj.getJSONArray("contactlist");

						serhch_userlist = mapper.readValue(entryArray.toString(), new TypeReference<List<Adduser_pojo>>() {});

					}

				}

			} catch (Exception e) {
				// Any failure in the reachability check, the post or the parse marks the run so
				// that onPostExecute skips all updates.
				exception = true;
				e.printStackTrace();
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

			int status = Connectivity.getConnectivityStatus(context);
			// Updates run only when the connectivity status is 1 and the background step raised
			// nothing.
			if (status == 1) {

				if (!exception) {
					if (serhch_userlist != null && serhch_userlist.size() > 0) {

						// Only the first entry's status is checked; a value of "true" there lets
						// every entry in the list be processed.
						if (serhch_userlist.get(0).getStatus() != null
								&& serhch_userlist.get(0).getStatus()
										.equals("true")) {

							// Now Update Contact_user to local data
							List<Contact_Pojo> local_user_list = user_list;
							if (local_user_list.size() > 0) {

								// Each server user is compared by email with every local contact,
								// so 3 server users and 50 local ones cost 150 comparisons, and
								// each matching local contact is updated.
								for (int i = 0; i < serhch_userlist.size(); i++) {
									for (int j = 0; j < user_list.size(); j++) {
										if (local_user_list
												.get(j)
												.getEmail()
												.equals(serhch_userlist.get(i)
														.getEmail())) {

											// Check Birthday date

											if (local_user_list.get(j)
													.getB_day() != null
													&& local_user_list.get(j)
															.getB_day().length() > 0) {

												// With a stored birthday, the row is rewritten only
												// when the server date differs; an equal date skips
												// both the update and the image refresh.
												if (!local_user_list.get(j)
														.getB_day()
														.equals(serhch_userlist
																.get(i)
																.getDate())) {

													Application.insertdata
															.Update_Contacts_name(
																	local_user_list
																			.get(j)
																			.getEmail(),
																	serhch_userlist
																			.get(i)
																			.getUsername(),
																	serhch_userlist
																			.get(i)
																			.getProfile_image(),
																	serhch_userlist
																			.get(i)
																			.getThumb(),
																	"",
																	serhch_userlist
																			.get(i)
																			.getDate());

													// clear cached images
													Application.imageLoader.clearMemoryCache();

													// The thumbnail is downloaded again only when its
													// value contains "http".
													if (serhch_userlist.get(i)
															.getThumb()
															.contains("http")) {
														String filename = serhch_userlist
																.get(i)
																.getEmail()
																.split("\\.")[0]
																.replace("@",
																		"");

														Download_Image.BitmapManager.INSTANCE
																.loadBitmap(
																		serhch_userlist
																				.get(i)
																				.getThumb(),
																		200,
																		200,
																		filename,
																		serhch_userlist
																				.get(i)
																				.getEmail(),
																		0);
													}

												}

											} else {

												// With no stored birthday, the row is rewritten
												// unconditionally, and both the disk and memory
												// image caches are cleared before the thumbnail is
												// fetched again.
												Application.insertdata
														.Update_Contacts_name(
																local_user_list
																		.get(j)
																		.getEmail(),
																serhch_userlist
																		.get(i)
																		.getUsername(),
																serhch_userlist
																		.get(i)
																		.getProfile_image(),
																serhch_userlist
																		.get(i)
																		.getThumb(),
																"",
																serhch_userlist
																		.get(i)
																		.getDate());

												Application.imageLoader
														.clearDiscCache();
												Application.imageLoader
														.clearMemoryCache();

												if (serhch_userlist.get(i)
														.getThumb()
														.contains("http")) {

													String filename = serhch_userlist
															.get(i)
															.getEmail()
															.split("\\.")[0]
															.replace("@", "");

													Download_Image.BitmapManager.INSTANCE
															.loadBitmap(
																	serhch_userlist
																			.get(i)
																			.getThumb(),
																	200, 200,
																	filename,
																	serhch_userlist
																			.get(i)
																			.getEmail(),
																	0);
												}

											}

										}

									}

								}
							}

						}
					}
				}
			}
		}
	}

}
