/*
 * Runs the screen for one chat group: its members, name, creator and picture, plus actions to
 * rename the group, change its picture, add members, remove a member, leave the group and hand
 * over admin rights. onCreate and onResume load the members from Application.dbhelper into
 * grp_det_pojo, rebuild the list adapter, and rebuild user_list, which holds each member's JID
 * with "@"+Config.IP appended. Remove and leave actions first show a confirm dialog, then post
 * form values to the removemember URL through Group_delete_async. Its callbacks show and dismiss
 * pdialog, and on success they start delete_user_from_roster, which updates the XMPP roster, sends
 * a group update message and clears local tables. Group changes reported through
 * Group_subject_update and Group_user_update are stored in fields and applied by Runnables run
 * with runOnUiThread.
 */
package com.talrefen.group;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Chat.Xmppsendmsg;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.HieeService;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.RosterExchangeManager;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Group_details extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemLongClickListener,Group_info_update_interface,Dialog_event_interface,Group_async_method{

	TextView txt_grpname,txt_admin,txt_cnt_participate;

	Group_details_adapter grp_det_adapter;
	/**
	 * group_jid and group_name come from the launching intent's "g_jid" and "grp_name" extras.
	 * packid keeps the id returned by the last grp_message_updation call. grp_delete_url is set in
	 * onCreate.
	 */
	String group_jid="",group_name="",packid="",grp_delete_url="";
	
	ListView grp_det_list,dialog_listview;
	ArrayList<Group_details_pojo> grp_det_pojo;
	ArrayList<Parcelable> praceble=new ArrayList<Parcelable>();
	Group_details_pojo pojo_class;
	ImageButton img_grp_edit;
	ProgressDialog pdialog;
	
	Button btn_delete;
	View footer_view,header_view;
	final String TAG=Group_details.class.getSimpleName();
	
	/**
	 * Member JIDs in full form, for example "abc" becomes "abc@"+Config.IP. They are the
	 * recipients of the group update message that delete_user_from_roster sends.
	 */
	ArrayList<String> user_list=new ArrayList<String>();
	Roster roster;
	ImageView img_userimage1;
	
	/**
	 * Holds the successor picker built by open_dialog_for_new_admin. delete_group dismisses it
	 * once a successor is confirmed.
	 */
	Dialog admin_dialog;
	Xmppsendmsg xmppsend_msg=Xmppsendmsg.getInstance();
	List<NameValuePair> namevalues;
	/**
	 * Picker rows: every member except the current user.
	 */
	ArrayList<Group_details_pojo> new_admin_grp_det_pojo;
	DisplayImageOptions options;
	ViewGroup.LayoutParams img_params; 
	Group_Infopojo info_pojo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_details);
		
		group_jid=getIntent().getStringExtra("g_jid");
		group_name=getIntent().getStringExtra("grp_name");
		
		// The members must be loaded before init_obj, because init_obj builds user_list from them.
		grp_det_pojo= Application.dbhelper.fetch_group_details(group_jid);
		
		init_actionbar();
		init_widget();
		set_textsize();
		init_obj();
		setImageview();
		
		// Each Group_delete_async request in this class is posted to this URL.
		grp_delete_url=Config.config+Config.removemember;
		
		praceble.add(pojo_class);
		 grp_det_adapter=new Group_details_adapter(getApplicationContext(), R.layout.group_detail_row,grp_det_pojo,0,Group_details.this);
		grp_det_list.setAdapter(grp_det_adapter);
		// The header shows the member count, for example "3 of 25" for three members. The 25 is
		// only text here; no limit is enforced in this class.
		txt_cnt_participate.setText(String.valueOf(grp_det_pojo.size())+" of 25");
		
	}
	
	void init_obj()
	{
		user_list=new ArrayList<String>();
		for(int i=0;i<grp_det_pojo.size();i++)
		  {
			user_list.add(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
		  }
		// Images are scaled exactly, fall back to the placeholder on an empty or failed URI, skip
		// the memory cache and decode as RGB_565.
		options = new DisplayImageOptions.Builder()							
		.imageScaleType(ImageScaleType.EXACTLY)  
		.showImageForEmptyUri(R.drawable.placeholder)
		.showImageOnFail(R.drawable.placeholder).cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Makes the group picture square: 80 dp on a 10-inch tablet, 75 on a 7-inch one, 61 otherwise,
	 * all multiplied by Utils.density. On a phone with density 2.0 the side is 122 px. The int
	 * cast truncates any fraction.
	 */
	void setImageview()
	 {
		 img_params = img_userimage1.getLayoutParams();
		 
		 if (Application.is10Tab) {
			 img_params.width=(int) (80*Utils.density); img_params.height=(int) (80*Utils.density);
			}else if(Application.is7Tab){
				img_params.width=(int) (75*Utils.density);img_params.height=(int) (75*Utils.density);
			}else{
				img_params.width=(int) (61*Utils.density); img_params.height=(int) (61*Utils.density);
			}		
		 img_userimage1.setLayoutParams(img_params);
	 }
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
	}
	
	/**
	 * Must run before set_textsize and setImageview, which use the views found here.
	 */
	void init_widget()
	{
		grp_det_list=(ListView)findViewById(R.id.grp_det_list);
		txt_grpname=(TextView)findViewById(R.id.txt_grpname);
		txt_admin=(TextView)findViewById(R.id.txt_admin);
		img_grp_edit=(ImageButton)findViewById(R.id.img_grp_edit);
		img_userimage1=(ImageView)findViewById(R.id.img_userimage1);
		int user_available_grp=Application.dbhelper.count_user_in_grp(group_jid,Application.prefrence.get_user_email_for_chat());
		
		// The rename button shows only when the current user is still counted in the group.
		if(user_available_grp==0)
		{
			img_grp_edit.setVisibility(View.INVISIBLE);
		}else{
			img_grp_edit.setVisibility(View.VISIBLE);
		}
		LayoutInflater inflator=LayoutInflater.from(getApplicationContext());
		
	    // Header and footer are inflated without a parent and added before onCreate sets the
	    // adapter. The header shifts every list position by one, which onItemLongClick corrects.
	    footer_view=inflator.inflate(R.layout.group_delete_footer, null);
	    header_view=inflator.inflate(R.layout.group_detail_header, null);
	    
	   btn_delete=(Button)footer_view.findViewById(R.id.btn_delete);
	   
	   txt_cnt_participate=(TextView) header_view.findViewById(R.id.txt_cnt_participate);
	   
	   grp_det_list.addFooterView(footer_view);
	   grp_det_list.addHeaderView(header_view);
	   
	   btn_delete.setOnClickListener(this);
	   img_grp_edit.setOnClickListener(this);
	   img_userimage1.setOnClickListener(this);
	   
	   // Registers this activity so that HieeService can call Group_subject_update and
	   // Group_user_update.
	   HieeService.Group_updation(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the members on every resume, so that changes made in Change_Groupname or
		// Add_participate_group appear here.
		grp_det_pojo= Application.dbhelper.fetch_group_details(group_jid);
		 grp_det_adapter=new Group_details_adapter(getApplicationContext(), R.layout.group_detail_row,grp_det_pojo,0,Group_details.this);
		 grp_det_list.setAdapter(grp_det_adapter);
		 txt_cnt_participate.setText(String.valueOf(grp_det_pojo.size())+" of 25");
		 
		 // user_list is cleared first so that no JID is listed twice after repeated resumes.
		 user_list.clear();
		 for(int i=0;i<grp_det_pojo.size();i++)
		  {
			user_list.add(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
		  }		
		 info_pojo=Application.dbhelper.get_groupdet(group_jid);
		 
		 // Creator text and name come from the stored group info. Without that info, only the name
		 // passed in the intent is shown.
		 if(info_pojo!=null){
			 
			 if(info_pojo.group_admin!=null)
			 {
			  if(info_pojo.group_admin.equals(Application.prefrence.get_user_email_for_chat()))
			  { 
				 txt_admin.setText("Group created by You");				 
			  }else{
				  txt_admin.setText("Group created by "+info_pojo.username);
			  }
			 }
			 txt_grpname.setText(info_pojo.group_name);
			
			 if(info_pojo.getGroup_pic_thumbpath()!=null && info_pojo.getGroup_pic_thumbpath().length()>0)
			 {
				 Application.imageLoader.displayImage("file://"+info_pojo.getGroup_pic_thumbpath(), img_userimage1,options);
			 }
		   }else{
			   txt_grpname.setText(group_name);
		   }
		// Long-click removal is enabled only when the current user is the stored admin.
		if(info_pojo!=null)
		{
		  if(info_pojo.group_admin.equals(Application.prefrence.get_user_email_for_chat()))
		  {
		    grp_det_list.setOnItemLongClickListener(this);  
		  }
		}
	}

	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.img_userimage1:
		// The picture editor opens only when the user count for the current user is exactly 1.
		int user_available_grp=Application.dbhelper.count_user_in_grp(group_jid,Application.prefrence.get_user_email_for_chat());
		
		if(user_available_grp==1)
		{
			Intent intent=new Intent(getApplicationContext(),Group_image_modification.class);
			intent.putExtra("grp_nm", txt_grpname.getText().toString());
			intent.putExtra("grp_jid",group_jid );
			intent.putExtra("img_path",info_pojo.getGroup_picpath());
			intent.putExtra("img_url",info_pojo.getGroup_picurl());
			intent.putExtra("thumb_path",info_pojo.getGroup_pic_thumbpath());
			startActivity(intent);
		}
		
		break;
	// The admin path (is_admin 1) applies only when the group has more than one member, the stored
	// info exists and the current user is its admin; confirming it opens the successor picker.
	// Every other case passes 0, so confirming just leaves the group. If the info exists but has
	// no admin, no dialog appears.
	case R.id.btn_delete:
		 int grp_cnt = Application.dbhelper.count_members_in_grp(group_jid);

			if (grp_cnt > 1) {
			if (info_pojo != null) {
				if (info_pojo.group_admin != null) {
					if (info_pojo.group_admin.equals(
							Application.prefrence.get_user_email_for_chat())) {
						delete_group(1, 
								"Are you sure you want to delete this group ? \n you will lost your conversation..",0,null,"");
					} else {
						delete_group(0, 
								"Are you sure you want to delete this group ? \n you will lost your conversation..",0,null,"");
					}
				}
			} else {
				delete_group(0,
						"Are you sure you want to delete this group ? \n you will lost your conversation..",0,null,"");
			}
		} else {

			delete_group(0, 
					"Are you sure you want to delete this group ? \n you will lost your conversation..",0,null,"");

		}
		
		break;
	// The rename screen also gets the full member list as parcelables.
	case R.id.img_grp_edit:
		int user_available_grp_Image=Application.dbhelper.count_user_in_grp(group_jid,Application.prefrence.get_user_email_for_chat());
		
		if(user_available_grp_Image==1)
		{
		Intent i=new Intent(getApplicationContext(),Change_Groupname.class);
		i.putExtra("grp_nm", txt_grpname.getText().toString());
		i.putExtra("grp_jid",group_jid );
		i.putParcelableArrayListExtra("grp_det",grp_det_pojo);
		startActivity(i);
		}
		
		break;
	}
		
	}

	/**
	 * Tablets use 18 sp. Phones use a pixel size scaled by Application.font_size; for example, a
	 * font_size of 2 gives 30 px for the name and 26 px for the creator line.
	 */
	void set_textsize()
	{
		if(Application.is10Tab)
		{
			txt_grpname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txt_admin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}else if(Application.is7Tab){
			txt_grpname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txt_admin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}else{
			txt_grpname.setTextSize(TypedValue.COMPLEX_UNIT_PX, (15 * Application.font_size));
			txt_admin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (13 * Application.font_size));
		}
	
	}
	void init_actionbar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setTitle("Group info");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_menu, menu);
		return true;
	}
	/**
	 * Runs before the menu is shown. The add-member item is visible only to the admin, and the
	 * next and done items are always hidden on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	  if(info_pojo!=null)
	  {
		if(info_pojo.group_admin.equals(Application.prefrence.get_user_email_for_chat()))
		{
			menu.findItem(R.id.ic_plus).setVisible(true);
		}else{
			menu.findItem(R.id.ic_plus).setVisible(false);
		}
	  }else{
		  menu.findItem(R.id.ic_plus).setVisible(false);
	  }
		menu.findItem(R.id.ic_next).setVisible(false);
		menu.findItem(R.id.ic_done).setVisible(false);
	  return super.onPrepareOptionsMenu(menu);
	 }
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	int id=item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
			
		// Passes the current member list and its size, so the add screen can tell who is already
		// in the group.
		case R.id.ic_plus:
			Intent i=new Intent(getApplicationContext(),Add_participate_group.class);
			i.putParcelableArrayListExtra("grp_det",grp_det_pojo);
			i.putExtra("grp_jid", group_jid);
			i.putExtra("grp_size",grp_det_pojo.size() );
			i.putExtra("grp_nm", txt_grpname.getText().toString());
			startActivity(i);
			break;			
		default:
			break;
		}
	return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View parent,int position, long id) {
		// This listener is set only when info_pojo is non-null (see onResume), so the log line can
		// read it.
		Log.e(TAG, "==info_pojo======"+info_pojo.group_admin+"====get_user_email_for_chat==="+Application.prefrence.get_user_email_for_chat());
		
		// the list has a header view, so shift the position by one
		final int view_position=position-1;
		
		if(view_position >=0 && view_position < grp_det_pojo.size())
		{
		// The current user's own row never offers removal. A long click on the header gives -1 and
		// one on the footer gives the list's size, so both are ignored.
		if(!grp_det_pojo.get(view_position).email_id.equals(Application.prefrence.get_user_email()))
		{
			// Passes the member's display name for the dialog, plus the JID and email used to
			// build the request.
			Single_user_DeletesDialog(grp_det_pojo.get(view_position).getUsername(), 
					"Are you sure you want to delete "+grp_det_pojo.get(view_position).getUsername() +" From group ?", grp_det_pojo.get(view_position).getUser_jid(), grp_det_pojo.get(view_position).getEmail_id());
		}
		}
		
		return true;
	}
	
	/**
	 * On yes, it posts a removal of the given member: type 1, the member's JID, no new admin. The
	 * success callback on_successful_delete receives these values and passes them to
	 * delete_user_from_roster, which removes just that one entry.
	 */
	public void Single_user_DeletesDialog(String username,String message,final String userjid,final String emailid){
        AlertDialog.Builder builder = new AlertDialog.Builder(Group_details.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(getResources().getString(R.string.dele_conv_dialog));
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				 // The form sends the requester's email, the group and the member being removed.
				 namevalues=new ArrayList<NameValuePair>();
				 namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
				 namevalues.add(new BasicNameValuePair("group_jid",group_jid));
				 namevalues.add(new BasicNameValuePair("useremail",userjid.replace("$", "@")));
				
				 Group_delete_async grp_delete_async=new Group_delete_async(getApplicationContext(), 1,userjid, 0, "", Group_details.this,grp_delete_url,namevalues);
				 AsyncTaskExecutor.executeConcurrently(grp_delete_async,new Void[0]);
            
				dialog.dismiss();
			}
		});
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				 dialog.dismiss();
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
       
     
    }
	
	/**
	 * is_admin 0 means leave as a plain member. is_admin 1 with new_created_admin 0 means the
	 * admin is leaving and must first pick a successor. is_admin 1 with new_created_admin 1
	 * confirms the successor given by new_admin_jid, and chkbox is the picker box that was ticked.
	 */
	public void delete_group(final int is_admin,String message,final int new_created_admin,final CheckBox chkbox,final String new_admin_jid)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Group_details.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
		if(new_created_admin==1)
		{
			builder.setTitle(getResources().getString(R.string.group_admin_alert));
		}else{
			builder.setTitle(getResources().getString(R.string.dele_conv_dialog));
		}
		
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Leaving sends type 0 with the current user's chat JID, so
				// delete_user_from_roster later removes the whole group locally.
				if(is_admin==0)
				{
				// If HieeService.UserOnline() is false, nothing is sent and the dialog only
				// closes.
				if(HieeService.UserOnline())
				  {
					 namevalues=new ArrayList<NameValuePair>();
					 namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
					 namevalues.add(new BasicNameValuePair("group_jid",group_jid));
					 namevalues.add(new BasicNameValuePair("useremail",Application.prefrence.get_user_email()));
					
					 Group_delete_async grp_delete_async=new Group_delete_async(getApplicationContext(), 0, Application.prefrence.get_user_email_for_chat(), 0, "", Group_details.this,grp_delete_url,namevalues);
					 AsyncTaskExecutor.executeConcurrently(grp_delete_async,new Void[0]);
					 
				  }
				}else{
					
					// Confirming a successor sends the leave request and grants room admin to the
					// new admin.
					if(new_created_admin==1)
					{
						if(HieeService.UserOnline())
						  {
							 namevalues=new ArrayList<NameValuePair>();
							 namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
							 namevalues.add(new BasicNameValuePair("group_jid",group_jid));
							 namevalues.add(new BasicNameValuePair("useremail",Application.prefrence.get_user_email()));
							 // The extra "newadmin" field carries the successor's address, with
							 // "$" turned into "@".
							 namevalues.add(new BasicNameValuePair("newadmin",new_admin_jid.replace("$", "@")));
							
							 Group_delete_async grp_delete_async=new Group_delete_async(getApplicationContext(), 0, Application.prefrence.get_user_email_for_chat(), 1, new_admin_jid, Group_details.this,grp_delete_url,namevalues);
							 AsyncTaskExecutor.executeConcurrently(grp_delete_async,new Void[0]);
							 
							 // The room calls run on their own thread because they block on the
							 // network. Any failure is only logged, so the leave request goes
							 // ahead even if the grant fails.
							 new Thread(new Runnable() {
								@Override
								public void run() {
							 try {
							 // The room address is group_jid@conference.<Config.IP>. The grant
							 // uses the plain JID form new_admin_jid@<Config.IP>.
							 MultiUserChat muc = new MultiUserChat(HieeService.xmppConnection, group_jid+"@conference."+Config.IP);
							 muc.join(group_jid);
							 muc.grantAdmin(new_admin_jid+"@"+Config.IP);
							 
							 muc.leave();
							} catch (Exception e) {
								Log.e(TAG, "==Exception=="+e);
							}
								}
							 }).start();
							 // The checkbox is cleared again once the grant has been started.
							 chkbox.setButtonDrawable(R.drawable.unchkbox);
						  } 
						// The picker closes whether or not the user was online.
						admin_dialog.dismiss();
					}else{
						// First step for a leaving admin: no request is sent until a successor is
						// picked.
						open_dialog_for_new_admin();
					}
					
				}
				
				dialog.dismiss();
			}

		});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        	
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
					 dialog.dismiss();
					 // Declining a successor un-ticks the picker box so that another member can be
					 // chosen.
					 if(new_created_admin==1)
						{
						 chkbox.setButtonDrawable(R.drawable.unchkbox);
						 chkbox.setChecked(false);
						}
				}
			});
	        AlertDialog dialog = builder.create();
	        dialog.show();
	}
	

	
   /**
    * Shows the members other than the current user in a dialog, using adapter mode 1; ticking a
    * row there leads to on_Item_check.
    */
   void open_dialog_for_new_admin(){

	admin_dialog=new Dialog(this);
	admin_dialog.setContentView(R.layout.group_admin_dialog);
	admin_dialog.setTitle(getResources().getString(R.string.edt_grp_admin));
	dialog_listview=(ListView) admin_dialog.findViewById(R.id.dialog_listview);
	
	new_admin_grp_det_pojo=new ArrayList<Group_details_pojo>();
	
	// The current user is matched by comparing each member's JID with the chat email, so the admin
	// cannot pick themself.
	for(Group_details_pojo det_pojo:grp_det_pojo)
    {
      if(!det_pojo.getUser_jid().equals(Application.prefrence.get_user_email_for_chat()))
       {	
        new_admin_grp_det_pojo.add(det_pojo);   
       }
    }

	// From here on, grp_det_adapter points at the picker's adapter, not the one shown in
	// grp_det_list.
	grp_det_adapter=new Group_details_adapter(getApplicationContext(), R.layout.group_detail_row,new_admin_grp_det_pojo,1,Group_details.this);
	dialog_listview.setAdapter(grp_det_adapter);
	
	admin_dialog.show();
   }

   
    /**
     * Updates for other groups are ignored; only a matching JID changes the shown name.
     */
    @Override
	public void Group_subject_update(String grp_subject,String grp_jid) {
    	Log.e(TAG, "======grp_subject======="+grp_subject+"=====grp_jid===="+grp_jid+"=====group_jid====="+group_jid);
		if(group_jid.equals(grp_jid))
		{
			Log.e(TAG, "===IFFFFF===grp_subject======="+grp_subject+"=====grp_jid===="+grp_jid+"=====group_jid====="+group_jid);
			update_subject(grp_subject);
		}
		
	}
	
	/**
	 * The subject is passed through this field to the Runnable. If a second update arrives before
	 * the Runnable runs, the newer subject is the one displayed.
	 */
	String group_subject="";
	Runnable run_on_update_subject=new Runnable() {
		
		@Override
		public void run() {

			txt_grpname.setText(group_subject);
			
		}
	};
	
	void update_subject(String grp_subject)
	{
		group_subject=grp_subject;
		runOnUiThread(run_on_update_subject);
	}
	
     /**
      * Ignores updates for other groups and passes the member JID and flag to update_user_entry.
      */
     @Override
	public void Group_user_update(String grp_jid,String user_jid,int _is_admin,String admin_jid) {

		if(group_jid.equals(grp_jid))
		{
			update_user_entry(user_jid,_is_admin);
		}
		
	}
     
     String user_jid="";
     int _is_admin;
    
    /**
     * Applies a membership change on the UI thread, using the user_jid and _is_admin fields set by
     * update_user_entry.
     */
    Runnable run_on_update_user_entry=new Runnable() {
		
		@Override
		public void run() {
		
			Log.e(TAG, "======user_jid======="+user_jid);
			
			// A flag of 0 removes the member from the list in memory only. Any other value reloads
			// the whole list from the database and builds a new adapter.
			if(_is_admin==0)
			{				
			  for (int i = 0; i < grp_det_pojo.size(); i++) {
				if (grp_det_pojo.get(i).getUser_jid().equals(user_jid)) {
					grp_det_pojo.remove(i);
				}
			  }			  
			  
			}else{			
			  // Re-reading from the database picks up members whose details changed, not just one
			  // removed row.
			  grp_det_pojo= Application.dbhelper.fetch_group_details(group_jid);
			  praceble.add(pojo_class);
				
			  grp_det_adapter=new Group_details_adapter(getApplicationContext(), R.layout.group_detail_row,grp_det_pojo,0,Group_details.this);
			}
			  grp_det_list.setAdapter(grp_det_adapter);
			  grp_det_adapter.notifyDataSetChanged();
			  txt_cnt_participate.setText(String.valueOf(grp_det_pojo.size())+" of 25");
				
			  // Re-checks whether the current user is still a member, for example after being
			  // removed, and hides the rename button if not.
			  int user_available_grp=Application.dbhelper.count_user_in_grp(group_jid,Application.prefrence.get_user_email_for_chat());
				if(user_available_grp==0)
				{
					img_grp_edit.setVisibility(View.INVISIBLE);
				}else{
					img_grp_edit.setVisibility(View.VISIBLE);
				}
			
			
		}
	};
	
	/**
	 * Stores the arguments in fields because the shared Runnable takes no parameters.
	 */
	void update_user_entry(String u_jid,int is_admin)
	{
		user_jid=u_jid;
		_is_admin=is_admin;
		runOnUiThread(run_on_update_user_entry);
	}
	/**
	 * Called when a member is ticked in the successor picker. It asks for confirmation with
	 * is_admin 1 and new_created_admin 1.
	 */
	@Override
	public void on_Item_check(final String user_jid,final String user_name,final CheckBox chkbox) {

		delete_group(1,"Are you sure you want to make  '"+user_name+"'  as group admin ?",1,chkbox,user_jid);
		
	
	      
	}
	/**
	 * The progress dialog is dismissed by on_raise_error, on_net_error or on_successful_delete.
	 */
	@Override
	public void onpreexecute() {
		pdialog=new ProgressDialog(this);
		pdialog.setMessage("Please wait..");
		pdialog.setCancelable(false);
		pdialog.show();
	}
	@Override
	public void on_successful( final String message,final String group_id, final String group_jid, final String groupname, final String group_image, final String thumb) {
			
	}
	/**
	 * On a server error the dialog only closes; no roster or local data is changed.
	 */
	@Override
	public void on_raise_error(final String msg) {
		pdialog.dismiss();
		}
	@Override
	public void on_net_error() {
		
		pdialog.dismiss();
		}
	
	/**
	 * Finishes a removal after the server accepted it. type 0 removes the current user's whole
	 * group locally; type 1 removes the single member in user_jid. new_is_admin 1 sends an
	 * admin-change message instead of a delete message.
	 */
	class delete_user_from_roster extends AsyncTask<Void, Void, Void>
	{
		String user_jid;
		int type,new_is_admin;
		boolean exception=false;
		String new_admin_jid="";
		
		
		/**
		 * The values come straight from on_successful_delete.
		 */
		public delete_user_from_roster(final int type,String user_jid,final int new_admin,final String new_admin_Ujid)
		{
			this.type=type;
			this.user_jid=user_jid;		
			this.new_is_admin=new_admin;
			this.new_admin_jid=new_admin_Ujid;
		}
		
		/**
		 * The roster work runs off the UI thread, so the toast is posted back to it.
		 */
		private void show_xmpp_err()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.xmpp_err), Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		/**
		 * Shows a new progress dialog, since on_successful_delete has just dismissed the previous
		 * one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pdialog = new ProgressDialog(Group_details.this);;
			pdialog.setMessage("Please wait..");
			pdialog.setCancelable(false);
			pdialog.show();
			
		}

		/**
		 * Returns nothing. Failure is reported to onPostExecute through the exception flag.
		 */
		@Override
		protected Void doInBackground(Void... params) {
		
		 try
		 { 
			 // With a single member there are no other roster entries to update, so only the four
			 // local tables are cleared.
			 if(grp_det_pojo.size()==1)
			  {
				 Application.dbhelper.delete_group_info(group_jid);
				 Application.dbhelper.delete_group_user(group_jid);
				 Application.dbhelper.delete_group_chat(group_jid);
				 Application.dbhelper.delete_group_conversation(group_jid);
			  }else{
			 // The group is kept as a roster group named by its JID.
			 roster=HieeService.xmppConnection.getRoster();
			 RosterGroup roster_grp=roster.getGroup(group_jid);
			 
			  // Only an existing roster group gets the update message and the entry removal.
			  if(roster_grp!=null)
			   {
				exception=false;  
				
				new RosterExchangeManager(HieeService.xmppConnection);
				
				// The message goes to every JID in user_list. The subject member is user_jid, plus
				// the new admin's JID when there is one.
				if(new_is_admin==1)
				{
					if(HieeService.xmppConnection!=null)
					{
						if(HieeService.xmppConnection.isAuthenticated())
						{
						  packid=xmppsend_msg.grp_message_updation("", RosterGroupTag.rostergroup_admin.roster_group_msg(), group_jid, user_list, user_jid,new_admin_jid,"","");
						}else{
							show_xmpp_err();
						}
					}else{
						show_xmpp_err();
					}				
				}else{
					
				  if(HieeService.xmppConnection!=null)
				  {
					if(HieeService.xmppConnection.isAuthenticated())
					{
					  packid=xmppsend_msg.grp_message_updation("", RosterGroupTag.rostergroup_delete.roster_group_msg(), group_jid, user_list, user_jid,"","","");
					}else{
						show_xmpp_err();
					}
				  }else{
					  show_xmpp_err();
				  }
				}
				
				roster_grp=roster.getGroup(group_jid);
				
				 // type 0 removes every member's entry from the roster group, then deletes the
				 // group's info, users, chat and conversation rows.
				 if(type==0)
				 {
			      	for(int i=0;i<grp_det_pojo.size();i++)
				   {
					 RosterEntry roster_entry=roster_grp.getEntry(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
					 
					 Log.e(TAG, "==grp_det_pojo.get(i).getUser_jid()====="+grp_det_pojo.get(i).getUser_jid()+"===roster_entry===="+roster_entry);
					 
					 if(roster_entry!=null)
					  {
						  try {
							roster_grp.removeEntry(roster_entry);
						} catch (XMPPException e1) {
							e1.printStackTrace();
						}
					  }	
				  }
			      
			      Application.dbhelper.delete_group_info(group_jid);
				  Application.dbhelper.delete_group_user(group_jid);
				  Application.dbhelper.delete_group_chat(group_jid);
				  Application.dbhelper.delete_group_conversation(group_jid);
				  
				return null;
				 }
				 else if(type==1)
				 {
				  // type 1 removes only the named member's roster entry and database row, leaving
				  // the group itself.
				  RosterEntry roster_entry=roster_grp.getEntry(user_jid+"@"+Config.IP);
				  Log.e(TAG, "==grp_det_pojo.get(i).getUser_jid()====="+user_jid+"===roster_entry===="+roster_entry);
					
				  if(roster_entry!=null)
				   {
					  try {
						roster_grp.removeEntry(roster_entry);
					} catch (XMPPException e1) {
						e1.printStackTrace();
					}
				   }
				  
				  Application.dbhelper.delete_user_from_group(group_jid, user_jid);
				  
				  
				 }
				 
			   }else{
				  // A missing roster group counts as an error, so the toast shows. The group is
				  // rebuilt from the current members so that later attempts find it.
				  exception=true; 
			    roster_grp=roster.createGroup(group_jid);
				
			     // Members already in the roster are added directly. Others first get a
			     // "subscribed" presence and a new entry in this group, then are added if the
			     // entry now exists.
			     for(int i=0;i<grp_det_pojo.size();i++)
				   {
			     	
			     	RosterEntry entry = roster.getEntry(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
						
					if (entry != null) {
						roster_grp.addEntry(entry);
					} else {

						// The new entry is named by the bare user JID and filed under group_jid.
						Presence response = new Presence(Presence.Type.subscribed);
						response.setTo(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
						HieeService.xmppConnection.sendPacket(response);
						roster.createEntry(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP, grp_det_pojo.get(i).getUser_jid(), new String[]{group_jid});
						entry = roster.getEntry(grp_det_pojo.get(i).getUser_jid()+"@"+Config.IP);
						if (entry != null) {
							roster_grp.addEntry(entry);
						}
			     	}
				}  
			}
			 }} catch (Exception e) {
				 exception=true;
				Log.e(TAG, "======Roster delete user Exception======="+e);
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread after the roster work.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			pdialog.dismiss();
			
			// On error the user stays on this screen with a toast.
			if(exception)
			{
				  Toast.makeText(getApplicationContext(), "===Error while deleting Group..",4).show();
			}else{
				// On success the task stack is cleared and HomeActivity opens. This happens after
				// a single member's removal as well as after leaving.
				Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);		
				startActivity(intent);  
			}
		}
		
	}

	@Override
	public void on_successful(final String message) {
		
	}

	/**
	 * Server success for a remove or leave request. The progress dialog from onpreexecute closes,
	 * then the roster and database work starts.
	 */
	@Override
	public void on_successful_delete(final int type,final String user_jid,final int new_admin,final String new_admin_Ujid,
			final String w_group_jid, final String w_newgroupownerid,final String w_newowneremail, final String w_message) {
		
	
		pdialog.dismiss();
		
		Log.e(TAG, "=====type===="+type+"=user_jid==="+user_jid+"===new_admin==="+new_admin+"===new_admin_Ujid==="+new_admin_Ujid);
		
		// The type, user JID and new-admin values come back from the Group_delete_async request
		// started by the dialogs above.
		new delete_user_from_roster(type,user_jid,new_admin,new_admin_Ujid).execute();
		
	}
}
