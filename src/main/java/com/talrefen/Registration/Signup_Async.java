/*
 * Runs a generic background POST that parses a named JSON array into User_signup_pojo objects and
 * reports the result to an ImpProcess_Interface. Imp_Startexecute runs first on the UI thread.
 * Reachability of the Config.config host is then tested on the background thread, and exactly one
 * of Imp_Nw_problem, Imp_Fail_precoess or Imp_Successful_precoess follows in onPostExecute. The
 * session flag chooses between Parser's post_data and session_post_data.
 */
package com.talrefen.Registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.R;
import com.talrefen.parsing.Parser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class Signup_Async extends AsyncTask<Void, Void, Void> {
	final String TAG="Signup_Async";
	String url;
	List<NameValuePair> nameValuePairs;
	/**
	 * Starts as the caller's list and is replaced only when the response array is non-empty, so
	 * for an empty or missing array the caller's list decides the outcome.
	 */
	List<User_signup_pojo> pojo_list;
	boolean exception = false;
	boolean rechability=false;
	boolean session=false;
	
	ImpProcess_Interface imp_process;
    TypeReference<List<User_signup_pojo>> type_ref;
    String jsonarrayname;
    Context context;
     
    //================= Constructor
	public Signup_Async(ImpProcess_Interface _imp_process,Context _context, String _url, List<NameValuePair> _nameValuePairs,List<User_signup_pojo> _pojo_list,String _jsonarrayname,TypeReference<List<User_signup_pojo>> _type_ref, boolean _session) {
		this.url=_url;
		this.nameValuePairs=_nameValuePairs;
		this.pojo_list=_pojo_list;
		this.jsonarrayname=_jsonarrayname;
		this.type_ref=_type_ref;
		this.imp_process=_imp_process;
		this.session=_session;
		this.context=_context;
	}
	//================= End Constructor

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		imp_process.Imp_Startexecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Reachability is tested against the base Config.config address, not against the full url.
		rechability=Application.reachability.isReachable(context, Config.config);
		if (rechability) {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
			
			try {
				JSONArray entryArray=null;
				// make a Http request and parsing the data
				if(!session){
					entryArray = new Parser().post_data(url, nameValuePairs).getJSONArray(jsonarrayname);
					}
				else {
					entryArray = new Parser().session_post_data(url, nameValuePairs).getJSONArray(jsonarrayname);
				}
				Log.d("tag...", "entryArray====" + entryArray);
				if (entryArray!=null&&entryArray.length() > 0) {
					pojo_list = mapper.readValue(
							entryArray.toString(), type_ref);
						
					Log.d("tag...", "" + pojo_list.size());
				}
			}  catch (Exception e) {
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

				if (pojo_list.size() > 0) {
					Log.d("tag...", "pojo_list====" + pojo_list.get(0));
					// Reads the status field directly, and only the exact string "true" counts as
					// success; the whole list goes to the success callback, while a failure passes
					// only entry 0's message.
					if (pojo_list.get(0).status.equals("true")) {
						imp_process.Imp_Successful_precoess(pojo_list);
					}else {
						imp_process.Imp_Fail_precoess(pojo_list.get(0).getMessage());
					}
				} else{
					imp_process.Imp_Fail_precoess(context.getResources().getString(R.string.error_msg));
				} 
			} else{
				imp_process.Imp_Fail_precoess(context.getResources().getString(R.string.error_msg));
			}	
				
		}else {
			imp_process.Imp_Nw_problem();
		}
	
}
}
