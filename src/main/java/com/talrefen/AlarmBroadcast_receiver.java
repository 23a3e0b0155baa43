/*
 * Responds to alarm broadcasts by checking how recent the XMPP connection's last successful ping
 * is, and restarting HieeService when it looks stale. Nothing runs unless the stored password and
 * email are both non-empty and the connectivity status is 1. If contact fetching is enabled, the
 * contacts content observer kept in a static field is replaced with a new one. When the user is
 * online, a last ping older than 30 seconds restarts the service; when offline, the service is
 * stopped and started again. Any exception is logged and swallowed.
 */
package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;

import com.talrefen.Conversation.Sync_Contacts;
import com.talrefen.Network.Connectivity;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.pingpong1.PingPacketFilter;

import org.jivesoftware.smackx.ping.PingManager;

public class AlarmBroadcast_receiver extends BroadcastReceiver {
    final String TAG="AlarmBroadcast_receiver";
    /**
     * Static, so the last successful ping time read here outlives this receiver instance.
     */
    static long ping_after=0;
    static long ping_before=1;
    static long cnt_ping_diff=0;
    /**
     * Static so a later broadcast, handled by another receiver instance, can unregister the
     * observer an earlier one registered.
     */
    static Sync_Contacts contact_observer;
    HieeService hiservice=new HieeService();
    long sys_time=0;
    public AlarmBroadcast_receiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
           if(Application.prefrence.get_pass().toString().length()!=0&&Application.prefrence.get_user_email().toString().length()!=0) {
                AppLogger.e(TAG,"===AlarmBroadcast_receiver===");
                int nw_status=Connectivity.getConnectivityStatus(context);
            AppLogger.e(TAG,"===nw_status==nw="+nw_status);
             if(nw_status==1) {
                    boolean get_contact = Application.prefrence.get_con_fetch();
                    if (get_contact) {
                        // Unregister the previous observer first, so repeated alarms do not leave
                        // several observers on the contacts URI.
                        if (contact_observer != null) {
                            context.getContentResolver().unregisterContentObserver(contact_observer);
                        }
                        contact_observer = new Sync_Contacts(context, new Handler());
                        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                                contact_observer);
                    }
                 AppLogger.e(TAG, "===AlarmBroadcast_receiver==nw=");
                 if (HieeService.UserOnline()){
                 long ping_time=PingManager.getInstanceFor(HieeService.xmppConnection).getLastSuccessfulPing();
                 // Smack reports -1 when no ping has succeeded yet, and in that case no staleness
                 // check or restart happens.
                 if(ping_time!=-1){
                  ping_after=ping_time;
                     sys_time=  System.currentTimeMillis();
                     AppLogger.e(TAG, "==ping_after==" + ping_after+"===sys_time="+sys_time );
                     long ping_diff = sys_time - ping_after;
                     AppLogger.e(TAG, "==ping_after=ping_diff===" + ping_diff);
                     // Integer division truncates: a gap of 45,500 ms gives 45 and triggers a
                     // restart, while 30,999 ms gives 30 and does not.
                     int ping_sec = (int) (ping_diff / 1000);
                     AppLogger.e(TAG, "==ping_after=ping_sec===" + ping_sec);
                     // restart the service when the last successful ping is older than 30 seconds
                     if (ping_sec > 30) {
                         new PingPacketFilter();
                         hiservice.onDestroy();
                         Intent i = new Intent(context, HieeService.class);
                         System.out.println("=====================Application ==== START SERVIC======");
                         AppLogger.e(TAG, "====Receive_chat_messages==From ALARM==");
                         context.startService(i);
                     }
                 }
                 }
                 else
                 {
                     // Not online: stopService followed by startService forces the service through
                     // a fresh start.
                     AppLogger.e(TAG, "=else==Utils.ping_call ===" +Utils.ping_call);
                     hiservice.onDestroy();
                     Intent i = new Intent(context, HieeService.class);
                     System.out.println("=====================Application ==== START SERVIC======");
                     context.stopService(i);
                     context.startService(i);
                 }
             }
           }
        }
        catch (Exception e)
        {
            // Failures such as a null prefrence or connection end here, and the alarm does no
            // further work until the next broadcast.
            AppLogger.e(TAG, "===Exception====="+e);
        }
    }
}
