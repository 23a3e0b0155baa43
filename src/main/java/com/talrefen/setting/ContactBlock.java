/*
 * Lists contacts from the local database that the caller picks with the integer extra
 * "blockunblock", where 0 shows the block list and any other value the unblock list. The user
 * blocks or unblocks a contact by ticking its row. The row's checkbox listener stores the endpoint
 * in blockUnblockURL and opens a yes/no dialog. Yes fills nameValuePairs and starts
 * BlockUnblock_Asyn, which posts them and maps the reply into serhch_userlist; if the first
 * entry's status is "true", it updates the database and fetchblockunblockcontact reloads the rows.
 * These activity fields are shared by adapter, dialog and task, so the URL must be set and the
 * pairs filled before the task runs.
 */
package com.talrefen.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.MLRoundedImageView;
import com.talrefen.Network.Connectivity;
import com.talrefen.Pojo.Adduser_pojo;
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

public class ContactBlock extends AppCompatActivity{

	ListView list_contact_block;
	TextView txt_title;
	View title_bar;
	
	/**
	 * Read from the intent extra. 0 selects the block title, the user_block endpoint and the
	 * "user_block" reply key; any other value selects the unblock counterparts.
	 */
	int blockunblock;
	static final String TAG ="ContactBlock";
	ContactBlockUnBlockAdapter contactBlockUnBlockAdapter;
	/**
	 * Set by a row's checkbox listener just before its confirmation dialog opens, and read later
	 * by BlockUnblock_Asyn, so the most recent tick decides the endpoint.
	 */
	String blockUnblockURL;
	/**
	 * Reset to an empty list in onPreExecute and replaced by the parsed reply; only the first
	 * entry's status is ever checked.
	 */
	List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();

	/**
	 * Backing list for the adapter, cleared and refilled by fetchblockunblockcontact.
	 */
	List<ContactMutePojo> blockContactMutePojos=new ArrayList<ContactMutePojo>();
	
	 /**
	  * Request parameters, cleared and refilled in the dialog's yes handler right before the task
	  * starts.
	  */
	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_mute);
		// blockunblock still holds its default 0 here, so init_actionbar sets the block title; the
		// branch below replaces it once the extra has been read.
		init_actionbar();
		// Must run before init_TextSize and init_FontTypeFace, which both use txt_title.
		init_widget();
		init_TextSize();
		init_FontTypeFace();
		// The adapter must exist before fetchblockunblockcontact attaches it to the list.
		initObjects();
		
		// Without extras nothing is loaded and no adapter is attached, so the list stays empty.
		if (getIntent().getExtras()!=null){
			blockunblock=getIntent().getExtras().getInt("blockunblock");
			Log.v("blockunblock", blockunblock+"");
			if (blockunblock==0){
				getSupportActionBar().setTitle(getResources().getString(R.string.block_frnds));
			}else{
				getSupportActionBar().setTitle(getResources().getString(R.string.unblock_frnds));
			}
			fetchblockunblockcontact(blockunblock);
		}
		
		
	}
	
	void init_widget(){
		txt_title = (TextView) findViewById(R.id.txt_title);
		list_contact_block = (ListView) findViewById(R.id.list_contact);
		
		title_bar = findViewById(R.id.title_bar);
		Utils.settitle_height(title_bar);
		title_bar.setBackgroundResource(R.drawable.header);
		
	}
	
	void init_actionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (blockunblock==0){
			getSupportActionBar().setTitle(getResources().getString(R.string.block_frnds));
		}else{
			getSupportActionBar().setTitle(getResources().getString(R.string.unblock_frnds));
		}
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        getSupportActionBar().setDisplayShowTitleEnabled(true);


    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) button is handled, closing the activity; true is returned for every
		// item, so all are treated as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;
		}

		return true;
	}
	
	void init_TextSize(){
		// Tablets take the size from a dimension resource; phones use 18 times
		// Application.font_size in pixels, so a font_size of 1.5 gives 27px.
		if (Application.is10Tab)	{
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,( getResources().getDimension(R.dimen.title_font)));
		}else if(Application.is7Tab){
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getResources().getDimension(R.dimen.title_font)));
		}else {
			txt_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*Application.font_size);
		}

	}
	
	void init_FontTypeFace(){
		
		txt_title.setTypeface(Application.helvetica_neue_thin);
	}
	
	void initObjects(){
		contactBlockUnBlockAdapter = new ContactBlockUnBlockAdapter();
	}
	
	/**
	 * Reads the rows for code from dbhelper, builds one ContactMutePojo per row into
	 * blockContactMutePojos, then reattaches the adapter. An empty cursor leaves the list empty,
	 * but the adapter is still attached.
	 */
	void fetchblockunblockcontact(int code){
		blockContactMutePojos.clear();
		
		Cursor cursor=Application.dbhelper.fetch_blockcontact(code);
		// The count check keeps the do-while from reading a row of an empty cursor; moveToFirst
		// positions the cursor before the first read.
		if (cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				String User_id =cursor.getString(cursor.getColumnIndex("user_id"));
				String email_id=cursor.getString(cursor.getColumnIndex("email_id"));
				String phonenumber=cursor.getString(cursor.getColumnIndex("phonenumber"));
				// The display name is looked up by email; a null or empty result falls back to the
				// email itself.
				String contactname = Utils.getContactName(getApplicationContext(), email_id);
				
				if (contactname==null || contactname.length()==0){
					contactname=email_id;
				}
				String username=cursor.getString(cursor.getColumnIndex("username"));
				String is_hieeuser=cursor.getString(cursor.getColumnIndex("is_hieeuser"));
				String is_contact=cursor.getString(cursor.getColumnIndex("is_contact"));
				String profile_pic=cursor.getString(cursor.getColumnIndex("prof_pic_url"));
				String date=cursor.getString(cursor.getColumnIndex("date"));
				int block=cursor.getInt(cursor.getColumnIndex("block"));
				int mute=cursor.getInt(cursor.getColumnIndex("mute"));
				Log.d(TAG, "==User_id=="+User_id +"===email_id==="+email_id+"==phonenumber=="+phonenumber+"==contactname="+contactname+"===username==="+username+"=is_hieeuser=="+is_hieeuser+
						"=is_contact=="+is_contact+"===profile_pic==="+profile_pic+"==date=="+date+"==block=="+block+"==mute=="+mute);
				
				ContactMutePojo contactMutePojo=new ContactMutePojo();
				// profile_pic is passed in two argument positions.
				contactMutePojo.set_Contact(User_id,contactname, email_id, phonenumber, profile_pic, profile_pic, is_hieeuser, is_contact, date,mute,block);
				blockContactMutePojos.add(contactMutePojo);
				
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		// Setting the adapter again rebinds the list to the refreshed rows and makes the ListView
		// re-read getViewTypeCount, which changes with the list size.
		list_contact_block.setAdapter(contactBlockUnBlockAdapter);
	}

    /**
     * Posts nameValuePairs to blockUnblockURL off the main thread behind a progress dialog;
     * blockunblockid and useremailid are only used on success, for the database update.
     */
    public class BlockUnblock_Asyn extends AsyncTask<Void, Void, Void> {
        boolean exception = false;
        ProgressDialog pdialog;
        int blockunblockid;
        String useremailid;

        public BlockUnblock_Asyn(int blockunblockid, String useremailid) {
            this.blockunblockid = blockunblockid;
            this.useremailid = useremailid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a reply from an earlier run can't count as success when this run
            // sends no request.
            serhch_userlist = new ArrayList<Adduser_pojo>();
            pdialog = new ProgressDialog(ContactBlock.this);
            pdialog.setMessage(getResources().getString(
                    R.string.please_wait));
            pdialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdialog.dismiss();
            // Set by any parse or IO failure in doInBackground.
            if (exception) {
                Application.showtoast.showmessage(getResources().getString(R.string.reg_exception));
                // Reloading redraws the rows, so the checked box is cleared.
                fetchblockunblockcontact(blockunblock);
                return;
            }

            // Success needs a non-empty reply whose first status is exactly "true". Otherwise
            // nothing is updated or reloaded, including when no request was sent.
            if (!serhch_userlist.isEmpty()
                    && serhch_userlist.get(0).getStatus() != null
                    && serhch_userlist.get(0).getStatus()
                    .equals("true")) {

                Application.dbhelper.updateblockunblock(blockunblockid,useremailid);
                fetchblockunblockcontact(blockunblock);

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int status = Connectivity.getConnectivityStatus(getApplicationContext());
            // The request is sent only when the connectivity status is 1. Otherwise
            // serhch_userlist stays empty.
            if (status == 1) {
			// Unknown properties are ignored, so reply fields missing from Adduser_pojo don't
			// raise JsonMappingException.
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    JSONArray entryArray;
                    // The reply key follows the activity's blockunblock, matching the endpoint the
                    // checkbox listener chose.
                    if (blockunblock == 0) {
                        entryArray = new Parser().post_data(blockUnblockURL,nameValuePairs).getJSONArray("user_block");
                    } else {
                        entryArray = new Parser().post_data(blockUnblockURL,nameValuePairs).getJSONArray("user_unblock");
                    }
                    Log.e("entryArray.toString()", "" + entryArray.toString());
                    // The TypeReference keeps the generic element type, so Jackson builds
                    // Adduser_pojo objects rather than maps.
                    serhch_userlist = objectMapper.readValue(
                            entryArray.toString(),
                            new TypeReference<List<Adduser_pojo>>() {
                            });

                } catch (JSONException e) {
                    exception = true;
                    Log.e(TAG, "JSONException==" + e);
                    e.printStackTrace();

                } catch (JsonParseException e) {
                    // Jackson's JsonParseException and JsonMappingException both extend
                    // IOException, so their catch blocks must stay ahead of the IOException one.
                    exception = true;
                    Log.e(TAG, "JsonParseException==" + e);
                    e.printStackTrace();

                } catch (JsonMappingException e) {
                    exception = true;
                    Log.e(TAG, "JsonMappingException==" + e);
                    e.printStackTrace();

                } catch (IOException e) {
                    exception = true;
                    Log.e(TAG, "IOException==" + e);
                    e.printStackTrace();

                }
            }
            return null;
        }
    }

    /**
     * Shows the confirmation for one contact. touserid is only logged; type and emailid go to the
     * task; checkBox is unticked on no.
     */
    public void BlockUnblcokDialog(String blockunblcok, String message,
               final String touserid, final int type,
               final String emailid, final CheckBox checkBox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactBlock.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(blockunblcok);
        builder.setMessage(message);
        // Cancelable, so back or an outside touch closes it without either handler; then no
        // request is sent and the box stays ticked.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first so pairs from an earlier request don't pile up in the
                        // shared list.
                        nameValuePairs.clear();
                        nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
                        nameValuePairs.add(new BasicNameValuePair("to_useremail", emailid));
                        Log.e(TAG, "==nameValuePairs==" + nameValuePairs+"===touserid====="+touserid);
                        // The task is started only after the pairs are filled; it reads
                        // blockUnblockURL, which the row listener set before opening this dialog.
                        new BlockUnblock_Asyn(type, emailid).execute();
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Unticking fires the row's listener with false, which sets the same
                        // unchecked drawable again.
                        checkBox.setButtonDrawable(R.drawable.unchkbox);
                        checkBox.setChecked(false);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

	/**
	 * Binds blockContactMutePojos to contact_mute_row views, each with a name, a picture and a
	 * checkbox that starts the block or unblock flow.
	 */
	public class ContactBlockUnBlockAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		android.widget.AbsListView.LayoutParams   date_parms	;
		ViewGroup.LayoutParams   img_params	;
		ViewGroup.LayoutParams   row_params	;
		public ContactBlockUnBlockAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return blockContactMutePojos.size();

		}

		@Override
		public Object getItem(int position) {
			return blockContactMutePojos.get(position);
			
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public int getViewTypeCount() {
			
			// one view type per row
		      return blockContactMutePojos.size()>0?blockContactMutePojos.size():super.getViewTypeCount();
		}

		
		/**
		 * Paired with one view type per row, a recycled view only comes back to its own position,
		 * so a holder and its checkbox are never reused for another contact. An empty list falls
		 * back to the base count of 1.
		 */
		@Override
		public int getItemViewType(int position) { 

		    return position;

		} 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Sizing runs only when a row is first inflated; recycled views keep the sizes they
			// were given then.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contact_mute_row, parent, false);
				holder = new ViewHolder();
				holder.img_userimage = (MLRoundedImageView) convertView.findViewById(R.id.img_userimage);

				holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);

				holder.txt_username = (TextView) convertView.findViewById(R.id.txt_username);
				holder.img_user_linear = (LinearLayout) convertView.findViewById(R.id.img_user_linear);
				holder.relative_parent = (RelativeLayout) convertView.findViewById(R.id.relative_parent);
				convertView.setTag(holder);

				// 10-inch tablets get 120px rows with 80px pictures, and 7-inch tablets 100px rows
				// with 75px pictures. Phones keep the row size and get a 60dp picture, so a
				// density of 2 gives 120px.
				img_params = holder.img_user_linear.getLayoutParams();
				if (Application.is10Tab) {
					row_params = holder.relative_parent.getLayoutParams();
					row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					row_params.height = 120;
					holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					img_params.width = 80;
					img_params.height = 80;
					holder.relative_parent.setLayoutParams(row_params);
				}else if (Application.is7Tab) {
					row_params = holder.relative_parent.getLayoutParams();
					row_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					row_params.height = 100;
					holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_PX,getApplicationContext().getResources().getDimension(R.dimen.conv_user_font));
					img_params.width = 75;
					img_params.height = 75;
					holder.relative_parent.setLayoutParams(row_params);
				}else{
					holder.txt_username.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
					img_params.width =(int)(60* Utils.density);
					img_params.height = (int)(60*Utils.density);

				}
				holder.img_user_linear.setLayoutParams(img_params);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContactMutePojo contactMutePojo = blockContactMutePojos.get(position);

			// An empty username leaves the previous text in place; with per-position view types,
			// that view last showed this same contact.
			if (!TextUtils.isEmpty(contactMutePojo.getUsername())) {
				
				holder.txt_username.setText(contactMutePojo.getUsername());
			}
			
			if (!TextUtils.isEmpty(contactMutePojo.getThumb())) {
				Application.imageLoader.displayImage(contactMutePojo.getThumb(), holder.img_userimage,Application.options);
			}
			// The listener is replaced on every bind and closes over this position's contact and
			// holder.
			holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					Log.v("isChecked", ""+isChecked);
					if (isChecked) {
						holder.checkBox1.setButtonDrawable(R.drawable.chkbox);
						Log.e(TAG, "==contactMutePojo.getEmail()=="+contactMutePojo.getEmail());
						// The block list passes type 1 and the unblock list type 0; the task hands
						// that value to updateblockunblock as blockunblockid.
						if (blockunblock==0){
							
							blockUnblockURL =Config.config+Config.user_block;
                             String message = String.format(getResources().getString(R.string.blockmessage),contactMutePojo.getUsername());
                            BlockUnblcokDialog(getResources().getString(R.string.block),message,contactMutePojo.getUser_id(),1,contactMutePojo.getEmail(),holder.checkBox1);
							
						}else{
							
							blockUnblockURL =Config.config+Config.user_unblock;
                            String message = String.format(getResources().getString(R.string.unblockmessage),contactMutePojo.getUsername());
                            BlockUnblcokDialog(getResources().getString(R.string.unblock),message,contactMutePojo.getUser_id(),0,contactMutePojo.getEmail(),holder.checkBox1);

						}
					}else{
						holder.checkBox1.setButtonDrawable(R.drawable.unchkbox);
					}
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			public MLRoundedImageView img_userimage;
			public CheckBox checkBox1 ;

			public TextView txt_username;
			LinearLayout img_user_linear;
			RelativeLayout		relative_parent	;

		}
		
	}
}
