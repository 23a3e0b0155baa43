/*
 * Holds app-wide static state and helpers shared across screens: flags, paths, intent action names
 * and chat tags kept in public static fields, plus helpers for contacts, images, map URLs, layout
 * and time. The contact helpers query the Android contacts provider through a ContentResolver, and
 * getContact_exist also normalises the stored number with libphonenumber, using the user's country
 * from Application.prefrence. Some helpers read fields that callers must set first:
 * settitle_height scales by density. Others write shared fields on each call: get_MS overwrites
 * the static calender and getContact_exist overwrites phNumberProto.
 */
package com.talrefen.Utils;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.MessageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

	/**
	 * Overwritten by every get_MS call; getimgname and getDate use their own local Calendar
	 * instead.
	 */
	public static Calendar calender;
	public static int device_width;
	public static int device_height;
	public static boolean update_contacts = false;

	/**
	 * Display density multiplier that settitle_height uses to turn dp heights into pixels; it
	 * stays 0 until something assigns it, which gives a zero-height title.
	 */
	public static float density;

	public static boolean NW_Connec = true;// internet connection is available
											// or not//true==connected
	public static Account account;
	public static String pass_asyncdata = "com.chatapp.Adduser.DisplayserchUser";

	public static String sent = "sent",receive="receive";
	public static String curr_date="";
	public static String homeactivity="HomeActivity";

	public static String user_online = "TAG_ONLINE";
	public static boolean set_notification_screen;
	public static int ping_call = -1;
	public static int contact_screen_change = 0;
	public static int RESULT_CODE=10;//For local images
	public static String grp_img_path="";
	public static String storagepath="";
	public static String img_path="";
	public static Bitmap wallpaper_bitmap=null;
	public static int keyboard_height=0;
	public static String message_type_sticker=MessageType.STICKER.message_tag();
	public static String message_type_text=MessageType.TEXT.message_tag();
	
	public static String message_sticker_sent="sticker sent";
	public static String message_sticker_receive="sticker receive";
	
	public static String auto_reply="yes";
	
	public static String delivery_intent_action="delivery";
	public static String chat_intent_action="chat";
	public static String receipt_intent_action="receipt";
	public static String intent_action_flag="FLAG";
	public static String conv_intent_action_flag="CONV";
	
	public static String activity_reg="register";
	public static String activity_profile="profile";
	public static String activity_grp_profile="grp_profile";
	
	public static String profilepath="Hiee/Profile/";
	public static String wallpaperpath="Hiee/Wallpaper/";
	public static String device_Model="";
	public static String store_cam_path="";
	public static boolean broadcast_register=false;
	public final static String ACCOUNT_NAME = "Humming";
    /**
     * AccountsUpdateListener matches this type to decide whether the app's account still exists on
     * the device.
     */
    public final static String ACCOUNT_TYPE = "com.lorvorio";
    public final static String AUTHORITY    = "com.android.contacts";
    
    
    
	//email validation
			private static final String EMAIL_PATTERN = 
				"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				   + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			
	
	    /**
	     * Returns the current epoch milliseconds, so two calls within the same millisecond give
	     * the same value.
	     */
	    public long getimgname()
	    {
	    	 Calendar calender = Calendar.getInstance();
	    	 long time=calender.getTimeInMillis();
	    	 return time;
	    }
	
	
	
	  public static String getStore_cam_path() {
		return store_cam_path;
	}

	public static void setStore_cam_path(String store_cam_path) {
		Utils.store_cam_path = store_cam_path;
	}

	public boolean validate(final String hex) {
			
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(hex);
			return matcher.matches();
			 
		}
		
	
		/**
		 * Returns true only when the phonebook's first match for phoneNumber, once parsed and
		 * formatted, equals phoneNumber exactly; a null cursor, no rows, a null stored number, an
		 * invalid number, a mismatch or any exception all give false.
		 */
		public static boolean getContact_exist(Context context,String phoneNumber)
		{
			boolean contact_exist=false;
			Cursor cursor=null;
			try
			{
				ContentResolver cr = context.getContentResolver();
				Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				cursor= cr.query(uri, new String[]{PhoneLookup._ID,PhoneLookup.NUMBER,PhoneLookup.DISPLAY_NAME},null, null, null);
				
				if (cursor!=null) 
				{
					if(cursor.moveToFirst())
					{
						if (cursor.getCount()>0) 
						{
							if (cursor.getString(cursor.getColumnIndex(PhoneLookup.NUMBER))!=null) 
							{
								
								// The user's saved country is the default region, so a stored
								// number without a leading '+' is read as a national number of
								// that country.
								String userCountry = Application.prefrence.get_user_country_id();
								// Overwrites the shared static phNumberProto; a parse failure
								// lands in the catch below and yields false.
								phNumberProto =  phoneUtil.parse(cursor.getString(cursor.getColumnIndex(PhoneLookup.NUMBER)), userCountry);
								boolean isValid =phoneUtil.isValidNumber(phNumberProto);
							
							if(isValid)
							{
								String contact_no = phoneUtil.format(phNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
								phoneUtil.getCountryCodeForRegion(Application.prefrence.get_user_country_id());
								
								//Removing the starting plus sign and spaces between numbers
								contact_no=contact_no.replace("+", "").replaceAll(" ", "");
								// phoneNumber must already be in this digits-only form with
								// country code: an INTERNATIONAL string such as "+12 345 678"
								// becomes "12345678" once '+' and spaces are removed, and only
								// then is it compared.
								if (phoneNumber.equals(contact_no)) 
								{
									contact_exist= true;
									cursor.close();
								}
								else
								{
									cursor.close();
									contact_exist= false;
								}
							}
							else
							{
								cursor.close();
								contact_exist= false;
							}
								
							}
							else
							{
								cursor.close();
								contact_exist=false;
							}
						}
						else
						{
							cursor.close();
							contact_exist=false;
						}
					}
					else
					{
						cursor.close();
						contact_exist=false;
					}
					
				}
			}
			catch(Exception e)
			{
				AppLogger.e("==", "====contactname==Exception===="+e);
				// Closes the cursor only if the try block left it open before failing.
				if (cursor!=null && !cursor.isClosed())
				{
					cursor.close();
				}
				contact_exist=false;
			}
			return contact_exist;
		}

		/**
		 * Stores a fresh Calendar in the shared calender field and returns its epoch milliseconds.
		 */
		public static long get_MS() {
			 calender = Calendar.getInstance();
			long timemsec = calender.getTimeInMillis();
			return timemsec;
		}
		
		
		/**
		 * Returns the display name of the last row matching phoneNumber, looked up as an email when
		 * it contains "@". Returns "" when the number is null or empty or when nothing matches.
		 */
		public static String getContactName(Context ctx,String phoneNumber)
		{
			AppLogger.e("===phoneNumber===","===phoneNumber===="+phoneNumber);
			String contactName="";
			if (phoneNumber!=null && phoneNumber.length()>0) 
			{
				ContentResolver cr = ctx.getContentResolver();
				Uri uri = Uri.withAppendedPath(phoneNumber.contains("@") ? Email.CONTENT_FILTER_URI : PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
				Cursor cursor=cr.query(uri, new String [] {PhoneLookup.DISPLAY_NAME}, null, null, null);
				if (cursor!=null) 
				{
					if (cursor.getCount()>0) 
					{
						cursor.moveToFirst();
						// Entered only when getCount() is positive, so the first getString always
						// has a row to read.
						do 
						{
							contactName=cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
							
						} while (cursor.moveToNext());
					} 
				}
				if (cursor!=null && !cursor.isClosed()) 
				{
					cursor.close();
				}
			}
			
			return contactName;
		}
		
		

		public static String getGrp_jid() {
			return grp_jid;
		}



		public static void setGrp_jid(String grp_jid) {
			Utils.grp_jid = grp_jid;
		}



		public static boolean isSet_notification_screen() {
			return set_notification_screen;
		}

		public static void setSet_notification_screen(
				boolean set_notification_screen) {
			Utils.set_notification_screen = set_notification_screen;
		}

		/**
		 * Shared libphonenumber state used by getContact_exist; phNumberProto holds the last
		 * parsed number and is replaced on each call.
		 */
		static Phonenumber.PhoneNumber phNumberProto = null;
		static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		public static String to_userJid="";
		public static String grp_jid="";
		public static String getTo_userJid() {
			return to_userJid;
		}

		public static void setTo_userJid(String to_userJid) {
			Utils.to_userJid = to_userJid;
		}

		/**
		 * Sends an HTTP POST, not a GET, to src and decodes the response body as a bitmap; any
		 * exception is printed and null is returned, and null also comes back when the body does
		 * not decode as an image.
		 */
		public static Bitmap getBitmapFromURL(String src) {
		    Bitmap myBitmap =null;
			try
		    {
		    	DefaultHttpClient httpclient = new DefaultHttpClient();
			    HttpPost httpPost = new HttpPost(src);
			    HttpResponse response = httpclient.execute(httpPost);
			    final HttpEntity entity = response.getEntity();
		        InputStream input= entity.getContent();
		        myBitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        httpclient.getConnectionManager().shutdown();
		
		    } catch (Exception e) {
		       e.printStackTrace();
		    } 
			return myBitmap;
		}
		/**
		 * Builds a static map URL by appending query parameters directly after Config.mapurl: zoom
		 * 15, roadmap, one red marker labelled A at "lati,longitude", and the key.
		 */
		public static String GetMapUrl(String lati,String longitude,String key)
		{
			String Map_url="";
			// Application.is10Tab picks a 600x400 image; every other device gets 400x200.
			if (Application.is10Tab) 
			{
				Map_url=Config.mapurl+"zoom=15&size=600x400&maptype=roadmap&"+"markers=color:red|label:A|"+lati+","+longitude+"&"+
						 "sensor=true&key="+key;
			}
			else
			{
				Map_url=Config.mapurl+"zoom=15&size=400x200&maptype=roadmap&"+"markers=color:red|label:A|"+lati+","+longitude+"&"+
						 "sensor=true&key="+key;
			}
			 
			return Map_url;
		}
		
		/**
		 * Sets a MATCH_PARENT-wide height of 80, 65 or 57 dp for 10-inch tablets, 7-inch tablets
		 * and other devices, multiplied by density and truncated to int; with density 1.5 the
		 * phone height is 85 px (57 * 1.5 = 85.5). The view's parent must accept
		 * LinearLayout.LayoutParams.
		 */
		public static void settitle_height(View linearll)
		{
			// is10Tab is checked first, so a device flagged as both kinds of tablet gets 80 dp.
			if (Application.is10Tab) 
			{
				LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) (80 * density)));
				linearll.setLayoutParams(parms1);
			}
			else if (Application.is7Tab) 
			{
				LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) (65 * density)));
				linearll.setLayoutParams(parms1);
			}
			else
			{
				LinearLayout.LayoutParams parms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) (57 * density)));
				linearll.setLayoutParams(parms1);
			}
		}
		//get current date
		@SuppressLint("SimpleDateFormat")
		public static String getDate()
		{
			Calendar calender = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat;
			TimeZone timezone = calender.getTimeZone();
			// Formats in the device's default locale and time zone; HH gives a 24-hour hour while
			// aa still appends the locale's AM/PM marker.
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa", Locale.getDefault());
			simpleDateFormat.setTimeZone(timezone);
			String current_date_time = simpleDateFormat.format(calender.getTime());
			return current_date_time;
		}
		
		/**
		 * Decodes the file at user_img_path at full size (inSampleSize 1) in RGB_565, which uses
		 * two bytes per pixel instead of four; returns null for a null or empty path, a missing
		 * file, an IllegalArgumentException or an OutOfMemoryError.
		 */
		@SuppressWarnings("deprecation")
        public static Bitmap _getbitmap_frompath(String user_img_path){

			BitmapFactory.Options options;
			Bitmap bitmap=null;
			if (user_img_path!=null && user_img_path.length()!=0) 
			{
				File f=new File(user_img_path);
				// Asks the VM to collect garbage before the full-size decode to leave more heap
				// room; it is only a hint.
				System.gc();
				try {
				    	options = new BitmapFactory.Options();
				      options.inSampleSize =1;
				      options.inPreferredConfig = Bitmap.Config.RGB_565;
				      options.inJustDecodeBounds = false;
	
				      //---------Decode bitmap---------------------//

				      FileInputStream fis=null;
				      try {
					    fis=new FileInputStream(f);
					    bitmap= BitmapFactory.decodeStream(fis, null, options);
				        }catch(FileNotFoundException e) {
					    Log.e("TAG","FileNotFoundException."+e);
					    e.printStackTrace();
				        }finally {
					    if (fis!=null) {
						    try {
							    fis.close();
						    } catch (IOException e) {
							    Log.e("TAG","IOException."+e);
						    }
					    }
				        }
				      System.out.println("====bitmap===1===="+bitmap);
				      
				  }catch (IllegalArgumentException e) {
				      Log.e("TAG","Illegal argument exception."+e);
			    }
				catch (OutOfMemoryError e) {
					      Log.e("TAG","Out of memory error :("+e);
				} 
			}
			return bitmap;
		}

}
