/*
 * Renames an existing group. The new subject must not be blank, and the update is posted only
 * while the user is online. When the server confirms, the subject is saved in the local database
 * and a subject-change message goes over XMPP to every member jid built from the intent's member
 * details. Update_group_async drives the order of events: on_preexecute shows a dialog, then
 * onSuccessful_update, erro_on_update or on_network_error follows.
 */
package com.talrefen.group;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Roster;

public class Change_Groupname  extends AppCompatActivity implements Update_group_method
{
	EditText edt_grp_subj;
	String grp_name="";
	/**
	 * Member details from the intent. init_obj iterates over this list, so the grp_det extra must
	 * be present.
	 */
	ArrayList<Group_details_pojo> grp_det_pojo;
	TextView  txt_get_cnt;
	Roster roster;
	/**
	 * Full member jids, each built as user_jid + "@" + Config.IP, used as recipients of the
	 * subject-change message.
	 */
	List<String > user_list;
	/**
	 * packid receives the value returned when the subject-change message is sent.
	 */
	String grp_jid="",group_update_url="",packid="";
	ProgressDialog pdialog;
	Xmppsendmsg xmppsend_msg=Xmppsendmsg.getInstance();
	final	String TAG="Change_Groupname";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_group_name);
		init_actionbar();
		init_widget();
		
		group_update_url=Config.config+Config.updategroup;
		grp_name=getIntent().getStringExtra("grp_nm");
		grp_det_pojo=getIntent().getParcelableArrayListExtra("grp_det");
		grp_jid=getIntent().getStringExtra("grp_jid");
		edt_grp_subj.setText(grp_name);
		// Must run after grp_det_pojo is read from the intent, because init_obj iterates over it.
		init_obj();
		
	}
	// inflate widget
	void init_widget()
	{
		edt_grp_subj=(EditText)findViewById(R.id.edt_grpnm1);
		txt_get_cnt=(TextView)findViewById(R.id.txt_get_cnt);
		edt_grp_subj.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		edt_grp_subj.setSingleLine(true);
		// The watcher is attached before onCreate sets the current name, so the counter already
		// shows that name's length when the screen opens.
		edt_grp_subj.addTextChangedListener(count_text_chars); // attach text
		
	}
	void init_obj()
	{
		user_list=new ArrayList<String>();
		for(int i=0;i<grp_det_pojo.size();i++)
		{
			// For example, user_jid "abc" becomes "abc@" followed by Config.IP.
			user_list.add(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
		}

	}
	void init_actionbar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Enabling Home button
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.edt_grp_name));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
	}
	 @Override
	    public boolean onCreateOptionsMenu(android.view.Menu menu) 
	 {
		 // Inflate the menu; this adds items to the action bar if it is present.
		 getMenuInflater().inflate(R.menu.group_menu, menu);
	        return true;
	    }
	 @Override
	public boolean onOptionsItemSelected(MenuItem item)
	 {
		 switch (item.getItemId())
		 {
		// home button
		case android.R.id.home:
			finish();
			break;
		case R.id.ic_done:

			// Only the trimmed text is checked, so "   " counts as blank. The untrimmed text is
			// what gets sent and saved.
			if(edt_grp_subj.getText().toString().trim().length()>0)
			{
				// When the user is offline, nothing happens: no request is sent and no message is
				// shown.
				if(HieeService.UserOnline())
				{
					ArrayList<NameValuePair> namevalues=new ArrayList<NameValuePair>();
					namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
					namevalues.add(new BasicNameValuePair("group_jid",grp_jid ));
					namevalues.add(new BasicNameValuePair("group_name", edt_grp_subj.getText().toString() ));
					Update_group_async update_grp_async=new Update_group_async
							(getApplicationContext(), 0, Change_Groupname.this,"",
									
					group_update_url,Application.prefrence.get_user_email(), grp_jid, namevalues);
					AsyncTaskExecutor.executeConcurrently(update_grp_async, new Void[0]);	
				}

			}
			else
			{
				Application.showtoast.showmessage("Group subject can not be blank..");
				
			}
			break;
		
		
		default:
			break;
		}
		 return true;
		 
	 }
	 @Override
	    public boolean onPrepareOptionsMenu(android.view.Menu menu) 
	 {
		 // Only the done action of the shared group menu is used here.
		 menu.findItem(R.id.ic_plus).setVisible(false);
		 menu.findItem(R.id.ic_next).setVisible(false);
		 return super.onPrepareOptionsMenu(menu);
	 }
	 // show the count of typed characters
	 private final TextWatcher count_text_chars=new TextWatcher() 
	 {	    	
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        	
	        	Log.e("=====onTextChanged===", "==count=="+count);
	        	 // get  count of msg here
	        	txt_get_cnt.setText(s.length()+"");
	            
	           
	        }    

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
	    };
	
	
	/**
	 * call when group subject is successfully updated on server
	 */
	@Override
	public void onSuccessful_update(int remove_image, String message,
			String group_id, String group_jid, String groupname,
			String group_image, String thumb_img, String img_path)
	{
		
		// update subject in database
				  Application.insertdata.Update_group_subject
				  (edt_grp_subj.getText().toString(), grp_jid);
					// Members are notified only if the XMPP connection exists and is
					// authenticated. Otherwise only a toast appears, though the database already
					// holds the new subject.
					if(HieeService.xmppConnection!= null)
					{
						roster=HieeService.xmppConnection.getRoster();
						if (HieeService.xmppConnection.isAuthenticated()) 
						{
								packid=xmppsend_msg.grp_message_updation(edt_grp_subj
										.getText().toString(),
										RosterGroupTag.rostergroup_change_subject.roster_group_msg(), grp_jid,
										user_list, "", "","","");

						}
						else
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.xmpp_err), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.xmpp_err), Toast.LENGTH_SHORT).show();
					}
		
		// Reached on every path through this callback, so the screen closes even when the XMPP
		// message could not be sent.
		pdialog.dismiss();
		finish();
		
	}
	/** 
	 * error on grp update
	 */
	@Override
	public void erro_on_update(String message) 
	{
		pdialog.dismiss();
		Application.showtoast.showmessage(message);
		
	}
	
	@Override
	public void on_preexecute() 
	{
		// Not cancelable, so the user cannot dismiss the dialog while the update request is
		// running.
		pdialog=new ProgressDialog(this);
		pdialog.setMessage("Please wait..");
		pdialog.setCancelable(false);
		pdialog.show();
	}
	@Override
	public void on_network_error() 
	{
		Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
		
	}

}
