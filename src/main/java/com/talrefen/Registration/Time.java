/*
 * Fetches the server's current time with a GET request and records it in preferences. The inner
 * Reg_asynctask needs a Time instance to be created and shares its url, list and context. It reads
 * the "time" array, converts the first entry from server time to local time with ConvertUTCDate,
 * and stores that value together with the device clock reading taken just afterwards.
 */
package com.talrefen.Registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Time {
	public final String TAG = "Time";
	String time_url;
	/**
	 * Starts empty and is replaced only when the GET returns a JSON object that parses.
	 */
	List<Time_pojo> regisration_list;
	Context context;

	public Time(Context ctx) {
		time_url = Config.config + Config.time;
		regisration_list = new ArrayList<Time_pojo>();
		context = ctx;
	}

	public class Reg_asynctask extends AsyncTask<Void, Void, Void> {

		boolean exception = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utils.NW_Connec) {
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				try {
					// make a Http request and parsing the data
					JSONObject jobj = new Parser().getJSONFromUrl(time_url);
					// A null response leaves the list unchanged, so the size log still runs and
					// onPostExecute stores nothing.
					if (jobj != null) {
						JSONArray entryArray = jobj.getJSONArray("time");
						regisration_list = mapper.readValue(
								entryArray.toString(),
								new TypeReference<List<Time_pojo>>() {
								});
					}
					Log.d("tag...", "" + regisration_list.size());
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
			if (Utils.NW_Connec) {
				if (!exception) {
					// Both values are stored only when at least one entry parsed; the server value
					// is converted first, and the local timestamp is read right after it.
					if(regisration_list!=null&&regisration_list.size()>0){
						ConvertUTCDate utcdt = new ConvertUTCDate(context);
						long _converted_servertime = utcdt._funConvertServerDateIntoLocal(regisration_list.get(0).getTime());
						Application.prefrence.Storetime(_converted_servertime);
						Calendar caledner = Calendar.getInstance();
						Application.prefrence.store_update_servertime(caledner.getTimeInMillis());
					}

				} else {
					// Failures are not reported to the user; the flag is only reset.
					exception = false;
				}
			}
		}
	}
}
