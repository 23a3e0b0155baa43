/*
 * Runs a group member removal request off the main thread and reports the outcome through a
 * Group_async_method callback. onPreExecute notifies the callback first. doInBackground checks
 * reachability, posts the prepared name-value pairs to the given URL and maps the "removemember"
 * JSON array into Group_delete_responce objects. onPostExecute then picks one of three callbacks
 * based on the flags and the first parsed entry. The rechability, exception and
 * grp_delete_responce fields carry the result from the worker thread to the main thread.
 */
package com.talrefen.group;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Config;
import com.talrefen.Network.Rechability;
import com.talrefen.R;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group_delete_async extends AsyncTask<Void, Void, Void> {

	Context context;
	String imgepath = "";
	String grp_jid, grp_name;
	Group_async_method grp_async_method;
	boolean rechability = false, exception = false;
	Rechability reachability;
	final String TAG = "Group_asynctask";
	String returnstring;
	JSONObject json_obj;

	int new_admin_up;
	String new_admin_jid;

	List<Group_delete_responce> grp_delete_responce = new ArrayList<Group_delete_responce>();
	JSONArray entryArray;
	int delete_type;
	String user_jid_delete;
	List<NameValuePair> grp_namevalues;
	int is_join_create;
	String user_grp_list, group_join_url;

	/**
	 * type, user_jid, new_admin and new_admin_Ujid are not sent in the request; they are stored
	 * and handed back unchanged to on_successful_delete. grp_create_url is the endpoint and
	 * namevalues is the request body.
	 */
	public Group_delete_async(Context ctx, int type, String user_jid,
			int new_admin, String new_admin_Ujid,
			Group_async_method grp_async_method_interace, String grp_create_url,
			List<NameValuePair> namevalues) {

		grp_async_method = grp_async_method_interace;

		context = ctx;
		delete_type = type;
		user_jid_delete = user_jid;
		new_admin_up = new_admin;
		new_admin_jid = new_admin_Ujid;
		reachability = new Rechability(context);
		group_join_url = grp_create_url;
		grp_namevalues = namevalues;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		grp_async_method.onpreexecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		rechability = reachability.isReachable(context, Config.config);
		if (rechability) {
			ObjectMapper mapperUserSearch = new ObjectMapper();
			// Response fields that Group_delete_responce does not declare are ignored instead of
			// failing the parse.
			mapperUserSearch.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {

				Log.e(TAG, "==grp_namevalues====" + grp_namevalues);
				json_obj = new Parser().post_data(group_join_url,
						grp_namevalues);

				// A null response leaves the list empty, which onPostExecute reports as a delete
				// error.
				if (json_obj != null) {
					// getJSONArray throws when the key is missing, and the catch below then sets
					// the exception flag.
					entryArray = json_obj.getJSONArray("removemember");
					if (entryArray != null) {

						grp_delete_responce = mapperUserSearch.readValue(
								entryArray.toString(),
								new TypeReference<List<Group_delete_responce>>() {
								});
					}
					Log.d("tag...", "" + grp_delete_responce.size());

				}
			} catch (Exception e) {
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

		// The checks run in order: an unreachable network first, then any exception, then an empty
		// list. Only the first entry's status decides success, and it must be exactly the string
		// "true"; any other value reports that entry's message.
		if (rechability) {
			if (!exception) {
				if (grp_delete_responce.size() > 0) {

					if ((grp_delete_responce.get(0).status).equals("true")) {
						grp_async_method.on_successful_delete(delete_type,
								user_jid_delete, new_admin_up, new_admin_jid,
								grp_delete_responce.get(0).getGroup_jid(),
								grp_delete_responce.get(0).getNewgroupownerid(),
								grp_delete_responce.get(0).getNewowneremail(),
								grp_delete_responce.get(0).getMessage());

					} else {
						grp_async_method.on_raise_error(grp_delete_responce
								.get(0).getMessage());
					}

				} else {

					grp_async_method.on_raise_error(context.getResources()
							.getString(R.string.err_delete_user));
				}
			} else {

				grp_async_method.on_raise_error(context.getResources()
						.getString(R.string.err_delete_user));
			}

		} else {
			grp_async_method.on_net_error();
		}
	}

}
