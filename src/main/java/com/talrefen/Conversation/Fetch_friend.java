/*
 * Downloads a contact list in a background task and merges it into the local contact store on the
 * UI thread. onPreExecute reports the start, and doInBackground checks reachability, posts the
 * parameters through Parser and maps the "contactlist" array into Adduser_pojo objects with
 * Jackson. onPostExecute then matches those entries against the local list by email. Known
 * contacts whose local date differs from the server date are updated; emails that Count_user
 * reports as absent are inserted, added to the presence roster and collected for the success
 * callback. Every task built from one Fetch_friend shares its outer fields.
 */
package com.talrefen.Conversation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.Network.Connectivity;
import com.talrefen.Network.Rechability;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Utils.AppLogger;
import com.talrefen.parsing.Parser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.jivesoftware.smack.Roster;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the reachability checker, the context and the result flags that its inner tasks read and
 * write, so tasks built from one instance see each other's values.
 */
public class Fetch_friend {

    /**
     * Set by doInBackground on the worker thread to the latest reachability result; a request is
     * made only when it is true.
     */
    boolean rechability;
    Rechability reachability;

    Context context;
    Roster roster;

    final String TAG = "Fetch_friend";
    /**
     * Becomes true only when the server answers with a status other than "true" and a count of
     * "0"; nothing in this class resets it.
     */
    boolean count = false;
    /**
     * Holds the last Count_user result from onPostExecute; an entry is treated as new only when
     * this is 0.
     */
    int count_user;

    /**
     * Keeps the context that the tasks pass to the reachability and connectivity checks;
     * rechability starts false until a task runs.
     */
    public Fetch_friend(Context _context) {
        rechability = false;
        reachability = new Rechability(context);
        this.context = _context;
    }


    /**
     * A non-static inner task, so it reads and writes the enclosing Fetch_friend's fields.
     * get_cnt_funcall is passed back to onStart_Contactfetch, onSuccessfully_Contactfetched and
     * no_user_found, but not to onFailed_Contactfetched.
     */
    public class fetch_friend_async extends AsyncTask<Void, Void, Void> {
        int get_count;
        ProgressDialog pdialog;
        boolean exception = false;
        Contact_interface contact_interface;
        Contact_Pojo contact_pojo;

        /**
         * Reused for each new contact and set from the presence lookup just before that contact is
         * built.
         */
        boolean is_online = false;
        int get_cnt_funcall;
        /**
         * The local contacts to compare against; this class only reads the list and never changes
         * it.
         */
        List<Contact_Pojo> user_list;
        /**
         * Collects only the contacts that pass the Count_user check during this run, and is handed
         * to the success or no-user callback.
         */
        List<Contact_Pojo> temp_store_user_list;
        String Contact_url = "";
        List<NameValuePair> nameValuePairs;
        /**
         * Starts empty, so when the server is unreachable or returns no object, onPostExecute sees
         * size 0 and reports failure.
         */
        List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();

        /**
         * These assignments go to this task's own fields, so tasks built from one
         * Fetch_friend do not share the list, URL and post parameters.
         */
        public fetch_friend_async(int call_time, Contact_interface cont_interface, List<Contact_Pojo> frnd_list, String url,
                                  List<NameValuePair> postparam) {

            user_list = frnd_list;
            Contact_url = url;
            nameValuePairs = postparam;
            contact_interface = cont_interface;
            get_cnt_funcall = call_time;
            temp_store_user_list = new ArrayList<Contact_Pojo>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // When unreachable no request is made and serhch_userlist stays empty.
                rechability = reachability.isReachable(context, Config.config);
                if (rechability) {
                    ObjectMapper mapper = new ObjectMapper();
                    // Server fields with no matching Adduser_pojo property are skipped instead of
                    // making readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Parser parser = new Parser();
                    JSONObject jsonObj = parser.post_data(Contact_url, nameValuePairs);
                    if (jsonObj != null) {
                        // getJSONArray throws if "contactlist" is missing or is not an array; the
                        // catch below turns that into a failure callback.
                        JSONArray entryArray = jsonObj.getJSONArray("contactlist");
                        serhch_userlist = mapper
                                .readValue(
                                        entryArray.toString(),
                                        new TypeReference<List<Adduser_pojo>>() {
                                        });
                    }


                }
            } catch (Exception e) {
                // Read on the UI thread in onPostExecute; any exception here, parse errors
                // included, ends in onFailed_Contactfetched.
                exception = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground and tells the caller which call is
            // starting.
            contact_interface.onStart_Contactfetch(get_cnt_funcall);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Connectivity is checked again here, apart from the reachability result; any status
            // other than 1 ends in onFailed_Contactfetched.
            int status = Connectivity.getConnectivityStatus(context);
            if (status == 1) {

                if (!exception) {
                    if (serhch_userlist != null) {
                        // An empty list, as left by an unreachable server or a null reply, ends in
                        // onFailed_Contactfetched.
                        if (serhch_userlist.size() > 0) {

                            // The status of the whole reply is read from the first entry only; a
                            // null status counts as failure.
                            if (serhch_userlist.get(0).getStatus() != null) {
                                if (serhch_userlist.get(0).getStatus().equals("true")) {
                                    // With local contacts present, each server entry is compared
                                    // with each local one; with none, every server entry goes
                                    // straight to the Count_user check.
                                    if(user_list.size() > 0) {
                                        for (int i = 0; i < serhch_userlist.size(); i++) {
                                            for (int j = 0; j < user_list.size(); j++) {
                                                // The else branch runs for every local contact whose
                                                // email differs, so one server entry can reach
                                                // Count_user several times, and the database count
                                                // alone decides whether it is inserted.
                                                if (user_list.get(j).getEmail().equals(serhch_userlist.get(i).getEmail())) {

                                                    // An update needs a non-empty local date that
                                                    // differs from the server's: a local "" is skipped,
                                                    // while a local A against a server B updates.
                                                    if (user_list.get(j).getB_day() != null && user_list.get(j).getB_day().length() > 0) {
                                                        if (!user_list.get(j).getB_day().equals(serhch_userlist.get(i).getDate())) {
                                                            Application.insertdata.Update_Contacts_name(user_list.get(j).getEmail(), serhch_userlist.get(i).getUsername(),
                                                                    serhch_userlist.get(i).getProfile_image(), serhch_userlist.get(i).getThumb(),
                                                                    "", serhch_userlist.get(i).getDate());
                                                            // Clears the image loader's in-memory cache before
                                                            // the new thumbnail is requested.
                                                            Application.imageLoader.clearMemoryCache();
                                                            // The thumbnail is downloaded only when its value
                                                            // contains "http".
                                                            if (serhch_userlist.get(i).getThumb().contains("http")) {
                                                                String[] email_parts = serhch_userlist.get(i).getEmail().split("\\.");
                                                                String filename = email_parts[0].replace("@", "");
                                                                // Requests the thumbnail at 200 by 200 under that
                                                                // file name, together with the email.
                                                                Download_Image.BitmapManager.INSTANCE.loadBitmap(serhch_userlist.get(i).getThumb(), 200, 200, filename, serhch_userlist.get(i).getEmail(), 0);

                                                            }
                                                        }
                                                    }

                                                } else {
                                                    // The result is stored on the shared outer field,
                                                    // and only a result of 0 leads to insertion.
                                                    count_user = Application.dbhelper.Count_user(serhch_userlist.get(i).getEmail());
                                                    if (count_user == 0) {

                                                        boolean presence_avail = Application.fetch_user_presence.isOnline(serhch_userlist.get(i).getEmail().replace("@", "$"));
                                                        AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                        if (presence_avail) {
                                                            AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                            is_online = true;
                                                        } else {
                                                            AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                            is_online = false;
                                                        }

                                                        // Built from the server entry and collected for the
                                                        // success callback; the database row below is
                                                        // written from the same entry.
                                                        contact_pojo = new Contact_Pojo();
                                                        contact_pojo.set_Contact(serhch_userlist.get(i).getUser_id(),
                                                                serhch_userlist.get(i).getUsername(), serhch_userlist.get(i).getEmail(),
                                                                serhch_userlist.get(i).getPhone(), serhch_userlist.get(i).getProfile_image(), serhch_userlist.get(i).getThumb(),
                                                                "1", "0", serhch_userlist.get(i).getDate(), "", serhch_userlist.get(i).getBlock(),
                                                                serhch_userlist.get(i).getMute(), is_online, serhch_userlist.get(i).getAdd_by(), "", "");

                                                        temp_store_user_list.add(contact_pojo);
                                                        Application.insertdata.insert_Contact_query(serhch_userlist.get(i).getUser_id(), serhch_userlist.get(i).getEmail(),
                                                                serhch_userlist.get(i).getPhone(), "", serhch_userlist.get(i).getUsername(), 1,
                                                                0, serhch_userlist.get(i).getProfile_image(), "", "", "", serhch_userlist.get(i).getDate(),
                                                                serhch_userlist.get(i).getBlock(), serhch_userlist.get(i).getMute(), serhch_userlist.get(i).getAdd_by(),
                                                                serhch_userlist.get(i).getThumb());

                                                        // The user is added to the presence roster only
                                                        // after the database insert.
                                                        Application.fetch_user_presence.add_user_inroster(serhch_userlist.get(i).getEmail().replace("@", "$"));
                                                    }
                                                }
                                            }

                                        }
                                    }else{
                                        // With no local contacts, each server entry whose
                                        // Count_user is 0 is built, inserted and added to the
                                        // roster in the same way as above.
                                        for (int i = 0; i < serhch_userlist.size(); i++) {
                                            count_user = Application.dbhelper.Count_user(serhch_userlist.get(i).getEmail());
                                            AppLogger.d("Chat", "======count_user========" + count_user);
                                            if (count_user == 0) {

                                                boolean presence_avail = Application.fetch_user_presence.isOnline(serhch_userlist.get(i).getEmail().replace("@", "$"));
                                                AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                if (presence_avail) {
                                                    AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                    is_online = true;
                                                } else {
                                                    AppLogger.d("Chat", "======presence_avail========" + presence_avail);
                                                    is_online = false;
                                                }

                                                contact_pojo = new Contact_Pojo();
                                                contact_pojo.set_Contact(serhch_userlist.get(i).getUser_id(),
                                                        serhch_userlist.get(i).getUsername(), serhch_userlist.get(i).getEmail(),
                                                        serhch_userlist.get(i).getPhone(), serhch_userlist.get(i).getProfile_image(), serhch_userlist.get(i).getThumb(),
                                                        "1", "0", serhch_userlist.get(i).getDate(), "", serhch_userlist.get(i).getBlock(),
                                                        serhch_userlist.get(i).getMute(), is_online, serhch_userlist.get(i).getAdd_by(), "", "");

                                                temp_store_user_list.add(contact_pojo);
                                                Application.insertdata.insert_Contact_query(serhch_userlist.get(i).getUser_id(), serhch_userlist.get(i).getEmail(),
                                                        serhch_userlist.get(i).getPhone(), "", serhch_userlist.get(i).getUsername(), 1,
                                                        0, serhch_userlist.get(i).getProfile_image(), "", "", "", serhch_userlist.get(i).getDate(),
                                                        serhch_userlist.get(i).getBlock(), serhch_userlist.get(i).getMute(), serhch_userlist.get(i).getAdd_by(),
                                                        serhch_userlist.get(i).getThumb());

                                                Application.fetch_user_presence.add_user_inroster(serhch_userlist.get(i).getEmail().replace("@", "$"));
                                            }

                                        }
                                    }
                                    // Reported once all entries are processed; the list holds only
                                    // newly built contacts, not updated ones.
                                    contact_interface.onSuccessfully_Contactfetched(get_cnt_funcall, temp_store_user_list);
                                } else {
                                    // A status other than "true" is read as a count reply: a count
                                    // of "0" means no users, and anything else is a failure.
                                    AppLogger.e("Fetch_friend", "==serhch_userlist.get(0).count==" + serhch_userlist.get(0).count);
                                    if ((serhch_userlist.get(0).count).equals("0")) {
                                        count = true;
                                        // temp_store_user_list is always empty here, since only
                                        // the "true" status path adds to it.
                                        contact_interface.no_user_found(get_cnt_funcall, temp_store_user_list);
                                    } else
                                        contact_interface.onFailed_Contactfetched();

                                }
                            } else
                                contact_interface.onFailed_Contactfetched();
                        } else
                            contact_interface.onFailed_Contactfetched();
                    }

                } else {
                    // Any exception from doInBackground ends here, and the flag is cleared after
                    // the failure is reported.
                    contact_interface.onFailed_Contactfetched();
                    exception = false;
                }


            } else

            {
                contact_interface.onFailed_Contactfetched();

            }
        }
    }
}
