/*
 * Screen for adding a friend by username or by email address, with a second button that shares an
 * invite text through another app. onCreateView inflates the layout, int_widget looks up and sizes
 * the views, and settypeface then sets their fonts; touching the background hides the keyboard. On
 * Add, onClick builds form parameters and runs an Add_friend_process_async task, passing it the
 * URL, the parameters and this fragment. The callbacks onload, onSuccessfullyAdded, onchnagescreen
 * and onGeterror share the pdialog field: onload creates and shows it, and each of the other three
 * dismisses it before showing a message or opening HomeActivity or DisplayserchUser.
 * fetch_Contacts1 separately loads stored contacts into the Contact_Hashmap singleton.
 */
package com.talrefen.Adduser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Pojo.Add_user_Hashmap;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Contact_Hashmap;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_adduser extends Fragment implements View.OnClickListener, Add_Friends_controll
{
	static final String TAG = "Fragment_adduser";

	private View rootView;

	Roster roster;

	private TextView txt_description;

	private EditText edt_usrname, edt_email;

	private Button btn_add, btn_invitebg;

	RelativeLayout add_user_relative;

	/**
	 * Set on each Add click and read again in onSuccessfullyAdded, which calls successfull_add on
	 * this same instance.
	 */
	Add_friend_process friend_process;

	/**
	 * Built once when the fragment is created, by joining the base address with the add-user path.
	 */
	String add_user_url = Config.config+ Config.add_user;

	JSONObject jsonobj;

	JSONArray entryArray;

	 
	/**
	 * Created anew by each onload call; the other callbacks dismiss whichever instance is stored
	 * here last.
	 */
	ProgressDialog pdialog;

	Contact_Pojo contact_pojo = Contact_Pojo.getInstance();

	List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();

	/**
	 * Each onchnagescreen call appends one map under the key "srchuser"; nothing in this class
	 * clears the list.
	 */
	List<LinkedHashMap<String, List<Adduser_pojo>>> user_list = new ArrayList<LinkedHashMap<String, List<Adduser_pojo>>>();

	/**
	 * Rebuilt by fetch_Contacts1 and then handed to the Contact_Hashmap singleton.
	 */
	List<LinkedHashMap<String, Contact_Pojo>> contact_user_list = new ArrayList<LinkedHashMap<String, Contact_Pojo>>();

	Contact_Hashmap contact_hashmap = Contact_Hashmap.getInstance();
 

	List<NameValuePair> nameValuePairs;

	InputMethodManager imm;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.addusers, container, false);
		
		int_widget();

		settypeface();
		// On ACTION_DOWN the keyboard is hidden and the event is consumed by returning true; any
		// other action returns false.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isProcessed = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imm.hideSoftInputFromWindow(edt_usrname.getWindowToken(),
							0);
					isProcessed = true;
				}
				return isProcessed;
			}
		});

		// Username and email are mutually exclusive: typing in one clears the other
		edt_usrname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checking the other field first stops a loop: clearing email fires email's
				// watcher with an empty text, so that watcher leaves the username alone.
				if (s.length() > 0 && edt_email.getText().toString().length() > 0) {
					edt_email.setText("");
				}
			}
		});

		edt_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() > 0 && edt_usrname.getText().toString().length() > 0) {
					edt_usrname.setText("");
				}
			}
		});

		return rootView;

	}

	/**
	 * Must run after int_widget, because it uses the views that method looks up and would meet
	 * null fields otherwise.
	 */
	public void settypeface() {
		edt_usrname.setTypeface(Application.helvetica_neue_thin);
		edt_email.setTypeface(Application.helvetica_neue_thin);

		txt_description.setTypeface(Application.railway_reg);
		btn_invitebg.setTypeface(Application.helvetica_neue_thin);
		btn_add.setTypeface(Application.helvetica_neue_thin);
	}

	/**
	 * Needs the fragment to be attached, since it reads getActivity and getResources; onCreateView
	 * calls it before the views are styled.
	 */
	public void int_widget() {

		txt_description = (TextView) rootView
				.findViewById(R.id.txt_addfriendtxt);
		edt_usrname = (EditText) rootView.findViewById(R.id.edt_username);
		edt_email = (EditText) rootView.findViewById(R.id.edt_emailid);
		btn_add = (Button) rootView.findViewById(R.id.btn_add);
		btn_invitebg = (Button) rootView.findViewById(R.id.btn_invitefrnds);
		
		add_user_relative = (RelativeLayout) rootView
				.findViewById(R.id.add_user_relative);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// is10Tab is tested before is7Tab, so if both flags are set the 10-inch branch is used.
		if (Application.is10Tab) {
			
			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			edt_usrname.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					(float) getResources().getInteger(
							R.integer.signup_text_field_font_size));
			edt_email.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					(float) getResources().getInteger(
							R.integer.signup_text_field_font_size));
			btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) getResources().getInteger(R.integer.sign_btn_font_size));
			btn_invitebg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.title_font));

		} else if (Application.is7Tab) {

			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_font));
			edt_usrname.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					(float) getResources().getInteger(
							R.integer.signup_text_field_font_size));

			edt_email.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					(float) getResources().getInteger(
							R.integer.signup_text_field_font_size));
			btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) getResources().getInteger(R.integer.sign_btn_font_size));

			btn_invitebg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.title_font));
		} else {

			// These sizes are raw pixels scaled by Application.font_size; with a factor of 1.5, 18.0f
			// becomes 27 px.
			txt_description.setTextSize(TypedValue.COMPLEX_UNIT_PX, (18.0f * Application.font_size));
			edt_usrname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (19.0f * Application.font_size));
			edt_email.setTextSize(TypedValue.COMPLEX_UNIT_PX, (19.0f * Application.font_size));
			btn_add.setTextSize(TypedValue.COMPLEX_UNIT_PX, (20.0f * Application.font_size));
			btn_invitebg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (19.0f * Application.font_size));
		} 
		// The visible-password variation together with the no-suggestions flag asks the keyboard
		// for no word suggestions, while the text stays shown.
		edt_usrname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edt_usrname.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Only the username field gets the "Done" label; the email field gets the Done action
		// without a custom label.
		edt_usrname.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
		edt_usrname.setSingleLine(true);
		edt_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edt_email.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edt_email.setSingleLine(true);
		btn_add.setOnClickListener(this);

		btn_invitebg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add:
			// The request is built and sent only when a field has text. The current user's email is always
			// sent, and username wins over email, adding add_by "user" or "email" to match.
			if (edt_usrname.getText().toString().length() > 0
					|| edt_email.getText().toString().length() > 0)
			{
				Log.d(TAG, "==get_user_email===" + Application.prefrence.get_user_email());
				// A new list is made on each click, so parameters from an earlier attempt do not
				// carry over.
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email",Application.prefrence.get_user_email()));
				if (edt_usrname.getText().toString().length() > 0) 
				{
					nameValuePairs.add(new BasicNameValuePair("username", edt_usrname.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("add_by", "user"));
				} 
				else if (edt_email.getText().toString().length() > 0) 
				{
					nameValuePairs.add(new BasicNameValuePair("to_email", edt_email.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("add_by", "email"));
				}

			friend_process = new Add_friend_process();
			// The task is an inner class, so it is created through the friend_process instance;
			// this fragment is passed in as the last argument.
			Add_friend_process.Add_friend_process_async frnd_process_async = friend_process.new Add_friend_process_async(getActivity(), add_user_url, nameValuePairs, this);
			AsyncTaskExecutor.executeConcurrently(frnd_process_async);
			}

			 break;
		case R.id.btn_invitefrnds:
			OpenWhatsapp();

			break;
		}
	}

	
	 /**
	  * Builds a plain-text ACTION_SEND with the invite string from resources. getPackageInfo
	  * throws NameNotFoundException when the package is absent, which jumps to the toast before
	  * any intent is started.
	  */
	 void OpenWhatsapp() {
		PackageManager pm = getActivity().getPackageManager();
		try {

			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			String text = getResources().getString(R.string.whatsapp_msg);
			//Check if package exists or not. If not then code 
			//in catch block will be called
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);

			// setPackage limits the send intent to that one package, and createChooser wraps it
			// with the title "Share with".
			waIntent.setPackage("com.whatsapp");
			waIntent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(waIntent, "Share with"));

		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(getActivity(), "WhatsApp not Installed",
					Toast.LENGTH_SHORT).show();
		}
	}
	 

	/**
	 * Returns a fresh fragment with no arguments bundle set.
	 */
	public static Fragment newInstance(Context context) {
    Fragment_adduser f = new Fragment_adduser();
    		
	   return f;
	}

	@Override
	public void onload() {

		// The message is set only while the fragment is attached, since getResources throws when
		// it is not; the dialog is shown either way.
		pdialog = new ProgressDialog(getActivity());
		if(isAdded())
		{
			pdialog.setMessage(getResources().getString(R.string.dialog_msg));	
		}
		pdialog.show();

	}

	@Override
	public void onSuccessfullyAdded(List<Adduser_pojo> add_user, String message) {
		// pdialog stays null until onload has run once, hence the check.
		if (pdialog != null) {
			pdialog.dismiss();
		}

		// Relies on friend_process having been set by the Add click that started this request.
		friend_process.successfull_add(add_user);
		  

		Application.showtoast.showmessage(message);

		Intent intent = new Intent(getActivity(), HomeActivity.class);
		
		// NEW_TASK with CLEAR_TASK ends the current task, so HomeActivity becomes the root and
		// Back does not return to this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		

	}

	@Override
	public void onchnagescreen(List<Adduser_pojo> add_user) {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		Add_user_Hashmap hashmap = Add_user_Hashmap.getInstance();
		LinkedHashMap<String, List<Adduser_pojo>> linked_contact_hashmap = new LinkedHashMap<String, List<Adduser_pojo>>();
		linked_contact_hashmap.put("srchuser", add_user);
		user_list.add(linked_contact_hashmap);
		hashmap.setList_pojo(add_user);
		Intent intent = new Intent(getActivity(), DisplayserchUser.class);
		startActivity(intent);
	 
	}

	@Override
	public void onGeterror(String message) {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		Application.showtoast.showmessage(message);

	}

	/**
	 * Reads every row of the stored contacts cursor into a Contact_Pojo. If the cursor is null or
	 * empty, the list and the singleton are left as they were; a non-null cursor is always closed
	 * at the end.
	 */
	public void fetch_Contacts1() {
	
		Cursor cursor = Application.dbhelper.fetchUsercontact();

		if (cursor != null && cursor.getCount() > 0) {
			contact_user_list.clear();
			// The count check above guarantees a first row, so a do-while can read it before
			// moveToNext is first called.
			cursor.moveToFirst();

			do {

				String User_id, email_id, contactname, phonenumber, username, is_hieeuser, is_contact, prof_pic_path;
				int mute, block;

				User_id = cursor.getString(cursor
						.getColumnIndex("user_id"));
				email_id = cursor.getString(cursor
						.getColumnIndex("email_id"));
				phonenumber = cursor.getString(cursor
						.getColumnIndex("phonenumber"));
				contactname = cursor.getString(cursor
						.getColumnIndex("contactname"));
				username = cursor.getString(cursor
						.getColumnIndex("username"));

				is_hieeuser = cursor.getString(cursor
						.getColumnIndex("is_hieeuser"));
				is_contact = cursor.getString(cursor
						.getColumnIndex("is_contact"));
				prof_pic_path = cursor.getString(cursor
						.getColumnIndex("prof_pic_path"));
				block = cursor.getInt(cursor
						.getColumnIndex("block"));
				mute = cursor.getInt(cursor
						.getColumnIndex("mute"));

				Log.d(TAG, "==User_id==" + User_id +"===email_id===" + email_id+ "==phonenumber=="+ phonenumber
						+ "==contactname=" + contactname + "===username==="+ username + "=is_hieeuser=="+ is_hieeuser 
						+"=is_contact==" + is_contact + "==block==" + block
						+"==mute==" + mute);
				 
				boolean presence_avail = Application.fetch_user_presence
						.isOnline(email_id.replace("@", "$"));

				Log.d("Chat", "======presence_avail========" + presence_avail);
				if (presence_avail) {
					Log.d("Chat", "======presence_avail========"
							+ presence_avail);
				 
				} else {
					Log.d("Chat", "======presence_avail========"
							+ presence_avail);
			 
				}

				// Each row adds a fresh Contact_Pojo, holding the row values read above, under the key
				// "contact".
				contact_pojo = new Contact_Pojo();
				contact_pojo.setUser_id(User_id);
				contact_pojo.setEmail(email_id);
				contact_pojo.setPhone(phonenumber);
				contact_pojo.setPhone_bookname(contactname);
				contact_pojo.setUsername(username);
				contact_pojo.setIs_hieeuser(is_hieeuser);
				contact_pojo.setIs_contact(is_contact);
				contact_pojo.setImage_path(prof_pic_path);
				contact_pojo.setBlock(block);
				contact_pojo.setMute(mute);
				contact_pojo.setUser_online(presence_avail);
				 
				LinkedHashMap<String, Contact_Pojo> linked_contact_hashmap = new LinkedHashMap<String, Contact_Pojo>();
				linked_contact_hashmap.put("contact", contact_pojo);
				contact_user_list.add(linked_contact_hashmap);
				 

			} while (cursor.moveToNext());

			// contact_user_list is cleared before the rows are read, so the singleton gets only
			// the rows of this call.
			contact_hashmap.setContact_hashmap(contact_user_list);
			Log.e(TAG,"=hashmap.getList_pojo().size()==" + contact_hashmap.getContact_hashmap().size());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	 
}
