/*
 * Posts a delete request off the main thread and reports the result through Delete_user_interface.
 * DeleteUser_async calls onProcessstart first, then in the background checks the connectivity
 * status, posts the name/value pairs through Parser, and maps the response's "contactdelete" array
 * into Deafult_Pojo entries held in the enclosing delete_userlist. Back on the main thread,
 * onPostExecute checks the status again. It calls onDeleteSuccessful with the stored email and jid
 * only when the status is 1, nothing threw, and the first entry's status is "true"; every other
 * path calls onDeleteFailed.
 */
package com.talrefen.Conversation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Network.Connectivity;
import com.talrefen.Pojo.Deafult_Pojo;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteUser {

	final String TAG = "DeleteUser";
	/**
	 * Belongs to the enclosing DeleteUser, not the task: doInBackground replaces it and
	 * onPostExecute reads it, and it starts empty, so a run that never parses a response reports
	 * failure.
	 */
	List<Deafult_Pojo> delete_userlist = new ArrayList<Deafult_Pojo>();
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
  public class DeleteUser_async extends AsyncTask<Void, Void, Void> {
		Context context;
		String delete_url, U_email, U_jid;
		
		JSONObject json_Object;
		JSONArray  entryArray;
		
		Delete_user_interface delete_user_inter;
		boolean exception = false;
	
		public DeleteUser_async(Context applicationcontext,
				Delete_user_interface delete_user_interface, String delete_server_url, List<NameValuePair> nameValuePairs2, String u_mail, String user_jid) {
			context = applicationcontext;
			delete_url = delete_server_url;
			delete_user_inter = delete_user_interface;
			// The inner class declares no field of this name, so this replaces the enclosing
			// DeleteUser's list, which every task created from that instance shares.
			nameValuePairs = nameValuePairs2;
			U_email = u_mail;
			U_jid = user_jid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			delete_user_inter.onProcessstart();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				int connectionstatus = Connectivity.getConnectivityStatus(context);
				// Only status 1 proceeds. Otherwise nothing is posted and exception stays false,
				// and the failure is reported later by the second status check in onPostExecute.
				if (connectionstatus == 1) {

					ObjectMapper mapper = new ObjectMapper();
					// Extra fields in the server's entries are ignored instead of making readValue
					// throw.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					// json_Object is logged before it is assigned, so on a first run it prints
					// null.
					Log.e(TAG, "===json_Object===="+ json_Object+ "==delete_url===" + delete_url	+ "===nameValuePairs====" + nameValuePairs);
					json_Object = new Parser().post_data(delete_url, nameValuePairs);

					if (json_Object != null) {
						// getJSONArray throws when the key is missing; the catch below turns that
						// into a reported failure.
						entryArray = json_Object.getJSONArray("contactdelete");
						Log.e("entryArray.toString()", "" + entryArray.toString());
						delete_userlist = mapper.readValue(entryArray.toString(), new TypeReference<List<Deafult_Pojo>>() {});
						 					
					} else {
						// A null response from the post counts as a failure, the same as a thrown
						// exception.
						exception = true;
					}

				}
			} catch (Exception e) {
				exception = true;
				Log.e(TAG, "IOException==" + e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Status is read again on the main thread, so losing the connection after a successful
			// post still reports failure.
			int connectionstatus = Connectivity.getConnectivityStatus(context);
			if (connectionstatus == 1) {
				if (!exception) {
				  // When there are no entries, or the first status is not "true", failure is
				  // reported.
				  if(delete_userlist.size() > 0){
					if (delete_userlist.get(0).getStatus() != null && delete_userlist.get(0)	.getStatus().equals("true")) {
						delete_user_inter.onDeleteSuccessful(U_email, U_jid);
					} else {
						delete_user_inter.onDeleteFailed();
					}
				  } else {
					delete_user_inter.onDeleteFailed();
				  }
				
				}else {
					delete_user_inter.onDeleteFailed();
				}
			}else{
				delete_user_inter.onDeleteFailed();
			}
		}
	}
}
