/*
 * Conversation page of the forward screen, and also the send path that both forward pages use. It
 * lists existing conversations, refreshed on every resume, and on a tap forwards the held text or
 * sticker message to that one-to-one chat or group unless the user is blocked. sendMessage stores
 * the message as pending and sends it over the XMPP connection held by HieeService when that
 * connection is authenticated. It then marks the message sent and opens the matching chat screen.
 * The context field must be set, by a constructor or by onCreate, before sendMessage runs.
 */
package com.talrefen.Chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvorio.widget.StaticData;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Conversation.Contact_adapter;
import com.talrefen.Conversation.Conversation_adapter;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.R;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Utils.Utils;
import com.talrefen.group.GroupChat;
import com.talrefen.group.Group_details_pojo;

import java.util.ArrayList;
import java.util.List;

public class Conversation_fragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {
    View layout_view;

    ListView list_conversation;
    Conversation_adapter conv_adapter;

    Fetch_contact fetch_contact;

    List<Contact_Pojo> user_list=new ArrayList<>();
    /**
     * Replaced by the fetched list in every onResume, so tap positions index the list the current
     * adapter shows.
     */
    List<Conversation_Pojo> conv_list=new ArrayList<>();
    Contact_adapter contactadapter;
    final String TAG="Conversation_fragment";
    String message_type,message;
    Context context;
    ViewPager viewpager;

    ListView contact_list;
    /**
     * Full jids of the tapped group's members, other than the current user. The list is cleared
     * and rebuilt on each tap on a group row.
     */
    List<String> grp_user_list=new ArrayList<>();

    List<Group_details_pojo> grp_det_pojo;

    /** The system recreates the tab with this, after a rotation or a restart of the process. */
    public Conversation_fragment()
    {
    }

    /**
     * Also copies the values into the arguments, because onCreate reads message and type back from
     * there.
     */
    public Conversation_fragment(Context context,String msg,String msg_type)
    {
        message=msg;
        message_type=msg_type;
        this.context=context;
        Bundle args=new Bundle();
        args.putString("msg",msg);
        args.putString("msg_type",msg_type);
        setArguments(args);
    }

    /**
     * Sets only the context, which is all sendMessage needs; message and type stay null.
     */
    public Conversation_fragment(Context context)
    {
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message=getArguments().getString("msg");
        message_type=getArguments().getString("msg_type");
        // Replaces any context passed to a constructor with the hosting activity.
        context=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout_view=inflater.inflate(R.layout.conversation_fragment,null);
        init_widget();
        init_Obj();



        return layout_view;
    }

    void init_widget()
    {
        list_conversation=(ListView)layout_view.findViewById(R.id.list_conversation);
        list_conversation.setOnItemClickListener(this);
    }

    void init_Obj()
    {
        fetch_contact=new Fetch_contact(getActivity());

        
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so conversations added while the user was away show up on return.
        conv_list.clear();
        conv_list=fetch_contact.fetch_conversation();

        // With no conversations, the list is hidden instead of being given an empty adapter.
        if(conv_list.size()==0)
        {
            list_conversation.setVisibility(View.GONE);
        }else
        {
            list_conversation.setVisibility(View.VISIBLE);
            conv_adapter=new Conversation_adapter(getActivity(),0,conv_list,1);
            list_conversation.setAdapter(conv_adapter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        if(!Application.dbhelper.isUserBlocked(conv_list.get(i).getUser_jid())) {

            Application.showtoast.errorLog(TAG, "===setOnClickListener====", "==" + conv_list.get(i).getUser_jid() + "===" + conv_list.get(i).getUser_jid().replace("@", "$"));


            // For a group row, recipients come from the stored group details. The entry whose jid
            // equals the current user's chat email is skipped, and '@' plus Config.IP is appended
            // to each other member, so member bob becomes bob@ followed by that value.
            if (conv_list.get(i).getIs_group() == 1) {
                grp_det_pojo = Application.dbhelper.fetch_group_details(conv_list.get(i).getGroup_jid());
                grp_user_list.clear();

                // group members other than the current user, as full jids
                for (int j = 0; j < grp_det_pojo.size(); j++) {
                    if (!grp_det_pojo.get(j).getUser_jid().equals(Application.prefrence.get_user_email_for_chat()))

                        grp_user_list.add(grp_det_pojo.get(j).getUser_jid() + "@" + Config.IP);
                }
            }

            // Only text and sticker types are forwarded. The recipient is the conversation's jid
            // with '@' replaced by '$', so x@y becomes x$y. The group flag, group jid, member list
            // and group name come from the tapped row.
            if (message_type.equals(Utils.message_type_text))

            {
                sendMessage(message, message_type, conv_list.get(i).getUser_jid().replace("@", "$"), conv_list.get(i).getUsername(), conv_list.get(i).getProf_pic_url(), conv_list.get(i).getUser_jid(), 0, conv_list.get(i).getProf_pic_url(), conv_list.get(i).getProf_pic_thumbpath(), conv_list.get(i).getProf_pic_path(), conv_list.get(i).getIs_group(), conv_list.get(i).getGroup_jid(), grp_user_list, conv_list.get(i).getGroup_name());
            } else if (message_type.equals(Utils.message_type_sticker)) {
                sendMessage(message, message_type, conv_list.get(i).getUser_jid().replace("@", "$"), conv_list.get(i).getUsername(), conv_list.get(i).getProf_pic_url(), conv_list.get(i).getUser_jid(), 0, conv_list.get(i).getProf_pic_url(), conv_list.get(i).getProf_pic_thumbpath(), conv_list.get(i).getProf_pic_path(), conv_list.get(i).getIs_group(), conv_list.get(i).getGroup_jid(), grp_user_list, conv_list.get(i).getGroup_name());
            }
        }
        else{
            Application.showtoast.showmessage("This user is blocked..");
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Stores, sends and opens the chat for one forwarded message. Callers pass the recipient jid
     * already carrying '$' in place of '@'.
     */
    void sendMessage(String message,String message_type,String user_jid,String name,String img,String email,int unread_msg,String prof_pic_url,String thumbpath,String prof_pic_path,int _isgrp,String grp_jid,List<String> user_list,String gname)
    {
        Xmppsendmsg xmppsend_msg= Xmppsendmsg.getInstance();
        ConvertUTCDate utcdate=new ConvertUTCDate(context);
        // The stored timestamp text, its day-month and minute parts, and the millisecond value are
        // all derived from the same stored time preference.
        String current_date_time=utcdate._funConvertdate(Application.prefrence.Gettime());
        String ddmm= utcdate._fun_getddmm(current_date_time);
        String get_min=utcdate._fun_getmin(current_date_time);

        Log.d("Chat","===current_date_time==="+current_date_time+"==ddmm===="+ddmm+"===get_min==="+get_min);

        long milli_sec= utcdate._fun_getmillisec(Application.prefrence.Gettime());
        long id;

        // One-to-one messages are stored under the recipient jid. Group messages are stored under
        // the current user's chat email, with the group jid in its own column. Every row starts as
        // PENDING, with this timestamp in both date fields.
        if(_isgrp==0) {

            id = xmppsend_msg.insert_database_value
                    (context, user_jid, Utils.sent, message, message_type, current_date_time, current_date_time, "", ddmm, get_min, "" + milli_sec,
                            Message_deliver.PENDING.message_status(), email, 0, "0", "0",_isgrp,grp_jid,Application.prefrence.Getread_receipt());

        }else{

            id = xmppsend_msg.insert_database_value
                    (context, Application.prefrence.get_user_email_for_chat(), Utils.sent, message, message_type, current_date_time, current_date_time, "", ddmm, get_min, "" + milli_sec,
                            Message_deliver.PENDING.message_status(), email, 0, "0", "0",_isgrp,grp_jid,Application.prefrence.Getread_receipt());


        }

        // Sending needs both a live connection and authentication. Without them the row stays
        // PENDING and a toast is shown, but the chat screen still opens below.
        if(HieeService.xmppConnection!=null)
        {
            if(HieeService.xmppConnection.isAuthenticated())
            {
                Log.e(TAG, "===user_jid=" + user_jid);
                String packid = xmppsend_msg.send_to_user_message(user_jid, message, message_type, _isgrp, grp_jid, user_list);

                // Links the stored row to the packet id returned by the send and marks it SENT;
                // the database id is narrowed to int here.
                Application.insertdata.Update_Chat((int) id, packid, Message_deliver.SENT.message_status());
            }else {
                Toast.makeText(context,context.getResources().getString(R.string.xmpp_err),Toast.LENGTH_SHORT).show();
            }
        }else
        {
            Toast.makeText(context,context.getResources().getString(R.string.xmpp_err),Toast.LENGTH_SHORT).show();
        }

        Bundle bundle;
        Intent intent;
        // Opens the one-to-one Chat with the contact's name, images and email, or GroupChat with
        // the group name and jid. Both carry a screen_type showing they were reached from
        // forwarding.
        if(_isgrp==0)
        {
      intent=new Intent(context, Chat.class);
      bundle=new Bundle();

        bundle.putString("name",name);
        bundle.putString("img",img);
        bundle.putString("email",(email));
        bundle.putString("l_img",(prof_pic_url));
        bundle.putString("thumb",(thumbpath));
        bundle.putString("img_path",(prof_pic_path));
        bundle.putString("unread","0");
        bundle.putString("screen_type",StaticData.screen_fwd);
        intent.putExtras(bundle);
        }
        else{
            intent=new Intent(context, GroupChat.class);
            bundle=new Bundle();
            bundle.putString("g_gname",gname);
            bundle.putString("g_jid",grp_jid);
            bundle.putString("screen_type",StaticData.screen_fwd);
            intent.putExtras(bundle);

        }
        context.startActivity(intent);


    }

}
