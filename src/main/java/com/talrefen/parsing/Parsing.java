/*
 * Sends HTTP POST requests through one static DefaultHttpClient and returns the raw response text,
 * and pulls a named JSONArray out of such text. A caller first gets a string from getclient,
 * post_data or doRegistration, then passes it to the helper for the expected key. The client is
 * shared by all instances and by Parser.session_post_data, so its cookie store carries across
 * them. The result fields Returnstring, response, Jobj and Jary belong to each instance and are
 * reused from one call to the next.
 */
package com.talrefen.parsing;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parsing {
	Context ctx;
	String Returnstring = "",response="";
	JSONObject Jobj;
	JSONArray Jary;
	public static HttpPost httpPost;
	HttpEntity httpEntity;
	HttpResponse httpResponse;
	public static DefaultHttpClient httpClient = new DefaultHttpClient();
	HttpGet httpGet;

	public Parsing(Context context) {
		this.ctx = context;
	}

	public String getclient(String url)
	{
		// Reset so that a failed request returns an empty string rather than an earlier body.
		Returnstring = "";
		try 
		{
		// A POST with no form entity attached.
		httpPost = new HttpPost(url);
		Log.e("====parsing====","=url==="+url+"===httpPost==="+httpPost);
		httpResponse = httpClient.execute(httpPost);
		httpEntity = httpResponse.getEntity();
		Returnstring = EntityUtils.toString(httpEntity);
		
		} catch (ClientProtocolException e1) 
		{
			System.out.println("======ClientProtocolException=========" + e1);
			e1.printStackTrace();
		} catch (IOException e1) 
		{
			System.out.println("======IOException=========" + e1);
			e1.printStackTrace();
		} catch (ParseException e1) 
		{

			System.out.println("======ParseException=========" + e1);

			e1.printStackTrace();
		}
		return Returnstring;
	}


	public JSONArray Registration(String Str) {
		// Reset so that a failed parse returns null. For example, {"registration":[...]} yields
		// that array, while {"other":1} makes getJSONArray throw and so yields null.
		Jary = null;
		
		try {
			Jobj = new JSONObject(Str);
			Jary = Jobj.getJSONArray("registration");

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
		return Jary;
	}

	/**
	 * response is not reset here, so on failure this returns the last string this instance held,
	 * or "" if there was none. BasicResponseHandler throws HttpResponseException, a subclass of
	 * IOException, for statuses of 300 and above.
	 */
	public String getclient(String url, List<NameValuePair> nameValuePairs)
	{
		try {

			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					response = httpClient.execute(httppost, responseHandler);

				} catch (ClientProtocolException e1) {
					System.out.println("======ClientProtocolException=========" + e1);

					e1.printStackTrace();
				} catch (IOException e1) {
					System.out.println("======IOException=========" + e1);

					e1.printStackTrace();
				} catch (ParseException e1) {

					System.out.println("======ParseException=========" + e1);

					e1.printStackTrace();
				}
        return response;               
	}


	 /**
	  * Works like the two-argument getclient but catches every exception type. On failure it also
	  * returns the previous response string.
	  */
	 public String post_data(String url, List<NameValuePair> nameValuePairs) {

	        try {
	        
	            // Create a Post Header
	            HttpPost httppost = new HttpPost(url);
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            // Create a response handler
	            ResponseHandler<String> responseHandler = new BasicResponseHandler();
	            response = httpClient.execute(httppost, responseHandler);
	            
	        }  
	        catch (Exception e) 
			{
				System.out.println("======Exception======="+e);
			}
	               
	          return response;
	    }
	 /**
	  * Posts the four fields as UTF-8 text parts of a multipart body and returns the response
	  * body, or an empty string after any caught failure.
	  */
	 public String doRegistration(String registrationURL, String emai, String pass, String name, String phone) {
		 Log.e("value","emai : "+emai+"\nname : "+name+"\nphone : "+phone);							
		 Returnstring = "";
		 try {
				httpPost = new HttpPost(registrationURL);
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("email",new StringBody(emai, Charset.forName("UTF-8")));
					reqEntity.addPart("password",new StringBody(pass, Charset.forName("UTF-8")));
					reqEntity.addPart("name",new StringBody(name, Charset.forName("UTF-8")));
					reqEntity.addPart("phone",new StringBody(phone, Charset.forName("UTF-8")));
				
				httpPost.setEntity(reqEntity);
				httpResponse = httpClient.execute(httpPost);
				httpEntity = httpResponse.getEntity();
				Returnstring = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e1) 
		{
			System.out.println("======ClientProtocolException=========" + e1);
			e1.printStackTrace();
		} catch (IOException e1) 
		{
			System.out.println("======IOException=========" + e1);
			e1.printStackTrace();
		} catch (ParseException e1) 
		{

			System.out.println("======ParseException=========" + e1);

			e1.printStackTrace();
		}
		return Returnstring;
	}
	 

	/**
	 * Unlike Registration, Jary is not cleared first. A failed parse therefore returns the array
	 * from this instance's last successful parse, or null if there was none.
	 */
	public JSONArray RegistrationJson(String str) {
		
		try {
			Jobj = new JSONObject(str);
			Jary = Jobj.getJSONArray("registration");

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
		return Jary;
	}
	/**
	 * Same pattern as RegistrationJson for the devicetoken_register key, including the return of
	 * an earlier array on failure.
	 */
	public JSONArray Devicetoken_register(String str) {
		
		try {
			Jobj = new JSONObject(str);
			Jary = Jobj.getJSONArray("devicetoken_register");

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
		return Jary;
	}
	
/**
 * Same pattern for the delete_devicetoken key; on failure the earlier Jary is returned.
 */
public JSONArray Delete_devicetoken(String str) {
		
		try {
			Jobj = new JSONObject(str);
			Jary = Jobj.getJSONArray("delete_devicetoken");

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
		return Jary;
	}
	/**
	 * Same pattern for the registereduser key; on failure the earlier Jary is returned.
	 */
	public JSONArray RegistereduserJson(String str) {
		
		try {
			Jobj = new JSONObject(str);
			Jary = Jobj.getJSONArray("registereduser");

		}

		catch (JSONException e) {

			e.printStackTrace();
		}
		return Jary;
	}

	
}
