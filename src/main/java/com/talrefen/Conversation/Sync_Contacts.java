/*
 * Watches the device contacts and, when they change, requests an account sync of the contacts
 * authority, allowing at most one request per two minutes. It then unregisters itself, so any
 * further sync request needs a fresh registration. readContacts turns every valid phone number on
 * the device into plain digits and keeps those the local database does not yet count.
 * fetch_contact_async and fetch_hiecontacts then send that list to the server and add or update
 * the returned users in the roster and local database. prune_stale_numbers runs last and clears
 * contact-added rows whose number is no longer on the device. The tasks share phone_book,
 * contactuilder, nameValuePairs and contact_list as instance fields.
 */
package com.talrefen.Conversation;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Adduser.Add_by;
import com.talrefen.Adduser.Add_user_info_pojo;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Sync_Contacts extends ContentObserver implements Delete_user_interface
{
	/**
	 * nameValuePairs is rebuilt in fetch_hiecontacts.onPreExecute and read by the same task's
	 * doInBackground.
	 */
	List<NameValuePair> nameValuePairs, delete_nameValuePairs;
	/**
	 * The handler decides which thread onChange is delivered on; the three lists start empty so
	 * the tasks can use them before any scan.
	 */
	public Sync_Contacts(Context ctx, Handler handler) {
		super(handler);
		contact_list = new ArrayList<Adduser_pojo>();
		phone_book = new ArrayList<String>();
		db_contact = new ArrayList<Contact_Pojo>();
		this.context = ctx;
	}
	
	Context context;
	/**
	 * VerifyNumber writes phNumberProto and isValid, and readContacts reads them right after each
	 * call for the same number.
	 */
	Phonenumber.PhoneNumber phNumberProto = null;
	PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
	boolean isValid = false, no_contact_found = false;
	/**
	 * Holds the comma-joined phone_book, sent to the server as the "phone" parameter.
	 */
	StringBuilder contactuilder = new StringBuilder(); 
	final String TAG = "Sync_Contacts";
	String contact_url = Config.config + Config.userdetails;
	List <Adduser_pojo> contact_list;
	List<String> phone_book;
	List<Contact_Pojo> db_contact;
	String User_delete = Config.config + Config.user_delete;	
	
    @Override
    public void onChange(boolean selfChange,Uri uri)
    {		
    	
		 super.onChange(selfChange, uri);	
		 Log.e("Sync_Contacts", "===onChange==uri=" + uri);		
		 Calendar cal = Calendar.getInstance();
		 long up_datetime = Application.prefrence.get_contact_update_time();
		 // Example: if the last stored time is 90,000 ms ago, diff_time is below 120,000 and
		 // nothing happens; at 120,000 ms or more a sync is requested.
		 long diff_time = cal.getTimeInMillis() - up_datetime;
		 // A stored time of zero counts as no earlier sync, so the request is made whatever the
		 // difference.
		 if(up_datetime == 0)
		 {
			 Bundle bundle = new Bundle();
			 // A manual sync runs even if automatic sync is off; not expedited keeps it in the
			 // normal queue.
			 bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			 bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
			 ContentResolver.requestSync(Utils.account, ContactsContract.AUTHORITY, bundle);
			 // The new time starts the two-minute window before the observer is removed.
			 Application.prefrence.Store_contact_update_time(cal.getTimeInMillis());
			 // After this, the observer gets no more change calls until it is registered again.
			 context.getContentResolver().unregisterContentObserver(this);
		 }
		 
		 else if(diff_time >= (2 * 60 * 1000))
		 {
			 Bundle bundle = new Bundle();
			 bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			 bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
			 ContentResolver.requestSync(Utils.account, ContactsContract.AUTHORITY, bundle);
			 Application.prefrence.Store_contact_update_time(cal.getTimeInMillis());
			 context.getContentResolver().unregisterContentObserver(this);
		 }	        
    }
    
    
    /**
     * Being asked this unregisters the observer as a side effect before it answers true.
     */
    @Override
    public boolean deliverSelfNotifications() {
    	context.getContentResolver().unregisterContentObserver(this);
    	
        return true;
    }
    
    /**
     * Also reached through the super call at the start of the two-argument onChange, so it only
     * logs.
     */
    @Override
    public void onChange(boolean selfChange)
    {
    	
		 Log.e(TAG, "===onChange=SELFs==");
    }
    
    /**
     * Runs on the worker thread of fetch_contact_async: one query for all contacts, then one phone
     * query per contact that has numbers.
     */
    public void readContacts() 
    {
    	try 
    	{
			ContentResolver cr = context.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);
			try
			{
			
			// With no contacts, phone_book is not cleared and only no_contact_found is set.
			if (cur.getCount() > 0) 
			{
				 // Cleared so a repeated scan does not add the same numbers twice.
				 phone_book.clear();	
				 
				 while (cur.moveToNext()) 
				 {
					 String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					 // has_phone_number is read as text and parsed; a value above zero means phone
					 // rows exist for this contact id.
					 if (Integer.parseInt(cur.getString(cur.getColumnIndex("has_phone_number")))> 0) 
					 {				
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null); 
						try
						{
						while (pCur.moveToNext()) 
						{
							 String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							 String phone_org = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							 
							 if (phone.length() > 0)
							 {
								 VerifyNumber(phone);								
								 if (isValid)
								 {				
									// Formatting in international style and then removing spaces
									// and the plus sign leaves the country code followed by the
									// number.
									phone = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
									phone = phone.replaceAll(" ", "");
									if (phone.toString().contains("+"))
									phone = phone.replace("+", "");																																																																				
									
								    String _getcontactname = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
								    
								    // The cursor's "cnt" column is read; only numbers with a count
								    // of zero go into phone_book.
								    Cursor cntcursor = Application.dbhelper.Count_user_indb(phone);
								    if (cntcursor.getCount() > 0)
								    {
								    	cntcursor.moveToFirst();
									    int cnt = cntcursor.getInt(cntcursor.getColumnIndex("cnt"));
									    
									    Log.e("Sync_Contacts", "===OnChange==cnt====" + cnt);
									    
									    if (cnt == 0)
									    {
									    	_getcontactname.toString().replaceAll("'", "&apos;");	
										    
									    	// Removes what formatting left, e.g. "+1 201-555-0123"
									    	// becomes "1201-555-0123" and then "12015550123".
									    	phone = phone.replaceAll("[\\D]", "");
									 
									    	Log.e(TAG,"==phone.trim()=="+phone.trim());
										    phone_book.add(phone.trim());
										 }									     	
								     }								    
								    cntcursor.close();
								  } 
							 } 													
						 }
						}
						finally
						{
							// The finally blocks close both cursors even when parsing a row
							// throws.
							pCur.close();
						}
					}
				}
			}
			else
			{
				no_contact_found = true;
			}
			}
			finally
			{
				cur.close();
			}
			
		} 
    	catch (Exception e) 
		{
			// Any exception ends the whole scan; numbers added before it stay in phone_book.
			Log.e(TAG,"==Exception==="+e);
		}
	}
	
	/**
	 * Numbers without a leading plus are read in the region from the stored country ID.
	 */
	public void VerifyNumber(String contactphone) 
	{
		try 
		{				
			Log.d("","======contactphone====="+contactphone+"=="+"==get_country_ID=="+Application.prefrence.get_country_ID());
			phNumberProto = phoneUtil.parse(contactphone,Application.prefrence.get_country_ID());
		}
		catch (NumberParseException e) 
		{
			Log.d("","======contactphone====="+contactphone);
			System.err.println("NumberParseException was thrown: " + e.toString());
			// an unparseable number must not reuse the previous contact's number
			phNumberProto = null;
		}							
		// isValid is false when parsing failed or the parsed number is not valid by
		// libphonenumber's rules.
		isValid = phNumberProto != null && phoneUtil.isValidNumber(phNumberProto);		
	}
    
	class fetch_contact_async extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			readContacts();
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Joins numbers with commas, e.g. ["12015550123","12015550124"] gives
			// "12015550123,12015550124"; existing builder content is kept and continued after a
			// comma.
			for (int i = 0; i < phone_book.size(); i++)
			{
				if (contactuilder.length() > 0)
					contactuilder.append(",");
				
					contactuilder.append(phone_book.get(i));
			}
			
			// Started from onPostExecute, so contactuilder is complete before the next task's
			// onPreExecute reads it.
			fetch_hiecontacts fetch_hie = new fetch_hiecontacts();
	    	AsyncTaskExecutor.executeConcurrently(fetch_hie, new Void[0]);
		}
	}
	
	class fetch_hiecontacts extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Set when the request fails or returns no users; onPostExecute then skips all database
		 * work.
		 */
		boolean exception = false;
		String add_by_user = "";
		ProgressDialog pdialog;
		@Override
		protected Void doInBackground(Void... params)
		{
			// Without a connection, no request is made, contact_list keeps its old contents, and
			// onPostExecute goes straight to pruning.
			if(Utils.NW_Connec)
			{
				ObjectMapper mapper = new ObjectMapper();
				// Fields the Adduser_pojo type does not declare are ignored instead of failing the
				// mapping.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				try
				{
					Parser parser = new Parser();
					
					JSONArray entryArray = parser.post_data(contact_url, nameValuePairs).getJSONArray("userdetails");
					
					Log.e(TAG,"==Sync_contact===contact_url==="+contact_url+"=Sync_contact==entryArray======"+entryArray+"===nameValuePairs==="+nameValuePairs);
					
					// A missing or empty "userdetails" array is treated the same as a failure.
					if (entryArray != null && entryArray.length() > 0)
					{
						contact_list = mapper.readValue(entryArray.toString(), new TypeReference<List<Adduser_pojo>>(){});
					}
					else
					{
						exception = true;
					}
				}
				catch (Exception e)
				{
					exception = true;
					Log.e(TAG,"IOException=="+e);
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Built on the UI thread before doInBackground posts it, from the builder filled by
			// fetch_contact_async.
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email",Application.prefrence.get_user_email()));
			nameValuePairs.add(new BasicNameValuePair("phone",contactuilder.toString()));
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			if(Utils.NW_Connec)
			{
				if (!exception)
				{
					// The status and contact flags of the first returned entry decide whether any
					// entry is processed.
					if (contact_list.get(0).getStatus() != null && contact_list.get(0).getStatus().equals("true"))
					{
						if (contact_list.get(0).getContact().equals("true"))
						{
							for (int i = 0; i < contact_list.size(); i++)
							{
								Log.e(TAG,"==contact_list.get(i).getPhone()=="+contact_list.get(i).getPhone()+"====get_phone==="+Application.prefrence.get_phone());
								// Entries with a null phone, or the user's own stored phone, are
								// skipped.
								if (contact_list.get(i).getPhone() != null && Application.prefrence.get_phone() != null && !contact_list.get(i).getPhone().equals(Application.prefrence.get_phone()))
								{
								Application.fetch_user_presence.add_user_inroster(contact_list.get(i).getEmail().replace("@", "$"));
									// No row or a count of zero inserts a new contact tagged as
									// added by contact; otherwise only the phone and tag are
									// updated.
									Add_user_info_pojo info_pojo = Application.dbhelper.Count_user_add_by(contact_list.get(i).getEmail()) ;
									if (info_pojo != null)
									{
										if (info_pojo.getCount() == 0)
										{
											Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(), contact_list.get(i).getEmail(), contact_list.get(i).getPhone(), "", contact_list.get(i).getUsername(),
													1, 1,contact_list.get(i).getProfile_image(), "", "", "","",0,0,Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
										}
										else
										{
											Application.insertdata.Update_Contacts_add_by_phone(contact_list.get(i).getEmail(),contact_list.get(i).getPhone(),Add_by.CONTACT.add_by_tag());
										}
									}
									else
									{
										Application.insertdata.insert_Contact_query(contact_list.get(i).getUser_id(), contact_list.get(i).getEmail(), contact_list.get(i).getPhone(), "",contact_list.get(i).getUsername(),
												1, 1,contact_list.get(i).getProfile_image(), "", "", "","",0,0,Add_by.CONTACT.add_by_tag(),contact_list.get(i).getThumb());
									}
								}
							}
						}
					}
				}
				else
				{
					exception = false;
				}
			}
			// Pruning runs after every attempt, including failed or offline ones.
			prune_stale_numbers();
		}		
	}	

	/**
	 * Runs on the UI thread when called from fetch_hiecontacts; reloads all local contacts before
	 * comparing them with the device.
	 */
	public void prune_stale_numbers()
	{		
		db_contact = new Fetch_contact(context).fetch_All_Contacts();
		delete_Number_from_localdb();
	}
	
	  public void delete_Number_from_localdb() 
	  {		  
		  for (int j = 0; j < db_contact.size(); j++) 
		  {
				Log.e("Sync_Contacts", "===db_contact.get(j).getPhone()===" + db_contact.get(j)
						.getPhone() + "===db_contact.get(j).getAdd_by()====="+ db_contact.get(j).getAdd_by());
				
				// Only rows tagged as added by contact are checked; rows added any other way are
				// left alone.
				if (db_contact.get(j).getAdd_by().equals(Add_by.CONTACT.add_by_tag()))
				{
					boolean exist_number = getContact_exist(context,db_contact.get(j).getPhone());
										
					if(!exist_number)
					{
						// Keeps the row but passes its email, an empty phone, the contact tag and
						// 2.
						Application.insertdata.Update_Contacts_remove_phone(db_contact.get(j).getEmail(),"", Add_by.CONTACT.add_by_tag(),2);
					}
				}
		  }
		}
	  
	/**
	 * Asks the contacts provider's phone lookup for the number; true when at least one row
	 * matches.
	 */
	public static boolean getContact_exist(Context context, String phoneNumber) 
	{
		final ContentResolver cr = context.getContentResolver();
		final Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri
						.encode(phoneNumber));
		final Cursor cursor = cr.query(uri, new String[] {
				ContactsContract.Data._ID, ContactsContract.PhoneLookup.NUMBER,
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		// A null cursor counts as not found.
		if (cursor != null) 
		{
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found;
		}
		return false;
	}

	@Override
	public void onProcessstart() 
	{
		
	}

	@Override
	public void onDeleteSuccessful(String email,String jid)
	{
		// Removes the local row by email; the jid argument is not used.
		Application.dbhelper.delete_Contact(email);
	}
	
	@Override
	public void onDeleteFailed()
	{
		
	}
}
