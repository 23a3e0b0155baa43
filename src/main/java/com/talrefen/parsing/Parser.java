/*
 * Sends HTTP POST requests and turns the response body into an org.json JSONObject, returning null
 * when the request or the parse fails. makeServiceCall and getJSONFromUrl build a fresh
 * DefaultHttpClient for each call. post_data uses the static client of this class and
 * session_post_data uses the static client of Parsing, so cookies held by those clients carry over
 * between calls. Each parsed result is also written to the static jsonObject, which all Parser
 * instances share.
 */
package com.talrefen.parsing;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
	/**
	 * One client for all Parser instances; post_data sends through it, so its connection pool and
	 * cookie store are reused across calls.
	 */
	public static DefaultHttpClient httpClient = new DefaultHttpClient();

	public static HttpPost httpPost;

	static InputStream is = null;
	static JSONObject jsonObject = null;
	static String json = "";
	JSONObject Jobj;
	HttpEntity httpEntity;
	HttpResponse httpResponse;
	HttpGet httpGet;
	JSONArray Jary;

	Context ctx;
	String Returnstring = "",response="";

	public JSONObject makeServiceCall(String url, List<NameValuePair> nameValuePairs)
	{
		// Cleared first so that a failed request or an empty body returns null rather than an
		// object left by an earlier call.
		jsonObject = null;
		
		try
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			if (nameValuePairs != null) 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity);
			Log.e("====Sync_contact=====","==Sync_contact=response========"+response);
			// An empty body is not parsed and yields null; a body that is not valid JSON throws
			// JSONException, is caught below, and also yields null.
			if(response.length()>0) 
			{
				jsonObject = new JSONObject(response);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return jsonObject;
	}

	
	
	/**
	 * Sends a POST with no body, then reads the reply line by line; any network, read or JSON
	 * failure returns null.
	 */
	public JSONObject getJSONFromUrl(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Making HTTP request
		try {
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		try {
			// Decodes the reply as ISO-8859-1 through an 8-character buffer. readLine drops line
			// ends, so each line is joined back with a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs whether or not the read succeeded, so this call's own client is always shut
			// down.
			httpClient.getConnectionManager().shutdown();
		}
		Log.e("==json====","===json==="+json);
		try {
			jsonObject = new JSONObject(json);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;

	}
	
	static HttpPost httppost;

	/**
	 * Returns null for an empty body or any failure. BasicResponseHandler throws for status codes
	 * of 300 and above, so those also end in null.
	 */
	public JSONObject post_data(String url, List<NameValuePair> nameValuePairs) {
		try {
			        httppost = new HttpPost(url);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					response = httpClient.execute(httppost, responseHandler);
					Log.d("Parser====","===Parser==response===="+response);
				if(response.length()>0) {
					 jsonObject = new JSONObject(response);                  
					    return jsonObject; 
					}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
		
	}
	
	 /**
	  * Sends through Parsing's static client, so cookies set by earlier Parsing requests go along.
	  * A failed request returns null. A body that fails to parse returns whatever the static
	  * jsonObject held from an earlier call.
	  */
	 public JSONObject session_post_data(String url, List<NameValuePair> nameValuePairs) {
			try {
				        httppost = new HttpPost(url);
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
								// Create a response handler
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
					response = Parsing.httpClient.execute(httppost, responseHandler);
					}
						catch (Exception e) {
							System.out.println("======Exception======="+e);
							return null; }
			        Log.d("Parser====","===Parser==response===="+response);
			        try {
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}                       
			    return jsonObject; 
			}
	
	 
	 
	
}
