/*
 * Posts a group join request off the main thread and reports the outcome through a
 * Group_async_method callback. onPreExecute notifies the caller first. doInBackground checks
 * reachability, posts the name/value pairs with Parser and maps the reply's "joingroup" array into
 * Deafult_Pojo objects. onPostExecute then picks one callback from what the background step left
 * behind. The reachability flag, the exception flag and grp_create_responce carry that state from
 * the worker thread to the UI thread.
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
import com.talrefen.Pojo.Deafult_Pojo;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Group_join_async extends AsyncTask<Void,Void,Void>{

	Group_async_method grp_async_method;
	Context context;
	boolean rechability = false,exception=false;
	String group_join_url,imgepath = "",user_grp_list,returnstring,grp_jid,grp_name;
	List<NameValuePair> grp_namevalues;
	int is_join_create;
	JSONArray entryArray;
	JSONObject json_obj; 
	Rechability reachability ;
	final String TAG = "Group_asynctask";
	/**
	 * Starts empty, so a null reply reaches onPostExecute with size 0 and gives the generic error.
	 */
	List<Deafult_Pojo> grp_create_responce = new ArrayList<Deafult_Pojo>();

	public Group_join_async(Context ctx,Group_async_method grp_async_method_interace,String grp_create_url, List<NameValuePair> namevalues ) {

		grp_async_method = grp_async_method_interace;
		context = ctx;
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
		// Set on the worker thread; onPostExecute reads it later to choose between the
		// network-error callback and the other outcomes.
		rechability = reachability.isReachable(context, Config.config);
		if (rechability) {

			ObjectMapper mapper = new ObjectMapper();
			// Lets the reply carry fields that Deafult_Pojo does not declare without failing the
			// parse.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {
				Log.e(TAG,"==grp_namevalues===="+grp_namevalues);
				json_obj = new Parser().post_data(group_join_url, grp_namevalues);
				if (json_obj != null) {

					// getJSONArray throws if the key is missing or is not an array, which lands in
					// the catch below.
					entryArray = json_obj.getJSONArray("joingroup");
					if(entryArray!=null){
						grp_create_responce = mapper.readValue(entryArray.toString(),
								new TypeReference<List<Deafult_Pojo>>() {
						});
					}
					
					Log.d("tag...", "" +grp_create_responce.size());


					
				}
			} catch (Exception e) {
				// When this is set, onPostExecute reports the generic error.
				exception = true;
				Log.e(TAG,"IOException=="+e);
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
				if (grp_create_responce.size() > 0) {
					// Only the first entry decides: for example [{"status":"true",...}] gives
					// on_successful with its message, and any other status text gives
					// on_raise_error with that message.
					if(grp_create_responce.get(0).status.equals("true")){
						grp_async_method.on_successful(grp_create_responce.get(0).getMessage());
					}else{
						grp_async_method.on_raise_error(grp_create_responce.get(0).getMessage());
					}
				} else {
					grp_async_method.on_raise_error("Error in add participate in group..");
				}
			} else {
				grp_async_method.on_raise_error("Error in add participate in group..");
			}
		} else {
			grp_async_method.on_net_error();
		}
	}

}
