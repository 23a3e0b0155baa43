/*
 * Contact page of the forward screen. It lists contacts and, when one is tapped, forwards the held
 * message to that contact unless the contact is blocked. The message and its type travel in the
 * fragment arguments so that onCreate can read them back. Sending goes through a
 * Conversation_fragment instance that is used only for its sendMessage and its activity context.
 */
package com.talrefen.Chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrefen.Application;
import com.talrefen.Conversation.Contact_adapter;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Contact_fragment extends Fragment implements AdapterView.OnItemClickListener{
    View layout_view;
    ListView list_contacts;

    Fetch_contact fetch_contact;
    List<Contact_Pojo> user_list;
    Contact_adapter contact_adapter;
    Conversation_fragment conv_frag;
    final String TAG="Contact_fragment";
    String message_type,message;

    /** The system recreates the tab with this, after a rotation or a restart of the process. */
    public Contact_fragment()
    {
    }

    /**
     * Stores the values in the arguments as well as in the fields, because onCreate overwrites the
     * fields from the arguments.
     */
    public Contact_fragment(String msg,String msg_type)
    {
        message=msg;
        message_type=msg_type;
        Bundle args=new Bundle();
        args.putString("msg",msg);
        args.putString("msg_type",msg_type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message=getArguments().getString("msg");
        message_type=getArguments().getString("msg_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout_view=inflater.inflate(R.layout.contact_fragment,null);
        init_widget();
         init_Obj();

        // Created with only the activity context. It is never shown and serves only to call
        // sendMessage, which relies on that context.
        conv_frag=new Conversation_fragment(getActivity());
        contact_runonUi();
        return layout_view;
    }

    void init_widget()
    {
        list_contacts=(ListView)layout_view.findViewById(R.id.list_contacts);
        list_contacts.setOnItemClickListener(this);

    }
    void init_Obj()
    {
        fetch_contact=new Fetch_contact(getActivity());
        user_list=new ArrayList<>();

    }

    /**
     * Replaces user_list with the freshly fetched contacts before building the adapter, so the
     * positions passed to onItemClick index the same list the ListView shows.
     */
    Runnable fetch_contact_list = new Runnable() {
        @Override
        public void run() {

           user_list.clear();
            user_list=fetch_contact.fetch_Contacts();
            contact_adapter=new Contact_adapter(getActivity(),0,user_list);
            list_contacts.setAdapter(contact_adapter);
        }
    };

    void contact_runonUi()
    {
        // Called from onCreateView on the UI thread, so runOnUiThread runs the fetch at once
        // instead of posting it.
        getActivity().runOnUiThread(fetch_contact_list);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Blocking is checked by the contact's email.
        if(!Application.dbhelper.isUserBlocked(user_list.get(i).getEmail())) {

            Application.showtoast.errorLog(TAG, "===setOnClickListener====", "==" + user_list.get(i).getEmail() + "===" + user_list.get(i).getEmail().replace("@", "$"));

            if (message_type.equals(Utils.message_type_text))

            {
                conv_frag.sendMessage(message, message_type, user_list.get(i).getEmail().replace("@", "$"), user_list.get(i).getUsername(), user_list.get(i).getProfile_image(), user_list.get(i).getEmail(), 0, user_list.get(i).getProfile_image(), user_list.get(i).getThumb_image_path(), user_list.get(i).getImage_path(), 0, "", null, "");
            } else if (message_type.equals(Utils.message_type_sticker)) {
                conv_frag.sendMessage(message, message_type, user_list.get(i).getEmail().replace("@", "$"), user_list.get(i).getUsername(), user_list.get(i).getProfile_image(), user_list.get(i).getEmail(), 0, user_list.get(i).getProfile_image(), user_list.get(i).getThumb_image_path(), user_list.get(i).getImage_path(), 0, "", null, "");
            }
        }
        else{
        Application.showtoast.showmessage("This user is blocked..");
    }

    }
}
