/*
 * Refreshes stored conversation peers from the XMPP server on the IntentService worker thread.
 * onHandleIntent loads the conversations into user_list, and fetch_frnd_data walks them while the
 * user is online. For each peer, keyed by its user JID, it adds the peer to the roster,
 * re-downloads a missing thumbnail and loads the vCard. The avatar is written through
 * Application.insertdata when no update date is stored yet or when the stored date differs from
 * the vCard's; a thumb of "none" is stored without a download. A changed nickname is written too.
 * Download_handle relies on onStartCommand having created its Handler.
 */
package com.talrefen.Conversation;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.talrefen.Application;
import com.talrefen.Config;
import com.talrefen.HieeService;
import com.talrefen.Pojo.Contact_Pojo;
import com.talrefen.Pojo.Conversation_Pojo;
import com.talrefen.Utils.AppLogger;

import java.io.File;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

public class Conversation_Vcard extends IntentService {
    /**
     * This uses the same tag string as Contact_Vcard, so log lines from both services appear under
     * one tag.
     */
    final String TAG="Contact_Vcard";
    Handler handler,download_handle;
    List<Conversation_Pojo> user_list;
    Contact_Pojo contact;
    /**
     * Created in onStartCommand with the application context.
     */
    Fetch_contact fetch_contact;

    public Conversation_Vcard() {
        super("Conversation_Vcard");
    }
    public Conversation_Vcard(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base call queues the intent for onHandleIntent on the worker thread.
        super.onStartCommand(intent, startId, startId);
        handler=new Handler();
        download_handle=new Handler();
        fetch_contact=new Fetch_contact(getApplicationContext());
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Loads conversations rather than contacts, so the fields read below are the JID and
        // profile picture fields of Conversation_Pojo.
        user_list = Application.fetch_contact.fetch_conversation();
        AppLogger.e(TAG,"=CALL======");
        fetch_frnd_data();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts a thumbnail download to download_handle, so it needs onStartCommand to have run first.
     */
    public void Download_handle(String _thumbUrl, final String u_mail,final String file_name){

        final String thumb_url=_thumbUrl;

        download_handle.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.e(TAG,"==thumb_url===="+thumb_url);
                Download_Image.BitmapManager.INSTANCE.loadBitmap(thumb_url,200, 200,file_name,u_mail,0);
            }
        });
    }

    /**
     * An exception for one conversation is logged and the remaining conversations are still processed.
     */
    public void fetch_frnd_data() {

        VCard vcard;
        try{
                // While offline no conversation is registered, downloaded or compared.
                if (HieeService.UserOnline()) {

                    for (final Conversation_Pojo contactpojo : user_list) {
                        try {
                        // The roster key is the user JID with "@" replaced by "$", the same form
                        // used in the vCard JID.
                        Application.fetch_user_presence.add_user_inroster(contactpojo.getUser_jid().replace("@", "$"));

                        //download the thumb again when the local file is missing
                        if (contactpojo.getProf_pic_thumbpath() != null && contactpojo.getProf_pic_thumbpath().length() > 0) {
                            String fileName = new java.io.File(contactpojo.getProf_pic_thumbpath()).getName();
                            String fileparent = new java.io.File(contactpojo.getProf_pic_thumbpath()).getParent();
                            // Rebuilds the stored thumb path only to test whether the file still
                            // exists on disk.
                            File output = new File(fileparent + "/", fileName);

                                if (output != null && !output.exists()) {
                                    // Files and lookups for conversations are keyed by the user
                                    // JID, where Contact_Vcard uses the email.
                                    Download_Image.BitmapManager.INSTANCE.loadBitmap(contactpojo.getProf_pic_thumburl(),200, 200,contactpojo.getUser_jid(),contactpojo.getUser_jid(),0);
                                }
                        } else {
                            if (contactpojo.getProf_pic_thumburl() != null && contactpojo.getProf_pic_thumburl().length() > 0) {
                                // With no local thumb path stored, a non-empty thumb URL is
                                // downloaded straight away.
                                Download_Image.BitmapManager.INSTANCE.loadBitmap(contactpojo.getProf_pic_thumburl(),200, 200,contactpojo.getUser_jid(),contactpojo.getUser_jid(),0);
                            }
                        }

                        vcard = new VCard();
                        // The JID is the user JID with "@" as "$", then "@" and Config.IP.
                        vcard.load(HieeService.xmppConnection, contactpojo.getUser_jid().replace("@", "$") + "@"+Config.IP);

                        AppLogger.e(TAG,"====getUser_jid=="+contactpojo.getUser_jid() + "@"+Config.IP+"==vcard.getProfile_update_time()========getB_day====="+contactpojo.getProf_update_date()
                                +"====vcard===="+vcard);

                        if (vcard != null) {
                            AppLogger.e(TAG,"====getUser_jid=="+contactpojo.getUser_jid() + "@"+Config.IP+"====getImagepath=="+vcard.getImagepath()+"==getThumbpath=="+vcard.getThumbpath()+"==vcard.getProfile_update_time()======"+vcard.getProfile_update_time()+"==getB_day====="+contactpojo.getProf_update_date()
                                    +"====vcard===="+vcard);

                            // With a stored update date, the avatar is refreshed only when the
                            // vCard time differs from it.
                            if(contactpojo.getProf_update_date()!=null&&contactpojo.getProf_update_date().length()>0){

                                if (vcard.getProfile_update_time() != null && vcard.getProfile_update_time() != null&&!contactpojo.getProf_update_date().equals(vcard.getProfile_update_time())) {
                                    if (vcard.getThumbpath() != null && vcard.getThumbpath().length() > 0) {

                                        // A thumb of "none" is stored together with the new time
                                        // but not downloaded; any other value is stored and
                                        // downloaded.
                                        if(!vcard.getThumbpath().equals("none")){
                                            Application.insertdata.Update_Contacts_avtar(contactpojo.getUser_jid(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());

                                            Download_Image.BitmapManager.INSTANCE.loadBitmap(vcard.getThumbpath(),200, 200,contactpojo.getUser_jid(),contactpojo.getUser_jid(),0);
                                        }else{
                                            Application.insertdata.Update_Contacts_avtar(contactpojo.getUser_jid(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());
                                        }
                                    }
                                }
                            }else{
                            //no stored update time yet: take the avatar from the vCard
                                if(vcard.getProfile_update_time()!=null){
                                    // Only a non-empty thumb is written; an empty one leaves the
                                    // record unchanged.
                                    if (vcard.getThumbpath() != null&&vcard.getThumbpath().length()>0) {
                                        if(!vcard.getThumbpath().equals("none")){

                                            Application.insertdata.Update_Contacts_avtar(contactpojo.getUser_jid(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());

                                            Download_Image.BitmapManager.INSTANCE.loadBitmap(vcard.getThumbpath(),200, 200,contactpojo.getUser_jid(),contactpojo.getUser_jid(),0);
                                        }else{
                                            Application.insertdata.Update_Contacts_avtar(contactpojo.getUser_jid(), vcard.getImagepath(), vcard.getThumbpath(), "", vcard.getProfile_update_time());
                                        }
                                    }
                                }
                            }

                            // The nickname is written only when it is non-empty and differs from
                            // the stored username; a null username throws and skips this
                            // conversation.
                            if (vcard.getNickName() != null&&vcard.getNickName().length()>0) {
                                if (!contactpojo.getUsername().equals(vcard.getNickName()))
                                    Application.insertdata.Update_Contacts_Nickname(contactpojo.getUser_jid(), vcard.getNickName());
                            }
                        }
                        } catch (Exception e) {
                            // This catch is per conversation, so the remaining conversations are
                            // still processed.
                            AppLogger.e(TAG,"=====Exception====="+e);
                        }
                    }
                }

        }catch (Exception e){
            // Catches failures outside the loop, such as a null user_list.
            AppLogger.e(TAG,"=====Exception====="+e);
        }
    }

}
