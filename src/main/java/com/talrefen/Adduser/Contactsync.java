/*
 * Runs the contact-sync step: it reads the device phone book, keeps valid numbers not yet in the
 * local database, posts them with the user's email to the server, stores the matched users
 * locally, and then asks the server for the user's groups. Control moves from onCreate through
 * display_contact to fetch_contact_async, which scans the phone book, then to fetch_hiecontacts,
 * which matches numbers on the server, then to Fetch_user_group_from_server, whose callbacks open
 * SetUp_UserName and finish this activity. The stages pass data through instance fields
 * (phone_book, contactuilder, nameValuePairs, contact_list and the phNumberProto/isValid pair), so
 * each stage depends on the one before it having filled them. Progress is recorded through the
 * sync flags in Application.prefrence.
 */
package com.talrefen.Adduser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Contacts.Fetch_group_interface;
import com.talrefen.Contacts.Fetch_user_group_from_server;
import com.talrefen.Conversation.Contact_interface;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.Fetch_friend;
import com.talrefen.HieeService;
import com.talrefen.Network.Rechability;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.Time;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;
import com.talrefen.setting.SetUp_UserName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so the contact fetcher and the group fetcher can report back
 * here; several of these callbacks restart the phone-book scan.
 */
public class Contactsync extends Activity implements Contact_interface,Fetch_group_interface {
	
	

	int count;
	Fetch_contact fetch_contact;
	List<NameValuePair> nameValuePairs;
	List<NameValuePair> contact_nameValuePairs;
	Fetch_friend fetch_frnd;
	final String TAG="Contactsync";
	/**
	 * Written by VerifyNumber and read by readContacts straight afterwards; it is null when the
	 * last parse failed.
	 */
	Phonenumber.PhoneNumber phNumberProto = null; 
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	List<Contact_Pojo> user_list = new ArrayList<Contact_Pojo>();
	List<String> phone_book=new ArrayList<String>();
	StringBuilder contactuilder=new StringBuilder();
	/**
	 * Holds the result of the latest VerifyNumber call only, because each call overwrites it.
	 */
	boolean isValid=false;
	/**
	 * Set by readContacts when the contacts table is empty; fetch_contact_async resets it to false
	 * so that a later rerun starts clean.
	 */
	boolean no_contact_found=false;

	List<String> contact_phone = new ArrayList<String>();
	String contact_url=Config.config+Config.userdetails;
	String Contact_url=Config.config+Config.contactlist;
	String fetch_usergroup_url=Config.config+Config.user_group_detail;
	/**
	 * Each run creates a new task because an AsyncTask instance can execute only once, and
	 * AsyncTask.execute has to be called on the UI thread.
	 */
	private Runnable display_contact = new Runnable() {
	        public void run() {
	        		new fetch_contact_async().execute();
	        }
	    };

	    List<Adduser_pojo> contact_list = new ArrayList<Adduser_pojo>();;

	boolean rechability = false;
	Rechability reachability;
	/**
	 * Created before onCreate; fetch_hiecontacts uses it for its connectivity check.
	 */
	public Contactsync(){
		reachability = new Rechability(this); 
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_sync);
	    // Comes from the launching intent and is 0 when the extra is absent.
	    count=getIntent().getIntExtra("cnt", 0);
	    contact_nameValuePairs= new ArrayList<NameValuePair>();
	    display_contact_runonUiThread();
    }

		

	@Override
	public void onStart_Contactfetch(int call_cnt) {
		
	
	}



	@Override
	public void onSuccessfully_Contactfetched(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {
		
		display_contact_runonUiThread();
		            
	}

	public void onFailed_Contactfetched(){
		display_contact_runonUiThread();
	}
	
	
	



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	return super.onKeyDown(keyCode, event);
	}
	
	

	
	


	/**
	 * Callbacks that arrive on other threads can call this, because the task start is posted to
	 * the UI thread.
	 */
	public void display_contact_runonUiThread(){
		runOnUiThread(display_contact);
	}
	
	
	
	class fetch_contact_async extends AsyncTask<Void, Void, Void>{
		

		@Override
		protected Void doInBackground(Void... arg0) {
			readContacts();
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks contact sync as not done (0) before the scan; a later stage sets it to 1.
			Application.prefrence.store_contact_sync_success(0);
			// Clearing the list first stops numbers from an earlier run from being sent again.
			phone_book.clear();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!no_contact_found){
				
			
			
			// Joins the numbers with commas, so ["16502530000", "919876543210"] becomes
			// "16502530000,919876543210"; a comma is added only in front of entries after the
			// first.
			contactuilder.setLength(0);
			for(int i =0 ; i < phone_book.size() ; i++){
				
				

				if (contactuilder.length() > 0 ) {
					contactuilder.append(",");
				}
				contactuilder.append(phone_book.get(i));
			}
			
			fetch_hiecontacts fetch_hie = new fetch_hiecontacts();
			AsyncTaskExecutor.executeConcurrently(fetch_hie);
			
		}else{
			// With an empty phone book, contact sync is marked done (1) and the flow goes straight
			// to the group fetch with only the user's email.
			no_contact_found=false;
			Application.prefrence.store_con_fetch(true);
			Application.showtoast.showmessage("No contacts on your phonebook");
			Application.prefrence.store_contact_sync_success(1);
			nameValuePairs= new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("email" , Application.prefrence.get_user_email()));
			Fetch_user_group_from_server group_frm_sever= new Fetch_user_group_from_server(getApplicationContext(), Contactsync.this, fetch_usergroup_url, nameValuePairs, 0, null);
			AsyncTaskExecutor.executeConcurrently(group_frm_sever);
			Log.e("====onSuccessfully_Contactfetched===", "========onSuccessfully_Contactfetched======");
			
		}
	}
	
	}
	
	class fetch_hiecontacts extends AsyncTask<Void,Void,Void>{
		String add_by_user = "";
	    ProgressDialog pdialog;
	    String contact_name = "";
	    /**
	     * Set when the request or the JSON mapping fails; onPostExecute reads it and clears it.
	     */
	    boolean exception = false;
		@Override
		protected Void doInBackground(Void... params) {
			// The request is made only when Config.config is reachable; otherwise contact_list
			// keeps its earlier contents and exception stays false.
			rechability = reachability.isReachable(Contactsync.this , Config.config);
			 if (rechability) {
			ObjectMapper mapper = new ObjectMapper();
			// Ignoring unknown properties lets userdetails entries carry fields that Adduser_pojo
			// does not declare.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {
				Log.e(TAG,"===contactuilder===="+contactuilder.toString()+"====contact_url=="+contact_url+"==nameValuePairs===="+nameValuePairs);
				// A response without a userdetails array makes getJSONArray throw JSONException,
				// which takes the exception path.
				JSONObject obj = new Parser().post_data(contact_url, nameValuePairs);

				JSONArray entryArray = obj.getJSONArray("userdetails");
				Log.e(TAG,"===entryArray===="+entryArray);
				
				contact_list = mapper.readValue(entryArray.toString(),
						new TypeReference<List<Adduser_pojo>>(){});
				
				
			}catch (JSONException e) {
				exception = true;
				Log.e(TAG, "JSONException=="+e);
				e.printStackTrace();
			}
			catch (JsonParseException e) {
				exception = true;
				Log.e(TAG,"JsonParseException=="+e);
				e.printStackTrace();
			}catch (JsonMappingException e) {
				exception = true;
				Log.e(TAG,"JsonMappingException=="+e);
				e.printStackTrace();
			}catch (IOException e) {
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
			// Built on the UI thread before doInBackground reads it, so this request uses the
			// email and the phone list as they were at this point.
			nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("email" , Application.prefrence.get_user_email()));
			nameValuePairs.add(new BasicNameValuePair("phone" , contactuilder.toString()));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// There are three outcomes: with no network the network_problem message is shown;
			// after a failed request reg_exception is shown and the flag is cleared for the next
			// run; otherwise the response is applied.
			if(Utils.NW_Connec){
			if(!exception){
			// The first entry carries the overall status, contact and message fields; an empty
			// list or a null status skips the whole block, including the group fetch below.
			if(!contact_list.isEmpty() && (contact_list.get(0).getStatus()!=null)){
				if (contact_list.get(0).getStatus().equals("true")) {
					if(contact_list.get(0).getContact().equals("true")){
						
					for (int i = 0; i < contact_list.size(); i++) {
						// The user's own number is skipped, so the user is never stored as their
						// own contact.
						if(!contact_list.get(i).getPhone().equals(Application.prefrence.get_phone()))
						{
							Application.fetch_user_presence.add_user_inroster(contact_list.get(i).getEmail());
							// A null result or a count of 0 means the user is not stored yet, so a
							// new row is inserted using the device's name for that number; a
							// positive count only updates the existing row's phone and sets its
							// add_by tag to CONTACT.
							Add_user_info_pojo info_pojo =Application.dbhelper.Count_user_add_by(contact_list.get(i).getEmail());
							contact_name =Utils.getContactName(getApplicationContext(), contact_list.get(i).getPhone());
							if(info_pojo !=null){
							if(info_pojo.getCount() ==0){
								Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(),contact_list.get(i).getEmail(), contact_list.get(i).getPhone(), contact_name,contact_list.get(i).getUsername(),1,1,contact_list.get(i).getProfile_image(),"","","",contact_list.get(i).getDate(),
										0, 0,Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
								
							}
							else{
								Application.insertdata.Update_Contacts_add_by_phone(contact_list.get(i).getEmail(), contact_list.get(i).getPhone(),Add_by.CONTACT.add_by_tag());
							}
							}
							else{
								Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(),contact_list.get(i).getEmail(), contact_list.get(i).getPhone(), contact_name,contact_list.get(i).getUsername(),1,1,contact_list.get(i).getProfile_image(),"","","",contact_list.get(i).getDate(),
										0, 0,Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
								
							}
								
							
							
							
						}
					}
					 // Set only when both status and contact are "true", after all rows have been
					 // written.
					 Utils.update_contacts=true;
					 Application.prefrence.store_con_fetch(true);
						 if(contact_list.get(0).getMessage()!=null)
							 if(contact_list.get(0).getMessage().length()>0)
								 Application.showtoast.showmessage(contact_list.get(0).getMessage());
						
					}
					
				} 
			
				// Reached whenever the first entry has a non-null status, even one other than
				// "true", so the group fetch still runs after a rejected match.
				Application.prefrence.store_contact_sync_success(1);
				//////////////////////servere sync part//////////////////////////////
				nameValuePairs= new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email" , Application.prefrence.get_user_email()));
				Fetch_user_group_from_server group_frm_sever= new Fetch_user_group_from_server(getApplicationContext(), Contactsync.this, fetch_usergroup_url, nameValuePairs, 0, null);
				AsyncTaskExecutor.executeConcurrently(group_frm_sever);
				Log.e("====onSuccessfully_Contactfetched===", "========onSuccessfully_Contactfetched======");
				
				
			}
			
			}
			else {
				exception = false;
				Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
			}
		  }
		  else{
			  Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
		  }
		}
	}

	// Collects valid phone-book numbers whose users are not yet in the local database
	public void readContacts() {
		Cursor cur = null;
		try {
			ContentResolver cr = getContentResolver();
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);
			String _getcontactname="";
			// An empty table sets no_contact_found; any exception during the scan is only logged,
			// and phone_book keeps whatever was collected up to that point.
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts._ID));
					if (Integer
							.parseInt(cur
									.getString(cur
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Phone rows are fetched for each contact id; the finally block closes
						// pCur even if reading a row throws.
						Cursor pCur = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						try {
						while (pCur.moveToNext()) {
							String phone = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (phone.length() > 0) {
								// Must be read right after this call, since the next VerifyNumber
								// call overwrites phNumberProto and isValid.
								VerifyNumber(phone);
								if (isValid) {
									// Spaces and the plus sign are removed, so "+1 650-253-0000"
									// becomes the lookup key "1650-253-0000".
									String internationalFormat = phoneUtil.format(
											phNumberProto,
											PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
											.replaceAll(" ", "");
									if(internationalFormat.toString().contains("+")){
									    internationalFormat = internationalFormat.replace("+", "");
									}
									// Only numbers whose cnt is 0, meaning not stored yet, are
									// collected.
									Cursor cntcursor = Application.dbhelper.Count_user_indb(internationalFormat);
									if(cntcursor.getCount() >0){
										cntcursor.moveToFirst();
										int cnt = cntcursor.getInt(cntcursor.getColumnIndex("cnt"));
										if(cnt==0){
											_getcontactname = _getcontactname
													.toString().replaceAll("'",
															"&apos;");

											// Strips the remaining non-digits, so "1650-253-0000"
											// is stored as "16502530000".
											phone = internationalFormat.replaceAll("[\\D]", "");
											phone_book.add(phone.trim());
										}
										
									}
									cntcursor.close();
									
								}
							}
						}
						} finally {
							pCur.close();
						}
					}
				}
			} else {
				no_contact_found=true;
			}
		} catch (Exception e) {
			Log.e("Contactsync", "==Exception===" + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	public void VerifyNumber(String contactphone) {

		try {
			// The stored country id is the default region for numbers that have no country prefix;
			// "IN" is used when it is empty.
			if(Application.prefrence.get_country_ID().length() > 0){
				phNumberProto = phoneUtil.parse(contactphone, Application.prefrence.get_country_ID());	
			}else{
					phNumberProto = phoneUtil.parse(contactphone, "IN");
			}

		} catch (NumberParseException e) {
			Log.d("", "======contactphone=====" + contactphone);
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
			// A failed parse leaves this null, so isValid becomes false and readContacts skips the
			// number.
			phNumberProto = null;
		}

		isValid = phNumberProto != null && phoneUtil.isValidNumber(phNumberProto);
	}
	
	

	@Override
	public void on_group_start_fetching() {		
	}



	@Override
	public void on_group_successful_fetch(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {
		// Records group sync 1 and all-data sync 2, then opens SetUp_UserName in a cleared task
		// and finishes this activity.
		Application.prefrence.store_group_sync_success(1);
		Application.prefrence.store_alldata_sync_success(2);
		Intent i = new Intent(getApplicationContext(),SetUp_UserName.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}



	@Override
	public void on_group_fail_fetch() {
		// Records group sync 0 and all-data sync 1, and unlike the success path it also starts
		// HieeService and runs Time.Reg_asynctask after switching to SetUp_UserName.
		Application.prefrence.store_group_sync_success(0);
		Application.prefrence.store_alldata_sync_success(1);
		Intent i = new Intent(getApplicationContext(),SetUp_UserName.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
		
		Intent i1 = new Intent(getApplicationContext(),HieeService.class);
        getApplicationContext().startService(i1);
		Time time = new Time(getApplicationContext());
        Time.Reg_asynctask reg_async = time.new Reg_asynctask();
        AsyncTaskExecutor.executeConcurrently(reg_async);
	}
	
	@Override
	public void no_group_found(int call_cnt, List<Contact_Pojo> contact_pojo_list) {
		// Stores the same flags as success (1 and 2), but like the failure path it also starts
		// HieeService and Time.Reg_asynctask.
		Application.prefrence.store_group_sync_success(1);
		Application.prefrence.store_alldata_sync_success(2);
		Intent i = new Intent(getApplicationContext(),SetUp_UserName.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
		Intent i1 = new Intent(getApplicationContext(),HieeService.class);
        getApplicationContext().startService(i1);
		Time time = new Time(getApplicationContext());
        Time.Reg_asynctask reg_async = time.new Reg_asynctask();
        AsyncTaskExecutor.executeConcurrently(reg_async);
       
	}

	@Override
	public void no_user_found(int call_cnt,
			List<Contact_Pojo> contact_pojo_list) {
		
		// When the group fetcher reports no user, the whole phone-book scan and server match run
		// again.
		display_contact_runonUiThread();
	}

}
