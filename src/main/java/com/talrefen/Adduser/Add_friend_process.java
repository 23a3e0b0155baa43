/*
 * Adds a user as a friend in two stages. The inner AsyncTask posts the given form pairs to a URL
 * off the main thread, maps the response's "adduser" array to Adduser_pojo objects with Jackson,
 * and reports back on the UI thread through Add_Friends_controll. successfull_add, called
 * separately with such a list, writes its first entry into the local contact store, inserting or
 * updating depending on an existing count. When the XMPP service is online, it also adds a
 * matching roster entry if none exists. The two pieces share no fields and meet only through the
 * returned list.
 */
package com.talrefen.Adduser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Add_user_Hashmap;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.R;
import com.talrefen.Utils.Utils;
import com.talrefen.parsing.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_friend_process {

    final String TAG = "Add_friend";
    /**
     * Expects a non-empty list and reads only its first element; an empty list throws
     * IndexOutOfBoundsException at the first get(0).
     */
    public void successfull_add(List<Adduser_pojo> add_user)
    {
        Add_user_info_pojo info_pojo = Application.dbhelper.Count_user_add_by(add_user.get(0).getEmail());
        // A null lookup result is treated like a zero count and leads to an insert.
        if (info_pojo != null)
        {
            if(info_pojo.getCount() == 0) {
                Application.insertdata.insert_Contact_query(add_user.get(0).getUser_id(), add_user.get(0).getEmail(), add_user.get(0).getPhone(), "", add_user.get(0).getUsername(), 1, 0,
                        add_user.get(0).getProfile_image(), "", "", "", add_user.get(0).getDate(), add_user.get(0).getBlock(), add_user.get(0).getMute(), add_user.get(0).getAdd_by(),add_user.get(0).getThumb());
            }
            else
            {
                // For an existing contact, only add_by, profile image, thumb and username are
                // rewritten; this comparison decides whether the EMAIL tag or the USER tag is
                // written as add_by.
                if(add_user.get(0).getAdd_by().equals(Add_by.EMAIL.add_by_tag())) {

                    Application.insertdata.Update_Contacts_add_by(add_user.get(0).getEmail(), Add_by.EMAIL.add_by_tag(),add_user.get(0).getProfile_image(),add_user.get(0).getThumb(),add_user.get(0).getUsername());
                }else
                {
                    Application.insertdata.Update_Contacts_add_by(add_user.get(0).getEmail(), Add_by.USER.add_by_tag(),add_user.get(0).getProfile_image(),add_user.get(0).getThumb(),add_user.get(0).getUsername());
                }
            }
        }else
        {
            Application.insertdata.insert_Contact_query(add_user.get(0).getUser_id(), add_user.get(0).getEmail(), add_user.get(0).getPhone(), "", add_user.get(0).getUsername(), 1, 0,
                    add_user.get(0).getProfile_image(), "", "", "", add_user.get(0).getDate(), add_user.get(0).getBlock(), add_user.get(0).getMute(), add_user.get(0).getAdd_by(),add_user.get(0).getThumb());

        }
        if(HieeService.UserOnline())
        {
            Roster roster = HieeService.xmppConnection.getRoster();
            try {
                // Roster JIDs escape the email's "@" as "$" and append "@" plus Config.IP; for
                // example, "a@b" becomes "a$b@" followed by Config.IP.
                RosterEntry chkentry = roster.getEntry(add_user.get(0).getEmail().replace("@", "$")
                        + "@" + Config.IP);
                // Checking first avoids creating a second roster entry; the escaped email becomes
                // the entry's name and no groups are passed.
                if (chkentry == null) {
                    roster.createEntry(add_user.get(0).getEmail().replace("@", "$")
                            + "@" + Config.IP, add_user.get(0).getEmail().replace("@", "$"), null);
                }
            } catch (XMPPException e) {
                Log.e(TAG, "======XMPPException=======" + e);
                e.printStackTrace();
            }

        }

    }
    /**
     * Calls onload before running, then at most one of onchnagescreen, onSuccessfullyAdded or
     * onGeterror afterwards; a first entry with a null status produces no callback at all.
     */
    public class Add_friend_process_async extends AsyncTask<Void, Void, Void> {

        /**
         * Set by any parse or I/O failure in doInBackground and read in onPostExecute.
         */
        boolean exception = false;
        JSONObject jsonobj;
        Add_user_Hashmap hashmap = Add_user_Hashmap.getInstance();
        JSONArray entryArray;
        /**
         * Starts empty, so when offline or when the server returns null the list stays empty, and
         * onPostExecute reports onGeterror with an empty message.
         */
        List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();
        String add_user_url;
        List<NameValuePair> nameValuePairs1;
        ProgressDialog pdialog;
        Context context;
        Add_Friends_controll frnds_controller;
        String add_by_user = "";

        public Add_friend_process_async(Context context, String add_user_url,
                                        List<NameValuePair> nameValuePairs1, Add_Friends_controll frnds_controller) {
            this.context = context;
            this.add_user_url = add_user_url;
            this.nameValuePairs1 = nameValuePairs1;
            this.frnds_controller = frnds_controller;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            frnds_controller.onload();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Utils.NW_Connec is read again in onPostExecute, which sends the network_problem
            // string to onGeterror when it is false.
            if (Utils.NW_Connec) {
                ObjectMapper mapper = new ObjectMapper();
                // Lets the response carry fields that Adduser_pojo does not declare without
                // failing the mapping.
                mapper.configure(
                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                        false);
                try {
                    Log.e(TAG, "==nameValuePairs=" + add_user_url + "===nameValuePairs===" + nameValuePairs1);
                    jsonobj = new Parser().post_data(add_user_url, nameValuePairs1);

                    if (jsonobj != null) {
                        // A response without an "adduser" array throws JSONException here and sets
                        // the exception flag.
                        entryArray = jsonobj.getJSONArray("adduser");
                        serhch_userlist = mapper.readValue(
                                entryArray.toString(),
                                new TypeReference<List<Adduser_pojo>>() {
                                });
                    }

                } catch (JSONException e) {
                    exception = true;
                    Log.e(TAG, "JSONException==" + e);
                    e.printStackTrace();
                } catch (JsonParseException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (Utils.NW_Connec) {
                if (serhch_userlist != null) {
                    if (serhch_userlist.size() > 0) {

                        // Branch order: any exception reports the first entry's message; status
                        // "true" with code "111" goes to onchnagescreen and any other code to
                        // onSuccessfullyAdded; other status values go to onGeterror with the
                        // entry's message.
                        if (!exception) {
                            if (serhch_userlist.get(0).getStatus() != null) {
                                if (serhch_userlist.get(0).getStatus().equals("true")) {
                                    if(serhch_userlist.get(0).getCode().equals("111"))
                                    {
                                        frnds_controller.onchnagescreen(serhch_userlist);
                                    }
                                    else
                                    {
                                        frnds_controller.onSuccessfullyAdded(serhch_userlist, serhch_userlist.get(0).getMessage());
                                    }

                                } else {
                                    frnds_controller.onGeterror(serhch_userlist.get(0).getMessage());
                                }
                            }

                        } else {
                            frnds_controller.onGeterror(serhch_userlist.get(0).getMessage());
                        }
                    } else {
                        exception = false;
                        frnds_controller.onGeterror("");
                    }
                } else {
                    frnds_controller.onGeterror("");
                }
            } else {
                frnds_controller.onGeterror(context.getResources().getString(
                        R.string.network_problem));
            }

        }


    }
}
