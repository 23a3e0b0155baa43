/*
 * Runs a group update request off the UI thread and reports the result through an
 * Update_group_method callback. onPreExecute notifies the callback. doInBackground checks
 * reachability, either posts the name/value pairs or uploads the image file, and parses the
 * "addgroup" array of the JSON reply into Group_update_responce objects. onPostExecute reads the
 * flags and list left by the background step and calls one of the success, error or network-error
 * callbacks.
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
import com.talrefen.UploadImage;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Update_group_async extends AsyncTask<Void, Void, Void> {

	Update_group_method update_grp_async_method;

	Context context;

	int new_admin_up, delete_type;

	Rechability reachability;

	JSONArray entryArray;

	String grp_name;

	int is_join_create;

	String imgepath = "";

	String user_grp_list;

	String group_update_url;

	JSONObject json_obj;

	String returnstring;

	List<NameValuePair> grp_namevalues;

	/**
	 * Set in doInBackground and read in onPostExecute; false means no request was attempted and
	 * leads to on_network_error.
	 */
	boolean rechability = false;

	boolean exception = false;

	/**
	 * Selects the request path: 0 posts grp_namevalues, any other value uploads the file at
	 * imgepath.
	 */
	int remove_img;

	/**
	 * Starts empty so onPostExecute can check its size even when parsing never ran.
	 */
	List<Group_update_responce> update_grp_responce = new ArrayList<Group_update_responce>();

	String grp_jid;

	final String TAG = "Group_asynctask";

	public Update_group_async(Context ctx, int removeimg,
			Update_group_method updt_grp_async_method_interace,
			String image_path, String grp_update_url, String email,
			String group_jid, List<NameValuePair> namevalues) {

		update_grp_async_method = updt_grp_async_method_interace;
		context = ctx;
		reachability = new Rechability(context);
		group_update_url = grp_update_url;
		grp_namevalues = namevalues;
		remove_img = removeimg;
		imgepath = image_path;
		grp_jid = group_jid;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		update_grp_async_method.on_preexecute();
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			rechability = reachability.isReachable(context, Config.config);
			if (rechability) {

				ObjectMapper mapper = new ObjectMapper();
				// Unknown properties in the reply are skipped instead of failing the whole parse.
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);

				if (remove_img == 0) {
					json_obj = new Parser().post_data(group_update_url,
							grp_namevalues);

				} else {
					UploadImage uploadimg = new UploadImage();
					returnstring = uploadimg.update_group_File(imgepath,
							Application.prefrence.get_user_email(),
							group_update_url, grp_jid, grp_name);

					// A reply that is not valid JSON throws here and ends in the catch block.
					json_obj = new JSONObject(returnstring);

				}

				Log.e(TAG, "====returnstring===" + returnstring);
				if (json_obj != null) {
					// getJSONArray throws if the key is missing, which also ends in the catch
					// block.
					entryArray = json_obj.getJSONArray("addgroup");

					if (entryArray != null) {
						update_grp_responce = mapper
								.readValue(
										entryArray.toString(),
										new TypeReference<List<Group_update_responce>>() {
										});
					}

					Log.d("tag...", "" + update_grp_responce.size());
				}
			}
		} catch (Exception e) {
			// Any failure here is reported later as a generic update error, not as a network
			// error.
			exception = true;
			Log.e(TAG, "IOException==" + e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		if (rechability) {
			if (!exception) {
				if (update_grp_responce.size() > 0) {

					// Only the first entry is read, and status is compared as a string, so a
					// status of "false" sends that entry's message to erro_on_update.
					if (update_grp_responce.get(0).status.equals("true")) {
						update_grp_async_method.onSuccessful_update(remove_img,
								update_grp_responce.get(0).getMessage(),
								update_grp_responce.get(0).getGroup_id(),
								update_grp_responce.get(0).getGroup_jid(),
								update_grp_responce.get(0).getGroupname(),
								update_grp_responce.get(0).getGroup_image(),
								update_grp_responce.get(0).getThumb(),
								imgepath);

					} else {
						update_grp_async_method
								.erro_on_update(update_grp_responce.get(0)
										.getMessage());
					}

				} else {
					// no response entry to read a message from
					update_grp_async_method
							.erro_on_update("Problem while updating profile");
				}

			} else {
				update_grp_async_method
						.erro_on_update("Problem while updating profile");

			}

		} else {
			update_grp_async_method.on_network_error();

		}

	}

}
