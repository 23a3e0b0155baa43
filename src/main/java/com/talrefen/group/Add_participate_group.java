/*
 * Lets the user pick contacts who are not yet in a group and add them to it. onCreate reads the
 * group jid, name, size and details from the intent, lists the remaining contacts, and loads the
 * group picture urls from the database. Tapping done posts the selected emails to the join url
 * through Group_join_async, whose callbacks show and dismiss a progress dialog. When the server
 * reports success, an XmppGroupcreate Add_new_member_invitation is run with this activity as its
 * listener, and Onsuccessfully_created then stores the new members locally and closes the screen.
 */
package com.talrefen.group;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.talrefen.Application;
import com.talrefen.AsyncTaskExecutor;
import com.talrefen.Config;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.setting.Itemclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Add_participate_group extends AppCompatActivity implements Itemclick,Group_create_Inter, Group_async_method {

    ListView listview_invite_people;
    List<Contact_Pojo> user_list=new ArrayList<Contact_Pojo>();
    /**
     * Contacts currently ticked in the list, kept in sync by Onitemselect; it feeds both the join
     * request and the XMPP invitation and is cleared once members are saved.
     */
    List<Contact_Pojo> select_frnd_list=new ArrayList<Contact_Pojo>();
    Map<String,Boolean> select_user=new HashMap<String,Boolean>();
    Fetch_contact fetch_contact;
    Select_frnd_pojo frnds_pojo;

    XmppGroupcreate xmpp_group_create;
    String group_jid="",group_name="",grp_user_list="",grp_join_url="";
    ProgressDialog pdialog;
    List<NameValuePair> namevalues;
    ArrayList<Group_details_pojo> grp_det_pojo;
    Group_Infopojo info_pojo;
    String img_url="",thumb_url="";
    /**
     * Existing member count from the intent (0 if absent); used for the 25 member cap and as the
     * starting index into the group colour list.
     */
    int grp_size;
    final String TAG="Add_participate_group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_member_in_grp);
        init_actionbar();
        init_widget();
        grp_join_url= Config.config + Config.joingroup;
        grp_det_pojo= getIntent().getParcelableArrayListExtra("grp_det");
        group_jid=getIntent().getStringExtra("grp_jid");
        group_name=getIntent().getStringExtra("grp_nm");
        grp_size=getIntent().getIntExtra("grp_size",0);
        fetch_contact=new Fetch_contact(getApplicationContext());
        xmpp_group_create=XmppGroupcreate.getInstance();
        // Must run after group_jid and fetch_contact are set above, since the contact query
        // filters out people already in this group.
        fetch_and_display_frnds();
        // The picture urls read here are later handed to the invitation task.
        info_pojo= Application.dbhelper.get_groupdet(group_jid);
        thumb_url=info_pojo.getGroup_pic_thumburl();
        img_url=info_pojo.getGroup_picurl();

    }


    void init_widget(){
        listview_invite_people=(ListView)findViewById(R.id.listview_invite_people);
    }

    void fetch_and_display_frnds(){
        frnds_pojo=Select_frnd_pojo.getInstance();
        user_list=fetch_contact.fetch_uncommon_Contacts_for_group(group_jid);
        // The adapter gets this activity as its Itemclick listener, so row ticks arrive in
        // Onitemselect.
        Select_frnd_adapter frnd_adapter=new Select_frnd_adapter(getApplicationContext(),R.layout.select_frnd_row,user_list,this,1);
        listview_invite_people.setAdapter(frnd_adapter);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared group menu is reused, so next and plus are hidden for this screen.
        menu.findItem(R.id.ic_next).setVisible(false);
        menu.findItem(R.id.ic_plus).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;

            case R.id.ic_done:
                // A toast is shown only when there is no connection object; if the connection is
                // down, not authenticated, or nothing is selected, the tap does nothing.
                if(HieeService.xmppConnection!=null) {
                    if (HieeService.xmppConnection.isConnected() && HieeService.xmppConnection.isAuthenticated()) {
                        if (select_frnd_list.size() > 0) {
                            // Caps the group at 25 members in total: with grp_size 23, adding 3
                            // gives 26, so the toast is shown and no request is sent.
                            if ((grp_size + select_frnd_list.size()) <= 25) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < select_frnd_list.size(); i++) {
                                    if (stringBuilder.length() > 0) {
                                        stringBuilder.append(",");
                                    }
                                    stringBuilder.append("" + select_frnd_list.get(i).getEmail());
                                    Log.e("=select_frnd_list==", "===select_frnd_list===" + select_frnd_list.get(i).getUsername());
                                }
                                grp_user_list = stringBuilder.toString();
                                namevalues = new ArrayList<NameValuePair>();
                                namevalues.add(new BasicNameValuePair("email", Application.prefrence.get_user_email()));
                                namevalues.add(new BasicNameValuePair("group_jid", group_jid));
                                namevalues.add(new BasicNameValuePair("userlist", grp_user_list));
                                Group_join_async grp_join_async = new Group_join_async(getApplicationContext(), this, grp_join_url, namevalues);
                                // Runs the join request concurrently; its onpreexecute creates the
                                // progress dialog the other callbacks dismiss.
                                AsyncTaskExecutor.executeConcurrently(grp_join_async, new Void[0]);
                            } else {
                                Application.showtoast.showmessage("you can add upto 25 members..");
                            }
                        }
                    }
                }else{
                    Application.showtoast.showmessage("Error while in add participate in group..");
                }
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void OnInit() {

    }

    @Override
    public void Onsuccessfully_created(String grp_jid, String picurl, String thumburl) {
        // pdialog is the one created in onpreexecute during the join request.
        pdialog.cancel();
        List<String> grp_clr= Application.showtoast.get_grp_clr();
        // Colours are assigned by position: with grp_size 5, the first new member gets
        // grp_clr.get(5), the next get(6), and so on.
        int size=grp_size;
        for(Contact_Pojo pojo:select_frnd_list){
            Log.e("Add_participate_group","===existng_grop_pojo ===HereHere========="+ select_frnd_list.size());
          // Inserts a member row only when the database has none for this group and email, so
          // repeated callbacks do not duplicate members.
          int cnt= Application.dbhelper.count_user_in_grp(group_jid,pojo.getEmail());
            if(cnt==0){
                // Members are stored with '@' in the email replaced by '$'.
                Application.insertdata.insert_Group_UserInfo(group_jid,pojo.getEmail().replace("@","$"),"n",1,grp_clr.get(size),0);
            }
            size++;
        }

        try {
            // Blocks the calling thread for one second before clearing the selection and
            // finishing.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The selection map lives in a shared singleton, so it is cleared here to keep the next
        // selection screen from starting with these ticks.
        Select_frnd_pojo frnd_pojo= Select_frnd_pojo.getInstance();
        frnd_pojo.getSelect_user().clear();
        select_frnd_list.clear();
        finish();
    }

    @Override
    public void OnError_whilecreate() {
        pdialog.dismiss();
        Application.showtoast.showmessage("Error while Add participate..");
    }


    @Override
    public void Onitemselect(Contact_Pojo pojo, int checked, Map<String, Boolean> frnd_lst) {
        // A checked value of 1 adds the contact unless the list already contains it by equals; any
        // other value removes entries whose email matches.
        if(checked==1){
            if(!select_frnd_list.contains(pojo)){
                select_frnd_list.add(pojo);
            }
        }else{
            for(int i=0;i<select_frnd_list.size();i++){
                if(select_frnd_list.get(i).getEmail().equals(pojo.getEmail())){
                    select_frnd_list.remove(i);
                }
            }
        }
        for(int i=0;i<select_frnd_list.size();i++){
            Log.e("=select_frnd_list==", "===select_frnd_list===" + select_frnd_list.get(i).getUsername());
        }
    }

    @Override
    public void onpreexecute() {
        // A fresh dialog is made for each request and shown only while the activity is not
        // finishing, so a late callback does not show it on a closing screen.
        pdialog=new ProgressDialog(this);
        pdialog.setMessage("please wait..");
        if(!isFinishing()) {
            pdialog.show();
        }
    }

    /**
     * The group creation result is not used on this screen beyond closing the dialog.
     */
    @Override
    public void on_successful(String message, String group_id, String group_jid, String groupname, String group_image, String thumb) {
        pdialog.dismiss();
    }

    @Override
    public void on_raise_error(String msg) {
        pdialog.dismiss();
        Application.showtoast.showmessage(msg);
    }

    @Override
    public void on_net_error() {
        pdialog.dismiss();
        Application.showtoast.showmessage(getResources().getString(R.string.network_problem));
    }

    /**
     * Server accepted the new members; the XMPP invitation is sent next with the same selection,
     * group details and picture urls, and its completion leads to Onsuccessfully_created.
     */
    @Override
    public void on_successful(String message) {
        pdialog.dismiss();
        xmpp_group_create.new Add_new_member_invitation(group_jid,group_name,select_frnd_list,this,grp_det_pojo,img_url,thumb_url).execute();
    }

    /**
     * Member deletion events are not handled on this screen.
     */
    @Override
    public void on_successful_delete(int type, String user_jid, int new_admin, String new_admin_Ujid,String w_group_jid,String w_newgroupownerid,String w_newowneremail,String w_message) {

    }
}
