/*
 * Creates a group on the server in the background and reports the outcome through a
 * Group_async_method callback. onPreExecute calls onpreexecute first. doInBackground checks
 * reachability, then either uploads the image and group data through UploadImage when an image
 * path is given, or posts the name/value pairs through Parser. The "addgroup" array of the JSON
 * reply is mapped to Group_create_responce objects. onPostExecute turns the reachability flag, the
 * exception flag and the first entry's status into exactly one callback.
 */
package com.talrefen.group;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Network.Rechability;
import com.talrefen.Registration.Device_reg;
import com.talrefen.UploadImage;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group_asynctask extends AsyncTask<Void, Void, Void> {

	Context context;
	String grp_jid;
	String grp_name;
	List<NameValuePair> grp_namevalues;
	String returnstring;
	JSONObject json_obj;
	JSONArray entryArray;
	Rechability reachability;
	boolean rechability = false;
	boolean exception = false;
	String user_grp_list;
	String group_create_url;
	/**
	 * Must not be null, because doInBackground calls length() on it; an empty string selects the
	 * plain post path.
	 */
	String imgepath = "";

	/**
	 * Starts empty so onPostExecute can test size() even when no reply was parsed.
	 */
	List<Group_create_responce> grp_create_responce = new ArrayList<Group_create_responce>();

	Group_async_method grp_async_method;

	public Group_asynctask(Context ctx, String imgpath, String g_jid,
			Group_async_method grp_async_method_interace, String group_name,
			String user_group_list, String grp_create_url,
			List<NameValuePair> namevalues) {
		this.grp_jid = g_jid;
		this.grp_name = group_name;
		this.grp_async_method = grp_async_method_interace;
		this.user_grp_list = user_group_list;
		this.context = ctx;
		this.imgepath = imgpath;
		reachability = new Rechability(context);
		this.group_create_url = grp_create_url;
		grp_namevalues = namevalues;
	}

	List<Device_reg> device_reg_list;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		grp_async_method.onpreexecute();

	}

	final String TAG = "Group_asynctask";

	@Override
	protected Void doInBackground(Void... params) {
		// Written on the worker thread and read in onPostExecute; when it is false, no request is
		// made and on_net_error is reported.
		rechability = reachability.isReachable(context, Config.config);
		if (rechability) {
			ObjectMapper mapper = new ObjectMapper();
			// Unknown fields in the reply are skipped instead of failing the mapping.
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			try {
				// with an image the group is created through the upload request
				if (imgepath.length() > 0) {
					UploadImage uploadimg = new UploadImage();
					returnstring = uploadimg.group_uploadFile(imgepath,
							Application.prefrence.get_user_email(),
							group_create_url, user_grp_list, grp_jid, grp_name);
					json_obj = new JSONObject(returnstring);
				} else {
					json_obj = new Parser().post_data(group_create_url,
							grp_namevalues);
				}
				// returnstring is only set on the upload path, so the post path logs null.
				Log.e(TAG, "====returnstring===" + returnstring);
				if (json_obj != null) {

					entryArray = json_obj.getJSONArray("addgroup");
					if (entryArray != null) {
						grp_create_responce = mapper
								.readValue(
										entryArray.toString(),
										new TypeReference<List<Group_create_responce>>() {
										});
					}
					Log.d("tag...", "" + grp_create_responce.size());
				}
			} catch (Exception e) {
				// When this flag is set, onPostExecute reports an error with an empty message.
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

		if (rechability) {
			if (!exception) {



				// Only the first entry is read: a status of "true" passes its message, group id,
				// jid, name, image and thumb to on_successful, and any other status passes its
				// message to on_raise_error.
				if (grp_create_responce.size() > 0) {
					if (grp_create_responce.get(0).status.equals("true")) {
						grp_async_method.on_successful(grp_create_responce
								.get(0).getMessage(), grp_create_responce
								.get(0).getGroup_id(), grp_create_responce
								.get(0).getGroup_jid(), grp_create_responce
								.get(0).getGroupname(), grp_create_responce
								.get(0).getGroup_image(), grp_create_responce
								.get(0).getThumb());
					} else {
						grp_async_method.on_raise_error(grp_create_responce.get(0).getMessage());
					}
				}

				else {
					// A reply with no entries is reported as an error with an empty message.
					grp_async_method.on_raise_error("");
				}
			} else {
				grp_async_method.on_raise_error("");
			}
		} else {
			grp_async_method.on_net_error();
		}
	}
}
