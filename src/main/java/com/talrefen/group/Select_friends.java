/*
 * Activity that lists contacts with checkboxes so the user can pick group members. On create it
 * sets up the action bar, the multi-choice list and the helpers, then loads contacts through
 * Fetch_contact and shows them with Select_frnd_adapter in checkbox mode (screen code 1). The
 * chosen contacts and a map from email to selected flag live in the Select_frnd_pojo singleton, so
 * the selection stays there after the activity finishes. The Up and done buttons both simply
 * finish.
 */
package com.talrefen.group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.setting.Itemclick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Select_friends extends AppCompatActivity implements Itemclick{

	ListView select_frnd_listview;
	Select_frnd_adapter frnd_adapter;
	List<Contact_Pojo> user_list;
	Fetch_contact fetch_contact;
	List<Contact_Pojo> select_frnd_list = new ArrayList<>();
	Select_frnd_pojo frnds_pojo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_frnd);
		init_actionbar();
		init_widget();
		init_object();
		// Must follow init_object, because fetch_contact uses the Fetch_contact helper and
		// frnds_pojo that it creates.
		fetch_contact();
	}
	void init_actionbar(){

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.add_member));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ab750")));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			break;
		case R.id.ic_done:
			finish();
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the next and plus actions of the shared group menu on this screen.
		menu.findItem(R.id.ic_next).setVisible(false);
		menu.findItem(R.id.ic_plus).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	void init_widget(){
		select_frnd_listview = (ListView)findViewById(R.id.select_frnd_list);
		select_frnd_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	void init_object(){
		user_list = new ArrayList<>();
		fetch_contact = new Fetch_contact(getApplicationContext());
		frnds_pojo = Select_frnd_pojo.getInstance();
	}
	void fetch_contact(){
		user_list = fetch_contact.fetch_Contacts();

		// Takes the list held by the singleton; Onitemselect then adds to and removes from this
		// reference.
		select_frnd_list = frnds_pojo.getSelect_frndlist();

		// Screen code 1 makes the adapter show checkboxes instead of the delete button.
		frnd_adapter = new Select_frnd_adapter(getApplicationContext(), R.layout.select_frnd_row, user_list, this,1);
		select_frnd_listview.setAdapter(frnd_adapter);
	}
	@Override
	public void Onitemselect(Contact_Pojo user_pojo, int vlaue, Map<String, Boolean> frnd_lst) {

		if (vlaue==1) {
			if(!select_frnd_list.contains(user_pojo)){
				select_frnd_list.add(user_pojo);}
		}else{
			Log.e("=select_frnd_list==","=else=="+"select_frnd_list==="+user_pojo.getUsername());
			for (int i = 0; i < select_frnd_list.size(); i++) {
				if (select_frnd_list.get(i).getEmail().equals(user_pojo.getEmail())) {
					select_frnd_list.remove(i);
				}
			}
		}
		frnds_pojo.setSelect_user(frnd_lst);
	}
}
