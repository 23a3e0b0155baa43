/*
 * Lets the user change their password. The screen checks the old password against the one stored
 * in Application.prefrence and checks that both new-password fields match. A background task then
 * posts the email, old password and new password as a form through Parser.post_data. Jackson maps
 * the reply's changepassword array into Deafult_Pojo objects in POJO_list. When the first object's
 * status is "true", the new password is stored locally and the screen closes. onCreate sets up the
 * action bar, then the widgets, whose setup applies typefaces and then text sizes.
 */
package com.talrefen.setting;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Pojo.Deafult_Pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chanepassword extends AppCompatActivity {
	TextView text_title;
	List<NameValuePair> nameValuePairs;
	/**
	 * Endpoint URL, joined from two Config strings when the activity is constructed.
	 */
	String change_passwd = Config.config + Config.changepassword;
	final String TAG = "Chanepassword";
	/**
	 * Starts empty, so onPostExecute can test isEmpty even when the request never ran or failed
	 * before mapping.
	 */
	List<Deafult_Pojo>  POJO_list = new ArrayList<>();
	View title_bar;
	Button btn_changepass;
	EditText edt_oldpassword,edt_newpassword;
	EditText edt_re_newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		init_actionbar();
		init_widget();
	}

	void init_widget()
	{
		btn_changepass = (Button) findViewById(R.id.btn_changepass);
		edt_oldpassword = (EditText) findViewById(R.id.edt_oldpassword);
		edt_newpassword = (EditText) findViewById(R.id.edt_newpassword);
		edt_re_newpassword = (EditText) findViewById(R.id.edt_re_newpassword);
		text_title = (TextView) findViewById(R.id.txt_title);
		title_bar = findViewById(R.id.title_bar);
		Utils.settitle_height(title_bar);
		title_bar.setBackgroundResource(R.drawable.header);
		text_title.setText("Change Password");
		Typeface();
		
		btn_changepass.setOnClickListener(btn_clicklistner);
		
		
		
	}
	
	void init_actionbar() 
	{
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.chnge_passwd));
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}
		return true;
	}

	void Typeface()
	{
		text_title.setTypeface(Application.railway_reg);
		edt_oldpassword.setTypeface(Application.helvetica_reg);
		edt_newpassword.setTypeface(Application.helvetica_reg);
		edt_re_newpassword.setTypeface(Application.helvetica_reg);
		btn_changepass.setTypeface(Application.helvetica_reg);

		text_size();

	}
	void text_size() {

		// 10-inch tablets are checked before 7-inch ones, and both read sizes from resources.
		// Phones scale base sizes by Application.font_size in pixels; for example, a font_size of
		// 1.5 gives a 25.5px title and 30px fields.
		if (Application.is10Tab) 
		{
			text_title.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
			edt_oldpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_newpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_re_newpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			btn_changepass.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
		}
		else if (Application.is7Tab) 
		{
			text_title.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
			edt_oldpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_newpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			edt_re_newpassword.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
			btn_changepass.setTextSize(COMPLEX_UNIT_SP, getResources().getInteger(R.integer.signup_text_field_font_size));
		}
		else
		{
			text_title.setTextSize(COMPLEX_UNIT_PX, ((float) 17 * Application.font_size));
			edt_oldpassword.setTextSize(COMPLEX_UNIT_PX, ((float) 20 * Application.font_size));
			edt_newpassword.setTextSize(COMPLEX_UNIT_PX, ((float) 20 * Application.font_size));
			edt_re_newpassword.setTextSize(COMPLEX_UNIT_PX, ((float) 20 * Application.font_size));
			btn_changepass.setTextSize(COMPLEX_UNIT_PX, ((float) 20 * Application.font_size));
		}
		
}

	View.OnClickListener btn_clicklistner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			click_event(v);
			
		}
	};
	void click_event(View v)
	{
		switch (v.getId()) {
		case R.id.btn_changepass:
			
			// Compares with the locally stored password before any request is built, so a mismatch
			// never reaches the server.
			if(Application.prefrence.get_U_pass().equals(edt_oldpassword.getText().toString()))
			{
				// Two empty new-password fields are equal and pass this check.
				if(edt_newpassword.getText().toString().equals(edt_re_newpassword.getText().toString()))
				{
					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
					nameValuePairs.add(new BasicNameValuePair("old_passsword", edt_oldpassword.getText().toString()));
					// Sends the confirmation field, which equals the new-password field at this
					// point.
					nameValuePairs.add(new BasicNameValuePair("new_passsword", edt_re_newpassword.getText().toString()));
					// Each click creates a new task, so its exception flag starts out false.
					change_password_asynctask change_password = new change_password_asynctask();
					AsyncTaskExecutor.executeConcurrently(change_password, new Void[0]);
				}
				else
				{
					Application.showtoast.showmessage(getResources().getString(R.string.new_pass_validation));
				}
			}
			else
			{
				Application.showtoast.showmessage(getResources().getString(R.string.old_pass_validation));
			}
			break;
		default:
			break;
		}
		
	}
	
	class change_password_asynctask extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog pdialog;
		boolean exception = false;
		@Override
		protected Void doInBackground(Void... params) 
		{
			// With no network the request is skipped, and onPostExecute shows the network message
			// instead.
			if (Utils.NW_Connec) 
			{
				ObjectMapper mapper = new ObjectMapper();
				// Ignores extra fields in the server's objects instead of failing the mapping.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
				
				 Parser parser = new Parser();
				 try {
						JSONObject result = parser.post_data(change_passwd, nameValuePairs);
						// post_data returns null when the request fails
						if (result == null) {
							exception = true;
							return null;
						}
						// A reply without the changepassword array throws JSONException, which
						// sets the exception flag.
						JSONArray entryArray = result.getJSONArray("changepassword");
						
						POJO_list = mapper.readValue(entryArray.toString(),
								new TypeReference<List<Deafult_Pojo>>() {
								});
					Log.d("tag...",""+ POJO_list.size());
					
				} catch (JSONException e)
				{
					exception = true;
					Log.e(TAG,"JSONException=="+e);
					e.printStackTrace();
				}
				catch (JsonParseException e)
				{
					exception = true;
					Log.e(TAG,"JsonParseException=="+e);
					e.printStackTrace();
				}
				catch (JsonMappingException e) 
				{
					exception = true;
					Log.e(TAG,"JsonMappingException=="+e);
					e.printStackTrace();
				}
				catch (IOException e)
				{
					exception = true;
					Log.e(TAG,"IOException=="+e);
					e.printStackTrace();
				}

				   
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(Chanepassword.this);
			pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			pdialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog is closed before the activity may finish.
			pdialog.dismiss();
			if (Utils.NW_Connec) 
			{
				if(!exception && !POJO_list.isEmpty())
				{
					// The comparison is case-sensitive, so a status of "True" or a null status
					// leaves the stored password unchanged and only the message is shown.
					if (POJO_list.get(0).getStatus()!= null&& POJO_list.get(0).getStatus().equals("true")) 
					{
						Application.prefrence.store_U_pass(edt_re_newpassword.getText().toString());
						finish();
						
					}
					// The server's message is shown on both success and failure; on success it
					// appears after finish has been called.
					Application.showtoast.showmessage(POJO_list.get(0).getMessage());
				}
				else 
				{
					exception = false;
					Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));	
				}
				// POJO_list is replaced only on a successful mapping, so after a failed attempt it
				// can still hold entries from an earlier one.
				if (!POJO_list.isEmpty())
				{
					System.out.println("=====regisration_list.get(0).getMessage()======="+POJO_list.get(0).getMessage()+"========"+POJO_list.get(0).getStatus());	
				}

			}
			else
			{
				Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
			}
		}
		
	}
}
