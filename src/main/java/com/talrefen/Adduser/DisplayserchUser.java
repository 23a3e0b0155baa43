/*
 * Lists the users held by the shared Add_user_Hashmap instance and, when one is tapped, asks in a
 * dialog whether to add that user as a friend. Confirming posts the signed-in user's email, the
 * chosen user's email and add_by=user to the add-user address through an Add_friend_process task.
 * The task is handed this activity, whose Add_Friends_controll methods show a progress dialog,
 * then a toast, and open HomeActivity on success. The static friend_process links the dialog,
 * which creates it, to onSuccessfullyAdded, which uses it. A local broadcast on
 * Utils.pass_asyncdata that carries extras also sends the app to HomeActivity.
 */
package com.talrefen.Adduser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.MLRoundedImageView;
import com.talrefen.Pojo.Add_user_Hashmap;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DisplayserchUser extends ActionBarActivity implements View.OnClickListener,
         AdapterView.OnItemClickListener,Add_Friends_controll{


    /**
     * Static so the static DFragment can assign it; onSuccessfullyAdded reads it, so it must be
     * set before the task that reports success starts.
     */
    static Add_friend_process friend_process;

    ListView list_searchuser;

    static final String TAG="DisplayserchUser";

    /**
     * Shared singleton; its getList_pojo list backs both the adapter and click handling.
     */
    Add_user_Hashmap user_hashmap;

    ProgressDialog pdialog;

    SearchAdapter srch_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.displaysearchuser);

        init_actionbar();

        init_widget();

        // init_Obj must run before the log line and setAdapter, which need user_hashmap and
        // srch_adapter.
        init_Obj();

        Log.e(TAG,"===user_hashmap====size===" + user_hashmap.getChat_contact_hashmap().size());

        list_searchuser.setAdapter(srch_adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        FragmentManager fm = getSupportFragmentManager();

        DFragment d_fragment = new DFragment();

        // position indexes getList_pojo, the same list the adapter shows. set_user must be
        // called before show because onCreateDialog reads its arguments.
        d_fragment.set_user(user_hashmap.getList_pojo().get(position).getUsername(), user_hashmap.getList_pojo().get(position).getEmail());

        d_fragment.show(fm, "Add Friend");
    }

 class SearchAdapter extends BaseAdapter{

     @Override
     public int getCount() {
         // The singleton's list is read on every call rather than copied.
         return user_hashmap.getList_pojo().size();
     }

     @Override
     public Object getItem(int position) {
         return user_hashmap.getList_pojo().get(position);
     }

     @Override
     public long getItemId(int position) {
         return position;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {

         ViewHolder holder;

         // Typeface and size are applied only on inflation; recycled rows keep them.
         if (convertView == null) {

             holder = new ViewHolder();

             LayoutInflater inflater = LayoutInflater.from(DisplayserchUser.this
                         .getApplicationContext());

             convertView = inflater.inflate(R.layout.searchuser_row, parent, false);

             holder.username = (TextView) convertView.findViewById(R.id.txt_username);

             holder.img_userimage=(MLRoundedImageView)convertView.findViewById(R.id.img_userimage);

             holder.username.setTypeface(Application.helvetica_reg);

             // The size is in pixels: 19 scaled by Application.font_size.
             holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19 * Application.font_size);

             convertView.setTag(holder);

         } else {

             holder = (ViewHolder) convertView.getTag();

         }

         holder.username.setText(user_hashmap.getList_pojo().get(position).getUsername());

         // Also runs for recycled rows, so the image loader is given each row's current image
         // address.
         Application.imageLoader.displayImage(user_hashmap.getList_pojo().get(position).getProfile_image(),holder.img_userimage
                 ,Application.options);

         return convertView;
     }
 }

    void init_actionbar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle("User list");

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1ab750")));

        getSupportActionBar().setDisplayShowTitleEnabled(true);

    }

    void init_widget()
    {

        list_searchuser = (ListView) findViewById(R.id.list_searchuser);

        list_searchuser.setOnItemClickListener(this);

        // The receiver stays registered until a broadcast with extras arrives, and onReceive then
        // unregisters it, or until the screen is destroyed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(Pass_msg,
                new IntentFilter(Utils.pass_asyncdata));

    }

    void init_Obj(){

        user_hashmap=Add_user_Hashmap.getInstance();

        srch_adapter=new SearchAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in case no broadcast with extras arrived before the screen closed.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(Pass_msg);
    }

    @Override
    public void onClick(View v)
    {

        // Only btn_back is handled; other ids are ignored.
        switch (v.getId()){

            case R.id.btn_back:
                finish();
                break;
        }
    }

    // Add_Friends_controll interface implemented methods

    @Override
    public void onload(){
        // Creates a new dialog on each call; success and error dismiss the one created last.
        pdialog=new ProgressDialog(this);

        pdialog.setMessage(getResources().getString(R.string.dialog_msg));

        pdialog.show();
    }

    @Override
    public void onSuccessfullyAdded(List<Adduser_pojo> add_user,String message){
        // The null check covers a result arriving when onload has not run.
        if(pdialog!=null){pdialog.dismiss();}

        // Uses the instance that the dialog's OK handler stored before it started the task.
        friend_process.successfull_add(add_user);

        Application.showtoast.showmessage(message);

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        // Clears the task, which removes this screen along with the rest of the back stack without
        // a call to finish.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    @Override
    public void onGeterror(String message){

        if(pdialog!=null){pdialog.dismiss();}

        Application.showtoast.showmessage(message);
    }

    @Override
    public void onchnagescreen(List<Adduser_pojo> add_user)
    {

    }

    private BroadcastReceiver Pass_msg = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras = intent.getExtras();

            // Broadcasts without extras are ignored and leave the receiver registered.
            if (extras != null)
            {

                String data = extras.getString("passdata");

                Log.d(TAG,"==data===="+data);

                Intent intent1 = new Intent(context,HomeActivity.class);

                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent1);

                // Unregistering here stops a second broadcast from starting HomeActivity again.
                LocalBroadcastManager.getInstance(DisplayserchUser.this.getBaseContext()).unregisterReceiver(Pass_msg);

                finish();
            }

        }
    };

    /**
     * A static nested class, so the system can recreate it without an instance of the activity.
     */
    public static class DFragment extends DialogFragment {

        String frndname;
        String U_email;

        public DFragment newInstance() {

            DFragment dialogFragment = new DFragment();

            return dialogFragment;
        }

        /**
         * Stores both values as one arguments Bundle, replacing any earlier arguments.
         */
        void set_user(String fnm,String email) {

            Bundle args = new Bundle();
            args.putString("frndname", fnm);
            args.putString("U_email", email);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // from the arguments, which the system keeps when it recreates the dialog
            frndname = getArguments().getString("frndname");
            U_email = getArguments().getString("U_email");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.search_user_addfrnd_title))
                    .setMessage(getResources().getString(R.string.search_user_addfrnd_desc)+ " ' "+
                            frndname+ " ' ")
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Config.add_user is appended to the base address in
                                    // Config.config.
                                    String add_user_url=Config.config+ Config.add_user;

                                    ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();

                                    // The sender is the signed-in user from preferences, and
                                    // to_email is the user tapped in the list.
                                    nameValuePairs.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
                                    nameValuePairs.add(new BasicNameValuePair("to_email",U_email));
                                    nameValuePairs.add(new BasicNameValuePair("add_by","user"));

                                   friend_process=new Add_friend_process();

                                    // Creating the inner task needs the friend_process instance.
                                    // The cast needs the fragment to be shown from
                                    // DisplayserchUser; any other host activity throws
                                    // ClassCastException.
                                    Add_friend_process.Add_friend_process_async frnd_process_async =
                                            friend_process.new Add_friend_process_async(getActivity(),
                                                    add_user_url,nameValuePairs,(DisplayserchUser) getActivity());


                                    // The task gets an empty argument array because every input
                                    // already went to its constructor.
                                    AsyncTaskExecutor.executeConcurrently(frnd_process_async,new Void[0]);

                                }
                            }
                    )
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                // Left empty because AlertDialog closes itself when a button is
                                // pressed, so Cancel only dismisses the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }
                    )
                    .create();
        }
    }

    /**
     * Holds a row's views so getView can skip findViewById when it reuses a row.
     */
    static class ViewHolder {
        MLRoundedImageView img_userimage;
        TextView username;
    }
}
