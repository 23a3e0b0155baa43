/*
 * Shows the friends picked for a new group and creates that group in three stages, each started by
 * the previous stage's success callback. The member list lives in the shared Select_frnd_pojo
 * singleton, which Select_friends fills and this screen re-reads in onResume. The done action
 * checks the member count, builds two comma-joined member lists, and makes an epoch-seconds group
 * id. It renames the group image to that id and posts the group to the server through
 * Group_asynctask. On server success it creates the XMPP group. On XMPP success it writes the
 * group, its members and a local event message to the database, clears the selection and returns
 * to HomeActivity.
 */
package com.talrefen.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Config;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.MessageType;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.Utils;
import com.talrefen.setting.Itemclick;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * select user form select_friend and add it into group if group successfully created then refresh page
 *
 */
public class Addmember_group extends AppCompatActivity implements Itemclick,Group_create_Inter,Group_async_method 
{
	ListView listview_invite_people;
	/**
	 * Replaced in onResume by the list held in Select_frnd_pojo, so it always shows the latest
	 * selection made on the Select_friends screen.
	 */
	List<Contact_Pojo> user_list =new ArrayList<Contact_Pojo>();
	Select_frnd_pojo frnds_pojo;
	Fetch_contact fetch_contact;
	XmppGroupcreate xmpp_group_create;
	ProgressDialog pdialog;
	/**
	 * Group id set when done is pressed. The same value is the group_jid form field, the image
	 * file name and the id passed to XMPP group creation.
	 */
	String group_uniqnm="";
	/**
	 * Members with '@' replaced by '$', for XMPP creation; grp_user_mail_list keeps the plain
	 * emails for the server request.
	 */
	String grp_user_list="";
	String  group_url="";
	String grp_user_mail_list="";
	List<NameValuePair> namevalues;
	/**
	 * Filled from the server success callback and later stored in the group row.
	 */
	String img_url="",thumb_url="";
	List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
	String group_name="",group_img="";
	final String TAG="Addmember_group";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member_in_grp);
		init_actionbar();
		init_widget();
		// Both singletons hold state shared with other screens, so selections survive moving
		// between this activity and Select_friends.
		frnds_pojo=Select_frnd_pojo.getInstance();
		xmpp_group_create=XmppGroupcreate.getInstance();
		group_url=Config.config+Config.group_create;
		// The done handler calls length() on group_img, so the image_path extra is expected to be
		// present, as an empty string when there is no image.
		group_name=getIntent().getStringExtra("grpnm");
		group_img=getIntent().getStringExtra("image_path");
	}
	@Override
	protected void onResume() 
	{
		 super.onResume();
		 // The adapter is rebuilt on every resume, so returning from Select_friends shows the
		 // updated selection without any extra refresh call.
		 user_list=frnds_pojo.getSelect_frndlist();
		 Select_frnd_adapter frnd_adapter=new Select_frnd_adapter(getApplicationContext(),
				 R.layout.select_frnd_row,user_list, Addmember_group.this , 0);
			listview_invite_people.setAdapter(frnd_adapter);
	}
	void init_actionbar() 
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Enabling Home button
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.add_member));
		getSupportActionBar().setBackgroundDrawable
		(new ColorDrawable(Color.parseColor("#1ab750")));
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
		case android.R.id.home:
			 finish();
			break;
		// Select_friends writes its choices into the shared singleton, and onResume picks them up
		// here when the user comes back.
		case R.id.ic_plus:
			// open select user for group
			Intent  select_grpuser=new Intent(Addmember_group.this,Select_friends.class);
			startActivity(select_grpuser);
			break;
			
		case R.id.ic_done:
			// upload grp_image on server
			/**
			 * <2 : toast  message  
			 * >=2 & <=24 add list
			 * >24 show error
			 * FIrst  get images then update group then insert group on db  then create group
			 * 
			 */
			if(user_list.size()>=2)
			{
				if(user_list.size()<=24)
				{
					StringBuilder builder=new StringBuilder();
					StringBuilder usermail_builder=new StringBuilder();
					for(Contact_Pojo js : user_list)
					{
						if(builder.length() > 0) 
						{
							builder.append(",");
							usermail_builder.append(",");
						}
						builder.append(js.getEmail().replace("@", "$"));
						usermail_builder.append(js.getEmail());
					}
					grp_user_list=builder.toString();
					grp_user_mail_list=usermail_builder.toString();
					Log.e(TAG, "===grp_user_list=="+grp_user_list);
					// use current time in seconds as grp_jid
					Calendar calender = Calendar.getInstance();
					// Whole seconds since the epoch, cast to int. For example 1500000000123 ms
					// becomes the id "1500000000".
					int t = (int) (calender.getTimeInMillis() / 1000);
					group_uniqnm = t + "";
					// The image is renamed to "<group id>.png" in the same directory, so its file
					// name matches the group id.
					if(group_img.length()>0)
					{
						// rename image file with grp_id so we get a uique image id
						 String fileName= new File(group_img).getName();
						 String fileparent=new File(group_img).getParent();
						 File oldfile=new File(fileparent, fileName);
						 File newfile=new File(fileparent+"/"+group_uniqnm+".png");
						 Log.e(TAG, "=="+"oldfile=="+oldfile+"==newfile=="+newfile +"===group_img"+ group_img
								 +"==fileName==" +fileName +"==fileparent=="+fileparent);
						 // renameTo returns false on failure. The break then leaves the switch
						 // before any request is built, so nothing is sent.
						 if(!oldfile.renameTo(newfile))
						 {
							 Application.showtoast.showmessage("could not prepare group image..");
							 break;
						 }
						 // From here group_img holds the renamed path. That path goes to the
						 // upload task and is later stored as the local image path.
						 group_img=newfile.toString();
					}
					
					// Form fields for the group-create request: the current user's email, the new
					// group id, the plain member emails and the group name.
					namevalues = new ArrayList<NameValuePair>();
					namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
					namevalues.add(new BasicNameValuePair("group_jid", group_uniqnm));
					namevalues.add(new BasicNameValuePair("userlist", grp_user_mail_list));
					namevalues.add(new BasicNameValuePair("group_name", group_name));
					Group_asynctask grp_async=new Group_asynctask(getApplicationContext(),
							 group_img,group_uniqnm,
							 Addmember_group.this,group_name,grp_user_mail_list, group_url, namevalues);
					// This activity is passed to the task. onpreexecute opens the progress dialog,
					// and one of on_successful, on_raise_error or on_net_error closes it.
					AsyncTaskExecutor.executeConcurrently(grp_async, new Void[0]);
					
					
				}
				else
				{
					Application.showtoast.showmessage("you can add upto 25 members..");
				}
			}
			
			else
			{
				Application.showtoast.showmessage("you have to select atleast 2 members in group..");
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
		    // Only the plus and done actions of the shared group menu are used on this screen.
		    menu.findItem(R.id.ic_next).setVisible(false);
		 
		 
		 return super.onPrepareOptionsMenu(menu);
	 }
	 
	 
	 
	 
	// initialise widgets
		void init_widget()
		{
			listview_invite_people=(ListView)findViewById(R.id.listview_invite_people);
		}

	@Override
	public void Onitemselect(Contact_Pojo select_user, int checked,
			Map<String, Boolean> frnd_lst) 
	{
		// Stores the full checked map in the singleton, so the selection state is kept across
		// screens.
		frnds_pojo.setSelect_user(frnd_lst);
		
	}
	@Override
	public void onpreexecute() 
	{
		// A new dialog is built for each request, and the callbacks below dismiss whichever one is
		// current.
		pdialog=new ProgressDialog(this);
		pdialog.setMessage("please wait..");
		pdialog.show();
	}

	@Override
	public void on_successful_delete(int type, String user_jid,
			int new_admin, String new_admin_Ujid, String w_group_jid,
			String w_newgroupownerid, String w_newowneremail, String w_message)
	{
		
	}
	@Override
	public void on_successful(String message) {
		
	}
	@Override
	public void on_raise_error(String msg) {
		Application.showtoast.showmessage(msg);
		pdialog.dismiss();
	}
	@Override
	public void on_net_error() {
		Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
		pdialog.dismiss();
	}
	@Override
	public void on_successful(String message, String group_id, String group_jid,
			String groupname, String group_image, String thumb_img) 
	{
		// The server step finished. Its image and thumbnail URLs are kept for the database, and
		// the XMPP group is created with the same id and the '$'-form member list.
		pdialog.dismiss();
		img_url=group_image;
		thumb_url=thumb_img;
		xmpp_group_create.new create_group(group_uniqnm,user_list,
				Addmember_group.this,group_name,
				grp_user_list,img_url,thumb_url).execute(new Void[0]);
		
	}
	
	/******override methods for xmpp group creation**/

	@Override
	public void OnInit()
	{
		// A fresh dialog for the XMPP stage, since the server-stage dialog was already dismissed
		// in on_successful.
		pdialog=new ProgressDialog(this);
		pdialog.setMessage("please wait..");
		pdialog.show();
	}
	/**
	 * call when there is error during 
	 * creating  group on xmpp server 
	 */
	@Override
	public void OnError_whilecreate() {
		pdialog.dismiss();
		Application.showtoast.showmessage("Error while creating group..");
		
	}
	/**
	 * call when ther is no error 
	 * on successful creation of group on xmp  server
	 * we store the group and its members in the database and open the home page
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void Onsuccessfully_created(String grp_jid,String picurl,String thumburl)
	{
		pdialog.dismiss();
		// Colours are read by member index in the loop below, so they follow the same order as
		// user_list.
		List<String> grp_clr =Application.showtoast.get_grp_clr();
		/** create group inside database **/
		String utc_time=xmpp_group_create.get_utctime();
		// group_img, the renamed local file path, is passed for both local-path arguments. The
		// server URLs go in the URL slots.
		Application.insertdata.insert_Group_data(grp_jid, group_name, img_url, group_img,
				thumb_url, group_img, 0,utc_time);
		
		/** insert group detail  into database as admin **/
		Application.insertdata.insert_Group_UserInfo
		(grp_jid, Application.prefrence.get_user_email_for_chat()
				,"y", 1,Application.showtoast.admin_clr(), 0);
		  Log.e("Addmember_group", "===existng_grop_pojo ===Addmember=1111"
		  +"====Application.showtoast.admin_clr()===="+Application.showtoast.admin_clr());
	    // insert group detail into database single by single
	    for(int i=0;i<user_list.size();i++)
	    {
	    	Log.e("Addmember_group", "===existng_grop_pojo ===Addmember2222"+"========="+grp_clr.get(i));
	    	// Member ids are stored in the same '$' form that was sent to XMPP.
	    	Application.insertdata.insert_Group_UserInfo(grp_jid, user_list.get(i).getEmail().replace("@", "$"),
	    			 "n",1,
	    			 grp_clr.get(i), 0);
	    }
	    // then insert local msg on db
	    
		// current date and time
		ConvertUTCDate utcdate=new ConvertUTCDate(getApplicationContext());
		// One timestamp from preferences gives the stored date-time, the display date, the display
		// time and the millisecond value.
		String cr_date_time=utcdate._funConvertdate(Application.prefrence.Gettime());
		String msg_display_date=utcdate._fun_getddmm(cr_date_time);
		String msg_display_time=utcdate._fun_getmin(cr_date_time);
		// convert date to milli second
		long l=utcdate._fun_getmillisec(Application.prefrence.Gettime());

		/** insert we create group local message **/
		
		long id=Application.insertdata.Insert_in_chat_db(Application.prefrence.get_user_email_for_chat(),  Utils .sent, "you create group", 
				MessageType.EVENT.message_tag(), cr_date_time, cr_date_time, "", msg_display_date, 
				msg_display_time, l+"",Message_deliver.DELIEVER.message_status() , "", "", 0, 
				1, grp_jid, 0);
		// A zero id means the chat row was not inserted, so no conversation row is added.
		// Otherwise the new id links the two rows.
		if (id!=0)
		{
			// insert messgae to conversation table
			Application.insertdata.Insert_in_conv_db
			(Application.prefrence.get_user_email(), 
					"you create group", cr_date_time,  Utils .sent , l+"",
					0,(int)id, 1, grp_jid);
		}
		Application.showtoast.showmessage("Group create successfully");
		 // Clearing both shared collections means the next group creation starts with an empty
		 // selection.
		 frnds_pojo.select_frndlist.clear();
		 frnds_pojo.select_user.clear();
		 // send it o Conversation page
		 Intent fresh_home=new Intent(getApplicationContext(),HomeActivity.class);
		 // CLEAR_TOP closes the activities stacked above an existing HomeActivity, so back does
		 // not return to this screen.
		 fresh_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(fresh_home);
	}
}
