/*
 * Shows a screen where the user enters an email address to ask for a password reset. On submit the
 * address must be non-empty and pass Utils.validate. It is then posted as the single "email"
 * parameter by a background task that shows a progress dialog, reads the "forgotpass" array of the
 * reply into Deafult_Pojo objects and stores them in FOR_POJO_list. Back on the UI thread the
 * first entry's status decides the outcome: "true" shows its message and closes the screen,
 * anything else shows the message and stays. When Utils.NW_Connec is false only a network-problem
 * toast appears.
 */
package com.talrefen.Registration;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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

public class ForgotPassword extends ActionBarActivity implements View.OnClickListener {

	TextView                       txt_demotext, txt_title1 ;
	Button                         btn_submit ;
	EditText                       edit_forgotpass_mail;
	ForgotPassword_Async           forgotPassword_Async;
	/**
	 * Request parameters, rebuilt on every valid submit and read by the background task.
	 */
	List<NameValuePair>            nameValuePairs;
	static final String            TAG         = "ForgotPassword";
	/**
	 * Starts empty and is replaced by the parsed reply; onPostExecute reads only its first entry.
	 */
	List<Deafult_Pojo>             FOR_POJO_list=    new ArrayList<Deafult_Pojo>();
	String                         forgotpassURL = Config.config + Config.forgotpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_screen);
		getSupportActionBar().hide();
		// The views must be looked up first, because the size and typeface steps that follow call
		// methods on them.
		InitViews();
		InitViewTextSize();
		InitViewTextTypeFace();
		InitTextColor();
		InitObjects() ;
		// Only the submit button is registered with this listener here.
		btn_submit.setOnClickListener(this);
	}

	public void InitViews() {

		edit_forgotpass_mail = (EditText)findViewById(R.id.edit_forgotpass_mail);
		btn_submit           = (Button)findViewById(R.id.btn_submit);
		txt_demotext         = (TextView)findViewById(R.id.txt_demotext);


	}

	/**
	 * Picks text sizes by device class. 10-inch tablets use sp units, which follow the user's font
	 * scale; 7-inch tablets read the same integer resources as raw pixels; other devices multiply
	 * fixed bases by Application.font_size, e.g. font_size 1.5 gives a 31.5 px title and a 30 px
	 * field and button.
	 */
	public void InitViewTextSize() {

		if (Application.is10Tab) {

			txt_demotext.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					24f);

			edit_forgotpass_mail
					.setTextSize(
							TypedValue.COMPLEX_UNIT_SP,
							getResources()
									.getInteger(
											R.integer.signup_text_field_font_size));
			btn_submit.setTextSize(
					TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(
							R.integer.sign_btn_font_size));
		} else if (Application.is7Tab) {

			txt_demotext.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.signup_title_font_size));

			edit_forgotpass_mail
					.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getResources()
									.getInteger(
											R.integer.signup_text_field_font_size));
			btn_submit.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getInteger(
							R.integer.sign_btn_font_size));
		} else {


			txt_demotext.setTextSize(TypedValue.COMPLEX_UNIT_PX,(21f*Application.font_size));

			edit_forgotpass_mail.setTextSize(TypedValue.COMPLEX_UNIT_PX,(20f*Application.font_size));
			btn_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,(20f*Application.font_size));
		}


	}

	public void InitViewTextTypeFace() {

		edit_forgotpass_mail.setTypeface(Application.helvetica_reg);
		btn_submit.setTypeface(Application.helvetica_reg);
	}

	public void InitTextColor() {

	}

	public void InitObjects() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// An empty field gets an inline error and no request is sent.
			if(edit_forgotpass_mail.getText().toString().length() == 0){
				edit_forgotpass_mail.setError("Email required");
				break;
			}
			else{
				Utils utils= new Utils();
				boolean Email_valid= utils.validate(edit_forgotpass_mail.getText().toString());
				if(Email_valid){
					nameValuePairs         = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("email", edit_forgotpass_mail.getText().toString()));
					// A new task is made on each submit because an AsyncTask instance can be
					// executed only once.
					forgotPassword_Async   = new ForgotPassword_Async();
					AsyncTaskExecutor.executeConcurrently(forgotPassword_Async, new Void[0]);
				}else{
					// A non-empty address that fails Utils.validate only shows a toast.
					Application.showtoast.showmessage(getResources().getString(R.string.email_verify));
				}

			}

			break;

		default:
			break;
		}
	}

	public class ForgotPassword_Async extends AsyncTask<Void, Void, Void>
	{

		/**
		 * Set by any caught JSON, mapping or I/O error in doInBackground; onPostExecute then shows
		 * no message.
		 */
		boolean exception = false;
		ProgressDialog pdialog;


		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
			// Created on the UI thread before the request starts, and dismissed first thing in
			// onPostExecute.
			pdialog = new ProgressDialog(ForgotPassword.this);

			pdialog.setMessage(getResources().getString(R.string.dialog_msg));
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{

			// No request is made when Utils.NW_Connec is false; onPostExecute checks the same flag
			// to decide on the network message.
			if (Utils.NW_Connec ) {
				ObjectMapper                  mapper = new ObjectMapper();
				// Fields in the reply that Deafult_Pojo lacks are ignored rather than failing the
				// mapping.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				try {

					Log.v("forgotpassURL", ""+forgotpassURL);

					Parser               parser          = new Parser();
					// A JSONException while reading the "forgotpass" array is caught below and
					// sets exception.
					JSONArray            entryArray	     = parser.post_data(forgotpassURL, nameValuePairs).
							getJSONArray("forgotpass");

					if(entryArray != null)
						FOR_POJO_list = mapper.readValue(entryArray.toString(),
								new TypeReference<List<Deafult_Pojo>>() {});
					Log.d("tag...",""+FOR_POJO_list.size());
				}catch (JSONException e) {
					exception =true;
					Log.e(TAG, "JSONException==" + e);
					e.printStackTrace();

				}
				catch (JsonParseException e)
				{
					exception =true;
					Log.e(TAG, "JsonParseException==" + e);
					e.printStackTrace();

				}
				catch (JsonMappingException e)
				{
					exception =true;
					Log.e(TAG, "JsonMappingException==" + e);
					e.printStackTrace();
				}
				catch (IOException e)
				{
					exception =true;
					Log.e(TAG, "IOException==" + e);
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			pdialog.dismiss() ;
			if (Utils.NW_Connec) {
				if (!exception) {

					// An empty list or a missing status shows nothing and leaves the screen open.
					if(!FOR_POJO_list.isEmpty() && FOR_POJO_list.get(0).getStatus() != null){

						// Only the exact, case-sensitive string "true" counts as success; the
						// server's message is shown either way.
						if(FOR_POJO_list.get(0).getStatus().equals("true")){

							Application.showtoast.showmessage(FOR_POJO_list.get(0).getMessage());
							finish();
						}else{
							Application.showtoast.showmessage(FOR_POJO_list.get(0).getMessage());
						}

					}

				}else{
					// On error no message is shown and the flag is cleared.
					exception      =   false;
				}
			}
			else{
				Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
			}

		}
	}

}
