/*
 * Shows the signed-in user's contacts in a list, opens a chat on tap, deletes a contact on long
 * press, and re-syncs the phone book from the refresh menu item. onCreate builds the action bar
 * and list, loads the rows through Fetch_contact, and starts the Contact_Vcard service. Deletion
 * goes through a confirmation dialog that runs DeleteUser_async with this activity as its
 * listener; onDeleteSuccessful then cleans the database and both in-memory lists. Refresh runs
 * Refresh_Contact with this activity as its ImpProcess_Interface listener, and the Imp_ callbacks
 * drive the action-bar progress bar and the StaticData.Sync_contac flag. Roster presence events
 * reload the rows through ref_contact_list.
 */
package com.talrefen.Contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvorio.widget.StaticData;
import com.talrefen.Adduser.Add_by;
import com.talrefen.Application;
import com.talrefen.Chat.Chat;
import com.talrefen.Config;
import com.talrefen.Conversation.Contact_Vcard;
import com.talrefen.Conversation.Contact_adapter;
import com.talrefen.Conversation.DeleteUser;
import com.talrefen.Conversation.Delete_user_interface;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.ImpProcess_Interface;
import com.talrefen.Registration.User_signup_pojo;
import com.talrefen.Roster_interface;
import com.talrefen.Utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Humming_Contacts extends AppCompatActivity implements Roster_interface, Delete_user_interface,
		ImpProcess_Interface {
	ListView list_contacts;
	Fetch_contact fetch_contact;
	/**
	 * user_list holds the rows the adapter shows, and copy_user_list is a second copy that is
	 * cleared and refilled from user_list after every full load and every delete. Only
	 * copy_user_list is created here; user_list is first created in init_Obj.
	 */
	List<Contact_Pojo> user_list, copy_user_list = new ArrayList<Contact_Pojo>();
	Contact_adapter contact_adapter;
	TextView txt_title;
	View Contact_view;
	final String TAG = "Humming_Contacts";
	ProgressDialog delete_pdialog;
	List<NameValuePair> delete_nameValuePairs;
	/**
	 * Set to 1 only by the refresh menu item. The Imp_ callbacks touch the progress bar only while
	 * it is 1, and only a successful sync sets it back to 0.
	 */
	int call_ref = 0;
	Account newAccount;
	ProgressBar Progrssbar;
	/**
	 * Delete endpoint, made by appending Config.user_delete to Config.config and passed to every
	 * DeleteUser_async.
	 */
	String User_delete = new StringBuilder(Config.config)
			.append(Config.user_delete).toString();

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// roster_observer is a static that can be null, so it is checked first; Send_presence
		// below is called in every case.
		if(HieeService.roster_observer!=null){
			HieeService.roster_observer.send_presnece(this);
		}

	HieeService.Send_presence(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.humming_contacts);
		init_actionbar();
		init_widget();
		// Must run before contact_runonUi, because fetch_contact_list reads fetch_contact and
		// user_list, and list_contacts must already be set by init_widget.
		init_Obj();
		contact_runonUi();
		Intent msgIntent = new Intent(getApplicationContext(), Contact_Vcard.class);
		getApplicationContext().startService(msgIntent);
		list_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			HieeService.grp_conversation_remove();
			Intent intent = new Intent(getApplicationContext(), Chat.class);
			Bundle bundle = new Bundle();
			AppLogger.e(TAG,"===user_list.get(position).getUsername()====="+user_list.get(position).getUsername()+"==user_list.size()======"+user_list.size());
			// Rows added from the phone book use the phone-book name as the chat title; all other
			// rows use the username. The chat always opens with an unread count of "0".
			if(user_list.get(position).getAdd_by().equals(Add_by.CONTACT.add_by_tag()))
				bundle.putString("name", user_list.get(position).getPhone_bookname());
			else
			bundle.putString("name", user_list.get(position).getUsername());
			bundle.putString("img", user_list.get(position).getThumb());
			bundle.putString("l_img", user_list.get(position).getProfile_image());
			bundle.putString("thumb", user_list.get(position).getThumb_image_path());
			bundle.putString("img_path", user_list.get(position).getImage_path());
			bundle.putString("email", user_list.get(position).getEmail());
			AppLogger.e(TAG,"==user_list.get(position).getThumb()===="+user_list.get(position).getThumb()+"=getThumb_image_path==="+user_list.get(position).getThumb_image_path());
			bundle.putString("unread", "0");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	});
}

	AdapterView.OnItemLongClickListener item_long_click = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View parent,
				int position, long id) {
			// phone-book contacts cannot be deleted from here
			if (!user_list.get(position).getAdd_by()
					.equals(Add_by.CONTACT.add_by_tag()))
				DeletesDialog(user_list.get(position).getUsername(),
						getResources().getString(R.string.dele_contact_text),
						user_list.get(position).getEmail().replace("@", "$"),
						user_list.get(position).getEmail(), "");
			else
				Alert_phone();
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.contact_menu, menu);
		return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.ic_refresh:
			// Set before the task starts, so that Imp_Startexecute, which Refresh_Contact calls
			// from onPreExecute, already sees 1 and shows the progress bar.
			call_ref = 1;
			AccountManager accmg = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
			Account[] accounts = accmg.getAccounts();
			// If several accounts have type "com.lorvorio", the last one wins. If none does,
			// newAccount keeps its earlier value, which may be null. Refresh_Contact only stores
			// it.
			for (Account account : accounts) {
				AppLogger.e(TAG, "===account====" + account.type);
				 if(account.type.equals("com.lorvorio")){
					 newAccount = account;
				 }
			}

			// This activity is passed both as the Context and as the listener for the sync
			// results.
			new Refresh_Contact(this, this, newAccount).execute();
			break;
		}
		return true;
	}

	public void Alert_phone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Humming_Contacts.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(getResources()
				.getString(R.string.dele_contact_dialog));
		builder.setMessage(getResources().getString(R.string.phone_contact_text));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Yes sends the current user's email and the target email to User_delete through
	 * DeleteUser_async, with this activity as its listener. No only closes the dialog.
	 */
	public void DeletesDialog(String username, String message,
			final String userjid, final String emailid,final String grp_jid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				Humming_Contacts.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
		builder.setTitle(getResources()
				.getString(R.string.dele_contact_dialog));
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// A new list is built on each confirmation, so pairs from an earlier
						// delete are never sent again.
						delete_nameValuePairs = new ArrayList<NameValuePair>();
						delete_nameValuePairs.add(new BasicNameValuePair(
								"email", Application.prefrence.get_user_email()));
						delete_nameValuePairs.add(new BasicNameValuePair(
								"to_useremail", emailid));
						DeleteUser delete_user = new DeleteUser();
						DeleteUser.DeleteUser_async delete_user_async = delete_user.new DeleteUser_async(
								getApplicationContext(), Humming_Contacts.this,
								User_delete, delete_nameValuePairs, emailid,
								userjid);
						delete_user_async.execute();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Replaces the default action-bar title with contact_custom_view. That view holds the title
	 * text and progressBar1, which the refresh callbacks show and hide.
	 */
	void init_actionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.title_clr));
		Contact_view = LayoutInflater.from(this).inflate(
				R.layout.contact_custom_view, null);
		getSupportActionBar().setCustomView(Contact_view,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		txt_title = (TextView) Contact_view.findViewById(R.id.txt_title);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		txt_title.setTextColor(getResources().getColor(R.color.white));

		Progrssbar = (ProgressBar) Contact_view
				.findViewById(R.id.progressBar1);

		txt_title.setText(getResources().getString(R.string.contact_tile));
	}

	void init_widget() {
		list_contacts = (ListView) findViewById(R.id.list_contacts);
		list_contacts.setOnItemLongClickListener(item_long_click);
	}

	void init_Obj() {
		fetch_contact = new Fetch_contact(getApplicationContext());
		user_list = new ArrayList<Contact_Pojo>();
	}

	void contact_runonUi() {
		// Activity.runOnUiThread runs the action at once when called on the UI thread, so from
		// onCreate the list is filled before onCreate returns.
		runOnUiThread(fetch_contact_list);
	}

	@Override
	public void onProcessstart() {
		delete_pdialog = new ProgressDialog(this);
		delete_pdialog.setMessage(getResources().getString(R.string.dialog_msg));
		delete_pdialog.show();
	}

	@Override
	public void onDeleteSuccessful(String email,String jid) {
		// The dialog exists only if onProcessstart ran first, hence the null check.
		if (delete_pdialog != null)
			delete_pdialog.dismiss();
		// If the jid is still counted as a group member, the contact row is updated with the EMAIL
		// tag instead of being deleted. The chat history for the jid and the conversation for the
		// email are deleted in both cases.
		int user_cnt = Application.dbhelper.Count_groupuser_as_jid(jid);
		AppLogger.e(TAG, "=====user_cnt====="+user_cnt);
		// keep the contact if it is still a member of a group
		if(user_cnt>0)Application.insertdata
				.Update_Contacts_remove_phone(email,"",Add_by.EMAIL.add_by_tag(),2);
		else 
		Application.dbhelper.delete_Contact(email);
		
		Application.dbhelper.delete_whole_Chat(jid);
		Application.dbhelper.delete_Chat_conversation(email);
		for (int i = 0; i < user_list.size(); i++) {
			if (user_list.get(i).getEmail().equals(email))
				user_list.remove(i);
		}
		// The copy is rebuilt from user_list after the removal so that the two lists match again.
		copy_user_list.clear();
		copy_user_list.addAll(user_list);
		contact_adapter.notifyDataSetChanged();
	}

	@Override
	public void onDeleteFailed() {
		if (delete_pdialog != null)
			delete_pdialog.dismiss();
	}

	/**
	 * Full reload. It fetches a fresh list, refills copy_user_list, and attaches a new adapter
	 * built on the fetched list.
	 */
	Runnable fetch_contact_list = new Runnable() {
		public void run() {
			user_list.clear();
			user_list = fetch_contact.fetch_Contacts();
			copy_user_list.clear();
			copy_user_list.addAll(user_list);
			contact_adapter = new Contact_adapter(getApplicationContext(), 0,
					user_list);
			list_contacts.setAdapter(contact_adapter);

		}
	};

	/**
	 * Lighter reload used for presence changes. Unlike fetch_contact_list, it keeps the existing
	 * adapter and only calls notifyDataSetChanged, and it leaves copy_user_list unchanged.
	 */
	Runnable ref_contact_list = new Runnable() {
		public void run() {
			user_list.clear();
			AppLogger.d("Presence--", "Presence==ref_contact_list==");
			user_list = fetch_contact.fetch_Contacts();
			contact_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void Imp_Startexecute() {
		if (call_ref == 1)
			Progrssbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void Imp_Fail_precoess(String fail_msg) {
		if (call_ref == 1)
			Progrssbar.setVisibility(View.GONE);
		// A failed sync, or one stopped by a network problem, leaves Sync_contac at 0. Only
		// Imp_Successful_precoess sets it to 1.
		StaticData.Sync_contac=0;
	}

	@Override
	public void Imp_Nw_problem() {
		if (call_ref == 1)
			Progrssbar.setVisibility(View.GONE);
		StaticData.Sync_contac=0;
	}

	@Override
	public void Imp_Successful_precoess(List<User_signup_pojo> _pojo_list) {
		// Reloads the list from the database, which the sync has just updated, before hiding the
		// progress bar.
		contact_runonUi();
		if (call_ref == 1)
			Progrssbar.setVisibility(View.GONE);
		StaticData.Sync_contac=1;
		call_ref = 0;
	}

	@Override
	public void send_presence(final String user_jid, final String presence) {
		AppLogger.d("Presence--", "Presence==send_presence==");
		ref_contact_runonUi();
	}

	void ref_contact_runonUi() {
		runOnUiThread(ref_contact_list);
	}
}
