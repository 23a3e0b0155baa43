/*
 * Refreshes locally stored contact data from the XMPP server on the IntentService worker thread.
 * onHandleIntent loads the stored contacts into user_list, then fetch_frnd_data walks that list
 * while the user is online. For each contact it adds the peer to the roster, re-downloads a
 * missing thumbnail and loads the contact's vCard. When the vCard's profile update time or image
 * file name differs from the stored one, it writes the new avatar through Application.insertdata
 * and queues a thumbnail download; a changed nickname is written too. fetch_friend_async is a
 * variant that compares whole image URLs instead of update times.
 */
package com.talrefen.Conversation;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Utils.AppLogger;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

public class Contact_Vcard  extends IntentService {
    /**
     * The tag for every AppLogger call in this service.
     */
    final String TAG="Contact_Vcard";
    /**
     * Both Handlers are created in onStartCommand, so they are bound to the Looper of the thread
     * that calls it. download_handle runs the downloads posted by Download_handle.
     */
    Handler handler,download_handle;
    /**
     * onHandleIntent fills this before calling fetch_frnd_data, and fetch_friend_async reads the
     * same field, so each reads whatever list the last handled intent loaded.
     */
    List<Contact_Pojo> user_list;
    Contact_Pojo contact;

    /**
     * The system needs this no-argument constructor to create the service; the name is passed to
     * IntentService for its worker thread.
     */
    public Contact_Vcard() {
        super("Contact_Vcard");
    }
    public Contact_Vcard(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base call queues the intent so that onHandleIntent still runs on the worker thread.
        super.onStartCommand(intent, startId, startId);
        handler=new Handler();
        download_handle=new Handler();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, so the database read and the network vCard loads in
        // fetch_frnd_data do not block the UI.
        user_list = Application.fetch_contact.fetch_All_Contacts();
        fetch_frnd_data();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * For each contact, loads the vCard and compares the stored profile image URL with the vCard
     * image URL. When they differ, it stores the new avatar and posts a thumbnail download. Unlike
     * fetch_frnd_data, it passes the contact's stored b_day value back unchanged as the last
     * argument of Update_Contacts_avtar.
     */
    public class fetch_friend_async extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            VCard vcard;
            // An exception for one contact, including a malformed URL, skips only that contact.
            try{
                // While offline the loop is skipped and the task returns null without touching any
                // contact.
                if (HieeService.UserOnline()) {

                    for (Contact_Pojo contactpojo : user_list) {
                    try {
                        vcard = new VCard();

                        // The JID is the stored email with "@" replaced by "$", then "@" and Config.IP appended.
                        vcard.load(HieeService.xmppConnection, contactpojo.getEmail().replace("@", "$") + "@"+Config.IP);

                        if (vcard != null) {
                            // Both the full image and the thumb must be non-empty; a vCard with
                            // only one of them leaves the stored avatar unchanged.
                            if(vcard.getImagepath()!=null&&vcard.getImagepath().length()>0&&
                                    vcard.getThumbpath()!=null &&vcard.getThumbpath().length()>0){

                                URL urlOne = new URL(contactpojo.getProfile_image());
                                URL urlTwo = new URL(vcard.getImagepath());

                                if(!urlOne.sameFile(urlTwo)) {
                                    Application.insertdata.Update_Contacts_avtar(contactpojo.getEmail(), vcard.getImagepath(), vcard.getThumbpath(), "",contactpojo.getB_day());
                                    // The contact's email is passed both as the mail and as the
                                    // file name.
                                    Download_handle(vcard.getThumbpath(), contactpojo.getEmail(),contactpojo.getEmail());
                                }
                            }
                            if (vcard.getNickName() != null&&vcard.getNickName().length()>0) {
                                // A null stored username throws here; the inner catch logs it and
                                // skips only this contact.
                                if (!contactpojo.getUsername().equals(vcard.getNickName()))
                                    Application.insertdata.Update_Contacts_Nickname(contactpojo.getEmail(), vcard.getNickName());
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG,"=====Exception====="+e);
                    }
                    }
                }
                return null;
            }catch (Exception e){
                AppLogger.e(TAG,"=====Exception====="+e);
            }
            return null;
        }
    }

    /**
     * Posts the thumbnail download to download_handle. It must not be called before onStartCommand
     * has created that Handler, or the post throws a NullPointerException.
     */
    public void Download_handle(String _thumbUrl, final String u_mail,final String file_name){

        // Copies the non-final parameter so that the anonymous Runnable can capture it.
        final String thumb_url=_thumbUrl;

        download_handle.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same 200 by 200 and trailing 0 arguments as the direct loadBitmap calls
                // in fetch_frnd_data.
                Download_Image.BitmapManager.INSTANCE.loadBitmap(thumb_url,200, 200,file_name,u_mail,0);
            }
        });
    }

    /**
     * Registers each contact in the roster, restores missing local thumbs, then compares the vCard
     * with the stored data. An exception for one contact skips only that contact.
     */
    public void fetch_frnd_data() {

        VCard vcard;
        try {
            // Holds the last path segment of the vCard image URL, which is compared with the
            // stored file name below.
            String v_card_url = "";

            // Reads user_list.size(), so a null list throws here and the outer catch logs it
            // before any contact is processed.
            AppLogger.e(TAG, "=CALL==user_list====" + user_list.size());

            // While offline nothing is registered, downloaded or compared.
            if (HieeService.UserOnline()) {

                for (final Contact_Pojo contactpojo : user_list) {
                    try {
                    // The roster key uses the same "@" to "$" change as the vCard JID, so both
                    // refer to the same peer.
                    Application.fetch_user_presence.add_user_inroster(contactpojo.getEmail().replace("@", "$"));

                    //download the thumb again when the local file is missing
                    if (contactpojo.getThumb_image_path() != null && contactpojo.getThumb_image_path().length() > 0) {
                        String fileName = new java.io.File(contactpojo.getThumb_image_path()).getName();
                        String fileparent = new java.io.File(contactpojo.getThumb_image_path()).getParent();
                        // Rebuilds the stored path from its parent and name only to test whether
                        // the thumbnail file is still on disk.
                        File output = new File(fileparent + "/", fileName);

                        if (output != null && !output.exists()) {
                            // The stored thumb URL is downloaded again under the contact's email.
                            Download_Image.BitmapManager.INSTANCE.loadBitmap(contactpojo.getThumb(),200, 200,contactpojo.getEmail(),contactpojo.getEmail(),0);

                        }
                    } else {
                        // With no local thumb path stored, a non-empty thumb URL is downloaded
                        // straight away.
                        if (contactpojo.getThumb() != null && contactpojo.getThumb().length() > 0) {
                            Download_Image.BitmapManager.INSTANCE.loadBitmap(contactpojo.getThumb(),200, 200,contactpojo.getEmail(),contactpojo.getEmail(),0);
                        }
                    }

                    vcard = new VCard();
                    // load fetches the vCard over HieeService.xmppConnection; a network or server
                    // error throws and skips only this contact.
                    vcard.load(HieeService.xmppConnection, contactpojo.getEmail().replace("@", "$") + "@" + Config.IP);

                    if(vcard!=null){

                        AppLogger.e(TAG,"=CALL==user_list===fetch_frnd_data==vcard=====JID==="+contactpojo.getEmail() + "@" + Config.IP);

                        // Last path segment of the stored profile image URL; a null profile image
                        // throws here and only this contact is skipped.
                        String fileName = contactpojo.getProfile_image().substring(contactpojo.getProfile_image().lastIndexOf('/') + 1);
                        // The value "none" counts as no image, so v_card_url is not set from it.
                        if (vcard.getImagepath() != null && vcard.getImagepath().length() > 0&&!vcard.getImagepath().equals("none")) {
                            v_card_url = vcard.getImagepath().substring(vcard.getImagepath().lastIndexOf('/') + 1);
                        }

                        AppLogger.e(TAG,"=CALL==user_list===fetch_frnd_data==vcardgetThumbpath========"+vcard.getThumbpath()+"==ImagePath===="+vcard.getImagepath()+"========"+contactpojo.getB_day()
                                +"===getProfile_update_time==="+vcard.getProfile_update_time()+"===fileName==="+fileName+"=====v_card_url====="+v_card_url);

                        if(contactpojo.getB_day()!=null&&contactpojo.getB_day().length()>0&&vcard.getProfile_update_time()!=null&&vcard.getProfile_update_time()!=null) {
                            // A different update time means the profile changed. A usable thumb
                            // then replaces the stored avatar and is downloaded.
                            if (!contactpojo.getB_day().equals(vcard.getProfile_update_time())) {
                                if (vcard.getThumbpath() != null && vcard.getThumbpath().length() > 0&&!vcard.getThumbpath().equals("none")) {
                                    Application.insertdata.Update_Contacts_avtar(contactpojo.getEmail(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());
                                    Download_Image.BitmapManager.INSTANCE.loadBitmap(vcard.getThumbpath(),200, 200,contactpojo.getEmail(),contactpojo.getEmail(),0);
                                }
                            }else{
                                //update time unchanged, but the image file name differs from the vCard one
                                if (!fileName.equals(v_card_url)) {
                                    if (vcard.getThumbpath() != null && vcard.getThumbpath().length() > 0&&!vcard.getThumbpath().equals("none")) {
                                        Application.insertdata.Update_Contacts_avtar(contactpojo.getEmail(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());
                                        Download_Image.BitmapManager.INSTANCE.loadBitmap(vcard.getThumbpath(),200, 200,contactpojo.getEmail(),contactpojo.getEmail(),0);
                                    }
                                }
                            }
                        }

                        // The nickname is written only when it is non-empty and differs from the
                        // stored username.
                        if (vcard.getNickName() != null&&vcard.getNickName().length()>0) {
                            if (!contactpojo.getUsername().equals(vcard.getNickName()))
                                Application.insertdata.Update_Contacts_Nickname(contactpojo.getEmail(), vcard.getNickName());
                        }
                    }

                    } catch (Exception e) {
                        // This catch is per contact, so the loop moves on to the next contact.
                        AppLogger.e(TAG, "=====Exception=====" + e);
                    }
                }
            }

        } catch (Exception e) {
            // Catches failures outside the loop, such as a null user_list.
            AppLogger.e(TAG, "=====Exception=====" + e);
        }
    }

}
