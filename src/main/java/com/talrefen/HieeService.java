/*
 * Keeps one XMPP chat session in the background and turns incoming stanzas into database rows,
 * screen broadcasts and notifications. fun_Apply_Xmpp_Login runs on a new thread under a lock on
 * HieeService.class. It connects, logs in, wires delivery receipts, the chat listener and
 * presence, flushes queued outgoing work and syncs the vCard, and only then sets isConnected.
 * Static fields hold the connection, the roster and the callbacks that screens register through
 * static setters. receive_message_packet routes group packets to group handlers and direct ones
 * toward Insert_messgae, which stores, broadcasts and notifies. When the network status is 1,
 * error closes and failed reconnections call ForceDisconnect and then log in again.
 */
package com.talrefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrefen.Adduser.Add_by;
import com.talrefen.Chat.Message_deliver;
import com.talrefen.Chat.Receipt_interface;
import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Network.Connectivity;
import com.talrefen.Pojo.Add_user_Hashmap;
import com.talrefen.Pojo.Adduser_pojo;
import com.talrefen.Pojo.User_Notification_display;
import com.talrefen.Registration.ConvertUTCDate;
import com.talrefen.Roster_data.Roster_Observer;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Utils;
import com.talrefen.group.GroupChat;
import com.talrefen.group.Group_info_update_interface;
import com.talrefen.group.Message_conversation_interface;
import com.talrefen.group.Message_receive;
import com.talrefen.parsing.Parser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.SocketFactory;

import org.apache.http.NameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most session state is static, so activities and helper classes reach the live connection, roster
 * and receipt manager without a reference to the service. Instance fields hold the login settings,
 * the handler used for delayed disconnects, and the last parsed incoming message and location
 * values that the async location task reads later.
 */
public class HieeService extends Humming_forground_service {
    static final String ACTION_BACKGROUND = "com.example.android.apis.BACKGROUND";
    static final String ACTION_FOREGROUND = "com.example.android.apis.FOREGROUND";
    /**
     * Set true only at the end of a successful login in fun_Apply_Xmpp_Login, after every listener
     * and sync step has run. It is cleared on a failed connect, on no network, on an exception
     * without a message, and by ForceDisconnect. Login threads do nothing while it is true, so it
     * is the guard that stops a second session from being opened.
     */
    public static boolean isConnected;
    static final String TAG = "HieeService";
    /**
     * Action names for local broadcasts. The chat screen action carries new-message and delivery
     * extras. The home screen action carries conversation-list refreshes and the online flag, with
     * a "TAG" extra telling the home screen which kind of update it is.
     */
    public static String BROADCAST_CHAT_SCREEN_ACTION = "com.chatapp.Chat.Chat";
    public static String BROADCAST_DELIVERY_SCREEN_ACTION ="com.chatapp.Chat.DELIVERY";
    public static String BROADCAST_HOME_SCREEN_ACTION = "com.chatapp.Conversation.HomeActivity";
    public static MessageEventManager messagemanager;
    public static VCard vcard;
    /**
     * The one connection every part of the app sends through. Each login disconnects and replaces
     * it, and the Force_dc thread sets it to null. Callers must therefore check it for null, and
     * check isConnected()/isAuthenticated(), each time they use it rather than caching a
     * reference.
     */
    public static XMPPConnection xmppConnection;
    public static MultiUserChat muc;
    public static Roster_Observer roster_observer;
    public static Roster roster;
    public static DeliveryReceiptManager deliver_receiptmanager;
    /**
     * Last value from Connectivity.getConnectivityStatus, written by login threads and
     * connection-listener callbacks. Only the value 1 lets a login or a forced reconnect go ahead.
     */
    static int nw_status;
    /**
     * Copied from the chat username in onCreate; read in UserOnline only for its log line.
     */
    static String user_jid = "";
    /**
     * Callback references set by the static registration methods below. Each may be null when no
     * screen has registered. Only the receipt path checks for null here; the group callbacks are
     * passed on as they are.
     */
    static Receipt_interface msg_recipt_interface;
    static Message_conversation_interface msg_conv_interface;
    static Message_receive msg_receive;
    static Group_info_update_interface grp_info_updation;
    /**
     * Parameter type lists matching setForeground(boolean), startForeground(int, Notification) and
     * stopForeground(boolean), for looking those methods up by reflection.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};
    /**
     * Written as a side effect of check_Indb_contact with the _id of the last matching contact
     * row, then passed to the notification. When a lookup finds no row, the value from an earlier
     * message stays in place.
     */
    static int contact_id = 0;
    static GroupChat groupchat;
    static Roster_interface roster_interface;
    private  NotificationManager mNM;
    private Method mSetForeground;
    ServiceBinder mbinder;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused on every reflective call instead of being allocated each time.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    /**
     * Request for stored offline messages with its fetch flag set; recreated on each login and
     * each reconnection.
     */
    OfflineMessageRequest request = new OfflineMessageRequest();
    ConnectionConfiguration config;
    PacketFilter filter;
    PacketListener packetlistener;
    Message message;
    XMPPConnection connection;
    OfflineMessageManager offlineManager;
    /**
     * Set to 1 when a login attempt begins, and back to 0 whenever an attempt fails or finds no
     * network.
     */
    int chk_connection = 0;
    /**
     * Read from preferences once, in onCreate. Every later login uses these copies, so new
     * credentials take effect only when the service is created again.
     */
    String user_xmpp_password = "", user_xmpp_username = "";
    /**
     * Packet id and send time of the last manual ping from sendServerPing.
     */
    String mPingID;
    long mPingTimestamp;
    Presence userPresence;
    /**
     * Fields of the most recent location message. Every location packet overwrites them, and
     * convert_byte1.onPostExecute reads whatever they hold when it runs.
     */
    String lattitude = "";
    String longitude = "";
    String to_userjid = "";
    Bitmap user_prof_bitmap;
    HomeActivity homeactivity;
    /**
     * Created on the thread that constructs the service, so its runnables run there. Force_dc
     * therefore starts its own thread for the network work.
     */
    Handler handler = new Handler();
    /**
     * Created lazily by the first Insert_messgae call, which needs an application context.
     */
    ConvertUTCDate utcdate;
    /**
     * Packet filter that accepts every packet.
     */
    private final AcceptAll ACCEPT_ALL = new AcceptAll();
    /**
     * Posted by ForceDisconnect, and runs all its socket work on a fresh thread. It sends
     * unavailable presence, then removes connelistener before closing so this deliberate close is
     * not reported to it. Last, it disconnects and drops the static reference.
     */
    private Runnable Force_dc = new Runnable() {
        @Override
        public void run() {
            Thread thread = new Thread() {
                public void run() {
                  // after the login lock: a login that ran first has set isConnected, and its new connection stays
                  synchronized (HieeService.class) {
                    if (xmppConnection != null && !isConnected) {
                        try {
                            isConnected = false;
                            userPresence = new Presence(Presence.Type.unavailable);
                            xmppConnection.sendPacket(userPresence);
                            xmppConnection.removeConnectionListener(connelistener);
                            xmppConnection.disconnect(userPresence);
                            xmppConnection = null;
                        } catch (RuntimeException e) {
                            AppLogger.e(TAG, "===RuntimeException===" + e);
                        }
                    }
                  }
                }
            };
            thread.start();
        }
    };
    /**
     * Once posted to the handler, it reposts itself every 1000 ms and calls fun_Apply_Xmpp_Login
     * each time, so it polls for reconnection once a second. While isConnected is true, each call
     * only starts a thread that checks the flags and exits. The loop stops only when the runnable
     * is removed from the handler.
     */
    private Runnable Runnable_setConnection = new Runnable() {
        @Override
        public void run() {

            fun_Apply_Xmpp_Login();
            AppLogger.e(TAG, "====NETWORK fun_Apply_Xmpp_Login=====");
            handler.postDelayed(this, 1000);

        }
    };
    /**
     * Holds only the thread from the latest login call. Threads from earlier calls are not
     * tracked; they wait on the class lock in turn.
     */
    private Thread loginThread;
    /**
     * Called by DeliveryReceiptManager when a peer confirms one of our messages; receiptId is the
     * packet id of the message we sent. The peer is the local part of fromJid: "a$b.com@host/res"
     * splits on '@' into "a$b.com", the key used by UPDATE_DELIVER_MSG.
     */
    ReceiptReceivedListener receipt_receive = new ReceiptReceivedListener() {

        @Override
        public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
            System.out.println("====ReceiptReceivedListener=====fromJid==" + fromJid + "===toJid==" + toJid
                    + "====off2===" + receiptId);
            String[] _msg_get_from = fromJid.split("@");
            String xmpp_msg_get_from = _msg_get_from[0];
            DeliveryReceipt dr = new DeliveryReceipt(fromJid);
            // A null or empty receipt id is ignored: no row is touched and no broadcast is sent.
            if (receiptId != null && receiptId.length() > 0) {
                String[] to_jid = toJid.split("@");
                AppLogger.e("Service==", "===get_user_email_for_chat=" + Application.prefrence.get_user_email_for_chat() + "==" + to_jid[0]);
                // The delivered flag is stored first, then fetch_id looks up the local row id for
                // the same packet id. Both broadcasts below therefore carry the chat_id of a row
                // that is already updated.
                Application.dbhelper.UPDATE_DELIVER_MSG(xmpp_msg_get_from, receiptId.trim());
                int chat_id = Application.dbhelper.fetch_id(receiptId);
                AppLogger.e(TAG, "=====cursor=chat_id==" + chat_id);
                // The chat-screen broadcast goes out only when the receipt's target local part
                // equals the logged-in chat username. A receipt addressed to any other local part
                // updates the database but not the open chat.
                if (Application.prefrence.get_user_email_for_chat().equals(to_jid[0])) {
                    System.out.println("==MessageEventManager===Notification==deliveredNotification====="
                            + xmpp_msg_get_from + "====del2===" + receiptId);
                    Intent ack_intent = new Intent(BROADCAST_CHAT_SCREEN_ACTION);
                    ack_intent.putExtra(Utils.intent_action_flag, Utils.delivery_intent_action);
                    ack_intent.putExtra("pckid", receiptId);
                    ack_intent.putExtra("chat_id", chat_id);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(ack_intent);
                }
                // Utils.getTo_userJid() is compared with a sender in Insert_messgae and with
                // Utils.homeactivity here, so this branch reaches the home screen only when that
                // marker is current.
                if (Utils.getTo_userJid().equals(Utils.homeactivity)) {
                    AppLogger.e(TAG, "==read_enable=msg_recipt_interface===" + msg_recipt_interface);
                    Intent broadcast_intent = new Intent(BROADCAST_HOME_SCREEN_ACTION);
                    broadcast_intent.putExtra("TAG", Utils.homeactivity);
                    broadcast_intent.putExtra(Utils.intent_action_flag, Utils.delivery_intent_action);
                    broadcast_intent.putExtra("id", chat_id);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
                }
            }
        }
    };
    /**
     * Handles lifecycle events of the current connection. It is attached after each connect and
     * detached by Force_dc before a deliberate close.
     */
    ConnectionListener connelistener = new ConnectionListener() {

        @Override
        public void reconnectionSuccessful() {
            AppLogger.e(TAG, "==reconnectionSuccessful==");
            offlineManager = new OfflineMessageManager(xmppConnection);
            request = new OfflineMessageRequest();
            request.setFetch(true);
            if (Utils.getTo_userJid().equals(Utils.homeactivity)) {
                Intent broadcast_intent = new Intent(BROADCAST_HOME_SCREEN_ACTION);
                broadcast_intent.putExtra("TAG", Utils.user_online);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
            }
            deliver_receiptmanager = DeliveryReceiptManager
                    .getInstanceFor(xmppConnection);
            deliver_receiptmanager.enableAutoReceipts();
            deliver_receiptmanager.setAutoReceiptsEnabled(true);
            deliver_receiptmanager.removeReceiptReceivedListener(receipt_receive);
            deliver_receiptmanager.addReceiptReceivedListener(receipt_receive);
            roster_observer = new Roster_Observer(getApplicationContext());
            Receive_chat_messages(xmppConnection);
            // Presence must be sent by hand because the configuration turns off automatic presence
            // at login. It goes out only after the listeners are attached.
            Presence userpresence = new Presence(Presence.Type.available);
            userpresence.setType(Presence.Type.available);
            userpresence.setMode(Presence.Mode.available);
            xmppConnection.sendPacket(userpresence);
            // Queued outgoing direct and group messages, pending receipts and map downloads are
            // flushed only once presence has been sent.
            Application.sendOfflinemsgs.sendOffline_msgs();
            Application.sendOfflinemsgs.send_grp_Offline_msgs(msg_receive);
            Application.sendreceipt.fetch_receipt_msgs();
            Application.sendOfflinemsgs.download_map();
        }

        @Override
        public void reconnectionFailed(Exception arg0) {
            AppLogger.e(TAG, "==reconnectionFailed==" + arg0);
            nw_status = Connectivity.getConnectivityStatus(getApplicationContext());
            if (nw_status == 1) {
                ForceDisconnect(0);
                fun_Apply_Xmpp_Login();
            }

        }

        @Override
        public void reconnectingIn(int arg0) {
            AppLogger.e(TAG, "==reconnectingIn==" + arg0);
        }

        @Override
        public void connectionClosedOnError(Exception arg0) {
            AppLogger.e(TAG, "==connectionClosedOnError==" + arg0);
            nw_status = Connectivity.getConnectivityStatus(getApplicationContext());
            if (nw_status == 1) {
                ForceDisconnect(0);
                fun_Apply_Xmpp_Login();
            }


        }

        @Override
        public void connectionClosed() {
            AppLogger.e(TAG, "==connectionClosed==");

        }
    };

    /**
     * Screens register their callbacks through these static setters. Each keeps only the latest
     * reference, and the remove methods set it back to null, so later packets are handed null
     * handlers.
     */
    public static void Group_chat_init(GroupChat group_chat) {
        groupchat = group_chat;
    }

    public static void grp_conversation_receive(Message_conversation_interface msg_receive_interface) {
        msg_conv_interface = msg_receive_interface;
    }
    public static void Group_updation(Group_info_update_interface grp_info_update) {
        grp_info_updation = grp_info_update;
    }
    public static void Send_presence(Roster_interface r_interface) {
        roster_interface = r_interface;
    }

    public static void grp_conversation_remove() {
        msg_conv_interface = null;
    }

    public static void Read_receipt_msg(Receipt_interface receipt_interface) {
        msg_recipt_interface = receipt_interface;
    }

    public static void grpmsg_receive(Message_receive msg_receive_interface) {
        msg_receive = msg_receive_interface;
    }

    public static void grpmsg_remove() {
        msg_receive = null;
    }

    /**
     * True whenever a connection object exists, even one that is closed or not yet logged in;
     * UserOnline is the stricter check.
     */
    public boolean isconnected() {
        return xmppConnection != null;
    }

    /**
     * Online means a connection exists and is both connected and authenticated. The presence
     * lookup in the log line does not affect the result.
     */
    public static boolean UserOnline() {
        boolean online = false;
        if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated())
        {
            AppLogger.e(TAG, "=Application.fetch_user_presence.isOnline(user_jid)===" + Application.fetch_user_presence.isOnline(user_jid) + "===user_jid===" + user_jid);
            online = true;
        }

        return online;
    }

    public static XMPPConnection getXMPPConnection() {
        return xmppConnection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.e(TAG, "====NETWORK onBind=====");
        // Hands bound clients the ServiceBinder held in mbinder.
        return mbinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.d(TAG, "onUnbind");
        // Returning true asks the system to call onRebind, instead of onBind, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        AppLogger.d(TAG, "onRebind");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        user_xmpp_password = Application.prefrence.get_pass();
        user_xmpp_username = Application.prefrence.get_user_email_for_chat();
        user_jid = user_xmpp_username;
        homeactivity = HomeActivity.getInstance();
        AppLogger.e(TAG, "==user_xmpp_username=" + user_xmpp_username);
        filter = new MessageTypeFilter(Message.Type.chat);
        vcard = new VCard();
        // Screen on/off reach only a receiver registered at run time.
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new Lock_Broadcast(), screen);
    }

    /**
     * Invokes a reflected method on this service instance. Invocation and access failures are
     * logged and swallowed, so they never propagate to the caller.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.w("ApiDemos", "Unable to invoke method", e);
        }
    }

    /**
     * Uses the reflected startForeground when mStartForeground is set. Otherwise it calls
     * setForeground(true) and posts the notification itself, with the same id, through the
     * notification manager.
     */
    void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        // Fall back on the old API.
        mSetForegroundArgs[0] = Boolean.TRUE;
        invokeMethod(mSetForeground, mSetForegroundArgs);
        mNM.notify(id, notification);
    }

    /**
     * Runs "logcat -d -f <path>", which dumps the current log buffer into logfile.txt on external
     * storage and exits. exec does not wait, so the file may still be filling when this method
     * returns. An IOException from creating the file or starting the process is printed and
     * ignored.
     */
    void save_logfile() {
        try {
            File filename = new File(Environment.getExternalStorageDirectory() + "/logfile.txt");
            filename.createNewFile();
            String cmd = "logcat -d -f " + filename.getAbsolutePath();
            Runtime.getRuntime().exec(cmd);

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("========onStartCommand========");
        start();
        return 1;
    }

    /**
     * Drops any foreground state without removing its notification. It then re-enters the
     * foreground with an empty Notification, at minimum priority on API levels above 16, using
     * R.string.app_name as the notification id.
     */
    void set_forground() {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent.getActivity(this, 0,
                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        System.out.println("=====onStartCommand===startForeground========");
        stopForeground(false);
        Notification noti = new Notification();
        if (Build.VERSION.SDK_INT > 16) {
            noti.priority = Notification.PRIORITY_MIN;
        }
        startForeground(R.string.app_name, noti);
    }

    public void start() {
        System.out.println("========onstart========");
        SetUserConnection();

    }

    private void check_alarm() {
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // a non-null result means the alarm is already scheduled. A new alarm is scheduled only
        // when none exists.
        boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(getApplicationContext(), AlarmBroadcast_receiver.class),
                PendingIntent.FLAG_NO_CREATE) != null);
        Log.e("===Application======", "===alarmUp===" + alarmUp);
        if (!alarmUp) {
            Look_at_authentication auth_alarm = new Look_at_authentication(getApplicationContext());
            auth_alarm.scheduleAlarm();
            Log.d("myTag", "Alarm is already active");
        }
    }

    /**
     * Returns at once. The socket work runs later, when the handler's thread reaches Force_dc,
     * which starts its own thread and then waits for the class lock.
     */
    public void ForceDisconnect(int chck_broadcast) {

        try {
            // cleared now, so that the login started right after this does not take the old session for up
            isConnected = false;
            handler.postDelayed(Force_dc, 0);
            AppLogger.i(TAG, "Disconnected from server.");
        } catch (Exception e) {
            AppLogger.i(TAG, "Dis connected from server.Exception" + e);
        }

    }

    public void SetUserConnection() {
        fun_Apply_Xmpp_Login();

    }

    /**
     * Every call starts a new thread. The whole body runs under the lock on HieeService.class,
     * which Force_dc's thread also takes, so a login and a disconnect never interleave. With no
     * network the service stops itself.
     */
    public void fun_Apply_Xmpp_Login() {

        loginThread = new Thread() {
            public void run() {
              // one login at a time: a second start (boot and network change both start the service) waits for
              // the first, then finds isConnected set
              synchronized (HieeService.class) {
                // Connectivity is read inside the lock, so a thread that waited behind another
                // login sees the status at that moment, not the status at call time.
                nw_status = Connectivity.getConnectivityStatus(getApplicationContext());
                System.out.println("========onstart==fun_Apply_Xmpp_Login====nw_status==" + nw_status
                        + "===isConnected===" + isConnected);
                if (nw_status == 1) {

                    try {
                        if (!isConnected) {
                            chk_connection = 1;
                            // Android setup and provider registration are repeated on every
                            // attempt, before the configuration is built.
                            SmackAndroid.init(getApplicationContext());
                            Configure.configure(ProviderManager.getInstance());
                            // Host and XMPP domain are both Config.IP, on 5222, the standard XMPP
                            // client port. Reconnection is allowed, so Smack retries by itself
                            // after an error close and reports through connelistener.
                            config = new ConnectionConfiguration(Config.IP, 5222, Config.IP);
                            config.setSASLAuthenticationEnabled(true);
                            config.setReconnectionAllowed(true);
                            config.setDebuggerEnabled(true);
                            SmackConfiguration.setAutoEnableEntityCaps(true);
                            // Default ping interval of 10 seconds for the ping keep-alive;
                            // sendServerPing sets the same interval on the connection's
                            // PingManager.
                            SmackConfiguration.setDefaultPingInterval(10);
                            System.out.println("===SmackConfiguration.getDefaultPingInterval()========="
                                    + SmackConfiguration.getDefaultPingInterval());
                            SmackConfiguration.setLocalSocks5ProxyEnabled(true);
                            // Replies are awaited for up to 50000 ms, that is 50 seconds. Login
                            // and vCard calls made under the class lock can hold it that long,
                            // which delays any queued disconnect or second login.
                            SmackConfiguration.setPacketReplyTimeout(50000);
                            config.setSelfSignedCertificateEnabled(false);
                            config.setRosterLoadedAtLogin(true);
                            // No presence is sent at login. Presence goes out by hand below, after
                            // the receipt and chat listeners are attached, so messages the server
                            // releases on presence arrive with the listeners already in place.
                            config.setSendPresence(false);
                            config.setSocketFactory(SocketFactory.getDefault());
                            // Puts the PLAIN SASL mechanism at the top of Smack's preference list.
                            SASLAuthentication.supportSASLMechanism("PLAIN", 0);

                            // Below API 14 the trust store is a BKS file, taken from
                            // javax.net.ssl.trustStore or else from the cacerts.bks path under
                            // java.home. From API 14 on, the system AndroidCAStore is used, which
                            // needs no path or password.
                            if (Build.VERSION.SDK_INT < 14) {
                                config.setTruststoreType("bKS");
                                String path = System.getProperty("javax.net.ssl.trustStore");
                                if (path == null)
                                    path = System.getProperty("java.home")
                                            + File.separator + "etc"
                                            + File.separator + "security"
                                            + File.separator + "cacerts.bks";
                                config.setTruststorePath(path);
                            } else {
                                config.setTruststoreType("AndroidCAStore");
                                config.setTruststorePassword(null);
                                config.setTruststorePath(null);
                            }
                            System.out.println("===Before===xmppConnection====" + xmppConnection);
                            // Any previous connection is closed and dropped before the new one is
                            // made, so at most one session object remains referenced.
                            if (xmppConnection != null) {
                                xmppConnection.disconnect();
                                xmppConnection = null;
                            }
                            xmppConnection = new XMPPConnection(config);
                            // connect throws on failure, which skips everything below and goes to
                            // the catch. connelistener is attached only after a successful
                            // connect.
                            xmppConnection.connect();
                            xmppConnection.addConnectionListener(connelistener);
                            System.out.println("====After==xmppConnection====" + xmppConnection);
                            if (xmppConnection != null) {
                                System.out.println("======xmppConnection.isConnected() ====" + xmppConnection.isConnected());
                                if (xmppConnection.isConnected()) {
                                    // A freshly created connection is not yet authenticated, so
                                    // this branch performs the login.
                                    if (!xmppConnection.isAuthenticated()) {
                                        offlineManager = new OfflineMessageManager(xmppConnection);
                                        System.out.println("=====SERVICE==user_xmpp_username====" + user_xmpp_username + "==user_xmpp_username.length()==" + user_xmpp_username.length() + "===user_xmpp_password==length" + user_xmpp_password.length());

                                        // getInstance fixes the calendar's time once, so both
                                        // getTimeInMillis calls return the same number. A value of
                                        // 123456 yields the resource "talrefen123456" and stores
                                        // "123456" as the resource id. A new resource on each
                                        // login gives every session a distinct full jid.
                                        Calendar c = Calendar.getInstance();
                                        String resource_id = xmppConnection.getConnectionID();
                                        xmppConnection.login(user_xmpp_username, user_xmpp_password, "talrefen" + c.getTimeInMillis());
                                        Application.prefrence.Store_Resource_ID(""+c.getTimeInMillis());
                                        request = new OfflineMessageRequest();
                                        request.setFetch(true);
                                        // Waits one second after login, still holding the class
                                        // lock, before wiring receipts and listeners.
                                        Thread.sleep(1000);
                                        // Removing receipt_receive before adding it keeps it from
                                        // being registered twice on the same manager.
                                        deliver_receiptmanager = DeliveryReceiptManager
                                                .getInstanceFor(xmppConnection);
                                        deliver_receiptmanager.enableAutoReceipts();
                                        deliver_receiptmanager.setAutoReceiptsEnabled(true);
                                        deliver_receiptmanager.removeReceiptReceivedListener(receipt_receive);
                                        deliver_receiptmanager.addReceiptReceivedListener(receipt_receive);
                                        // The chat listener goes on before presence is sent.
                                        Receive_chat_messages(xmppConnection);
                                        Presence userpresence = new Presence(Presence.Type.available);
                                        userpresence.setType(Presence.Type.available);
                                        userpresence.setMode(Presence.Mode.available);
                                        xmppConnection.sendPacket(userpresence);
                                        // Starts handling of group-chat invitations for this
                                        // session.
                                        Application.xmmp_groupcreate.invitation_receive();
                                        // Loads the user's own vCard from the server. With none,
                                        // every profile field from preferences is written and
                                        // saved. Otherwise the nickname is rewritten when empty or
                                        // different from the stored name. The image and thumbnail
                                        // paths are rewritten when the image is empty or the
                                        // stored profile update time differs. This local vcard
                                        // hides the static field of the same name.
                                        VCard vcard = Application.vcard_entry.loadvacard(user_xmpp_username + "@" + Config.IP);
                                        AppLogger.e(TAG, "=vcard==get_user_name===" + vcard);
                                        if (vcard == null) {
                                            AppLogger.e(TAG, "===get_user_name===" + Application.prefrence.get_user_name());
                                            Application.vcard_entry.setNickname(Application.prefrence.get_user_name());
                                            Application.vcard_entry.setImagepath(Application.prefrence.get_imgurl());
                                            Application.vcard_entry.setThumbpath(Application.prefrence.get_thumburl());
                                            Application.vcard_entry.saveCard();
                                        } else {
                                            if (Application.vcard_entry.getNickname() != null
                                                    && Application.vcard_entry.getNickname().length() != 0) {
                                                // Example: preferences hold name "A" and the card
                                                // holds "B", so the nickname becomes "A" and the
                                                // card is saved. Equal names cause no save.
                                                if (!Application.prefrence.get_user_name().equals(Application.vcard_entry.getNickname())) {
                                                    Application.vcard_entry.setNickname(Application.prefrence.get_user_name());
                                                    Application.vcard_entry.saveCard();
                                                }
                                            } else {
                                                Application.vcard_entry.setNickname(Application.prefrence.get_user_name());
                                                Application.vcard_entry.saveCard();
                                            }
                                            if (Application.vcard_entry.getImagepath() != null
                                                    && Application.vcard_entry.getImagepath().length() != 0) {
                                                // Image paths are rewritten only when the two
                                                // profile update times differ. The time itself is
                                                // copied too, so the next login sees them equal and
                                                // skips the save.
                                                if (!Application.prefrence.get_profile_update_time().equals(Application.vcard_entry.get_profile_update_time())) {
                                                    Application.vcard_entry.set_profile_update_time(Application.prefrence.get_profile_update_time());
                                                    Application.vcard_entry.setImagepath(Application.prefrence.get_imgurl());
                                                    Application.vcard_entry.setThumbpath(Application.prefrence.get_thumburl());
                                                    Application.vcard_entry.saveCard();
                                                }
                                            } else {
                                                Application.vcard_entry.set_profile_update_time(Application.prefrence.get_profile_update_time());
                                                Application.vcard_entry.setImagepath(Application.prefrence.get_imgurl());
                                                Application.vcard_entry.setThumbpath(Application.prefrence.get_thumburl());
                                                Application.vcard_entry.saveCard();
                                            }

                                        }
                                        // Queued work is flushed only after the session is
                                        // authenticated and announced as available.
                                        Application.sendOfflinemsgs.sendOffline_msgs();
                                        Application.sendOfflinemsgs.send_grp_Offline_msgs(msg_receive);
                                        Application.sendreceipt.fetch_receipt_msgs();
                                        Application.sendOfflinemsgs.download_map();
                                        System.out.println("=====SERVICE==xmppConnection=Authenticated===" + xmppConnection.isAuthenticated());
                                        System.out.println("=====SERVICE==1=Authenticated===");
                                        // The flag is set only after every step above has
                                        // succeeded. An exception earlier leaves it false, as it
                                        // was on entry, so the next login call starts again from
                                        // the beginning.
                                        isConnected = true;
                                        System.out.println("=====SERVICE==1=Authenticated===");
                                        System.out.println("=====SERVICE==2=Authenticated===");
                                        // Subscription requests are accepted automatically, both
                                        // as the default for new rosters and on this connection's
                                        // roster.
                                        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                                        xmppConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                                        // A new Roster_Observer is created for each session and
                                        // handed the static roster_interface. The roster field is
                                        // refreshed to this connection's roster.
                                        roster_observer = new Roster_Observer(getApplicationContext());
                                        roster_observer.send_presnece(roster_interface);
                                        roster = xmppConnection.getRoster();
                                        Application.showtoast.debugLog(TAG, "=check_useronline===", "===r_interface===" + r_interface);
                                        // Sends one manual ping and records its id and time.
                                        sendServerPing();

                                        // The home screen is told the user is online only when its
                                        // marker is current.
                                        if (Utils.getTo_userJid().equals(Utils.homeactivity)) {
                                            Intent broadcast_intent = new Intent(BROADCAST_HOME_SCREEN_ACTION);
                                            broadcast_intent.putExtra("TAG", Utils.user_online);
                                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
                                        }
                                    }
                                } else {
                                    System.out.println("======ELSE xmppConnection.isConnected()====" + xmppConnection.isConnected());
                                    isConnected = false;
                                    chk_connection = 0;
                                    xmppConnection.disconnect();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (e != null) {
                            if (e.getMessage() != null) {
                                if (e.getMessage().contains("Already logged in to server")) {
                                    AppLogger.e(TAG, "==Login reagain=====");
                                }
                            } else {

                                isConnected = false;
                                chk_connection = 0;
                            }

                        }
                        AppLogger.e(TAG, "=Exception===e.getMessage()=====" + e.getMessage());
                    }
                } else {
                    AppLogger.e(TAG, "====NETWORK PROBLEM=====");
                    isConnected = false;
                    chk_connection = 0;
                    stopSelf();
                }
              }
            }


        };
        loginThread.start();

    }

    /**
     * Stores the callback in the instance field r_interface. This is separate from the static
     * roster_interface that login hands to the roster observer.
     */
    public void _useronline(Roster_interface r_inter) {
        Application.showtoast.debugLog(TAG, "====check_useronline==_useronline=", "====call====");
        r_interface = r_inter;


    }

    Roster_interface r_interface;

    /**
     * Needs an authenticated connection. Sets the PingManager interval to 10 and sends one ping to
     * Config.IP, storing its packet id in mPingID and its send time in mPingTimestamp.
     */
    public void sendServerPing() {
        if (xmppConnection != null && xmppConnection.isAuthenticated()) {
            PingManager mPingManager = PingManager.getInstanceFor(xmppConnection);
            mPingManager.setPingIntervall(10);
            AppLogger.e(TAG, "===ping_res=======getLastSuccessfulPing====" + mPingManager.getLastSuccessfulPing());
            Ping ping = new Ping();
            ping.setType(IQ.Type.fromString(" "));
            ping.setTo(Config.IP);
            mPingID = ping.getPacketID();
            mPingTimestamp = System.currentTimeMillis();

            AppLogger.e(TAG, "===ping.getType()====" + ping.getType());
            xmppConnection.sendPacket(ping);

        }
    }

    /**
     * Attaches receive_message_packet to the static connection with the chat-type filter from
     * onCreate. Exceptions are printed and swallowed, which leaves the session without a chat
     * listener.
     */
    public void Receive_chat_messages(XMPPConnection conn) {
        // Registers the listener for incoming chat messages.
        try {
            if (xmppConnection != null) {
                AppLogger.e(TAG, "====Receive_chat_messages====");
                xmppConnection.addPacketListener(receive_message_packet, filter);
            }
        } catch (Exception e) {
            System.out.println("==========Exception========" + e);
        }
    }

    /**
     * Called by Smack for each chat-type packet. The packet is stored in the shared field message,
     * which convert_byte1 also reads later, so each new packet replaces the one any pending task
     * will use.
     */
    PacketListener receive_message_packet = new PacketListener() {

        @Override
        public void processPacket(final Packet packets) {
            // The cast holds because the filter passes only Message packets.
            message = (Message) packets;
            AppLogger.e(TAG, "===message.getSticker()===" + message.getSticker() + "=message.getBody()=====" + message.getBody() + "==getMessagetype======" + message.getMessagetype() + "===message.getCustomtype()===" + message.getCustomtype());
            // Group traffic is recognised by its custom type, not its XMPP type. A count_group
            // result of 1 means the group is stored locally; packets with any other count are
            // dropped. With a roster tag, the packet goes to group_entry_receive with the
            // group-info callback. Without one, it goes to both the receive and the conversation
            // handlers.
            if (message.getCustomtype().equals(Customtype.GROUPCHAT.message_type())) {
                int count = Application.dbhelper.count_group(message.getGroupid());
                if (count == 1) {
                    if (message.getRostertag() != null) {
                        Application.grp_receiver.group_entry_receive(grp_info_updation, message);
                    } else {
                        Application.grp_receiver.Recieve_message(msg_receive, message);
                        Application.grp_receiver.Receive_conversation_msg(msg_conv_interface, message);
                    }
                }
            } else {
                // Every direct message holds this listener call for one second before the
                // duplicate check.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A packet id that is already stored means the message was handled before, so it
                // is ignored.
                int cnt = Application.dbhelper.Count_pckid(message.getPacketID().trim());
                AppLogger.e(TAG, "===messagecnt==" + cnt + "===message.getPacketID()====" + message.getPacketID() + "===message.getBody()===" + message.getBody());
                if (cnt == 0) {
                    if (message.getMessagetype().equals(MessageType.STICKER.message_tag())) {
                        if (message.getSticker() != null && message.getSticker().toString().length() > 0) {
                            String[] to_jid = message.getFrom().split("@");
                            boolean check_user_exist = Application.dbhelper.isUserBlocked(to_jid[0].replace("$", "@"));
                            if (!check_user_exist) {
                                Insert_messgae(message.getSticker(), Utils.message_type_sticker, to_jid[0], message.getPacketID().trim(), message.getSticker(), message, "0", "0", false);
                            }
                        }

                    } else if (message.getMessagetype().equals(MessageType.TEXT.message_tag())) {
                        // Missing or empty bodies are skipped.
                        if (message.getBody() != null && message.getBody().toString().length() > 0) {

                            String[] to_jid = message.getFrom().split("@");
                            boolean check_user_exist = Application.dbhelper.isUserBlocked(to_jid[0].replace("$", "@"));
                            if (!check_user_exist) {
                                Insert_messgae(message.getBody(), Utils.message_type_text, to_jid[0], message.getPacketID().trim(), message.getBody(), message, "0", "0", false);
                            }
                        }
                    } else if (message.getMessagetype().equalsIgnoreCase(MessageType.RECEIPT.message_tag())) {
                        // The body holds the packet id of a message we sent. The flag starts at 1
                        // and becomes 0 whenever the row is marked READ_F. Read status is stored
                        // only when enable is "true" and our own read-receipt setting is 1.
                        // Example: enable "true" with setting 0 gives READ_F and 0, while enable
                        // "yes" updates nothing and leaves 1.
                        int read_recpt_enable = 1;
                        AppLogger.e(TAG, "=====message.getMessagetype()===" + message.getMessagetype());
                        if (message.getBody() != null && message.getBody().toString().length() > 0) {

                            String[] to_jid = message.getFrom().split("@");
                            String enable = message.getEnable();
                            // The local row id is fetched before any update, so the callback can
                            // identify the row.
                            int c_Id = Application.dbhelper.fetch_id(message.getBody());
                            if (enable != null) {
                                AppLogger.e(TAG, "===enable=1=" + enable);
                                if (enable.length() > 0) {
                                    if (enable.equals("true")) {
                                        if (Application.prefrence.Getread_receipt() == 1) {
                                            read_recpt_enable = 1;
                                            AppLogger.e(TAG, "=to_jid[0]=_id=to_jid[0]==" + to_jid[0] + "==SERVICE " +
                                                    "receipt_intent_action=" + message.getBody());
                                            long _id = Application.insertdata.Update_Chat_read_status(message.getBody().trim(), Message_deliver.READ.message_status(), to_jid[0]);
                                            AppLogger.e(TAG, "=Update_Chat_read_status=_id=QUERY==" + _id);
                                        } else {
                                            read_recpt_enable = 0;
                                            Application.insertdata.Update_Chat_del_status(message.getBody().trim(), Message_deliver.READ_F.message_status(), to_jid[0]);
                                        }
                                    } else if (enable.equals("false")) {
                                        read_recpt_enable = 0;
                                        Application.insertdata.Update_Chat_del_status(message.getBody().trim(), Message_deliver.READ_F.message_status(), to_jid[0]);
                                    }
                                } else {
                                    read_recpt_enable = 0;
                                    Application.insertdata.Update_Chat_del_status(message.getBody().trim(), Message_deliver.READ_F.message_status(), to_jid[0]);
                                }
                            } else {
                                read_recpt_enable = 0;
                                Application.insertdata.Update_Chat_del_status(message.getBody(), Message_deliver.READ_F.message_status(), to_jid[0]);
                            }
                            // The chat screen learns of the status only when it has registered a
                            // receipt callback.
                            if (msg_recipt_interface != null) {
                                msg_recipt_interface.Receipt_status(c_Id, message.getBody(), read_recpt_enable);
                            }
                        }
                    } else if (message.getMessagetype().equalsIgnoreCase(MessageType.LOCATION.message_tag())) {
                        boolean check_user_exist = Application.dbhelper.isUserBlocked(message.getFrom().split("@")[0].replace("$", "@"));
                        if (!check_user_exist) {
                            String location = message.getBody().toString();
                            String[] lat_long = location.split(",");
                            lattitude = lat_long[0];
                            longitude = lat_long[1];
                            String[] to_jid = message.getFrom().split("@");
                            to_userjid = to_jid[0];
                            AppLogger.d("Chat", "latti :" + lattitude + "\nlongi :" + longitude);
                            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                            // The map key comes from a string resource; the URL format is the one
                            // built by Utils.GetMapUrl.
                            String Map_Url = Utils.GetMapUrl("" + lattitude, "" + longitude, getResources().getString(R.string.map_key));
                            AppLogger.e(TAG, "====Map_Url===" + Map_Url);
                            String imageEncoded = Base64.encodeToString(converbyte(Map_Url).toByteArray(), Base64.DEFAULT);
                            // converbyte returns an empty buffer on any failure, and Base64 of no
                            // bytes is "". A failed download is therefore stored with the
                            // exception flag true, which Insert_messgae turns into 0 instead of 1.
                            if (imageEncoded != null && imageEncoded.length() > 0)
                                Insert_messgae(imageEncoded, MessageType.LOCATION.message_tag(), to_userjid, message.getPacketID().trim(), message.getBody(), message, "" + lattitude, "" + longitude, false);
                            else
                                Insert_messgae(imageEncoded, MessageType.LOCATION.message_tag(), to_userjid, message.getPacketID().trim(), message.getBody(), message, "" + lattitude, "" + longitude, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns null when the request fails with an IOException; decodeStream itself returns null
     * for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL1(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myBitmap;

    }

    /**
     * Reads the response one byte at a time through a buffered stream into a buffer that starts at
     * 1024 bytes and grows. Any exception is logged and the bytes read so far are returned, so a
     * failure gives an empty or partial buffer, never null. The stream is closed in finally.
     */
    public ByteArrayBuffer converbyte(String loc_url) {
        ByteArrayBuffer baf = new ByteArrayBuffer(1024);
        InputStream is = null;
        try {
            URL imageUrl = new URL(loc_url);
            URLConnection ucon = imageUrl.openConnection();
            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
        } catch (Exception e) {
            AppLogger.e("ImageManager", "ImageManager ASYNC TASK Error: "
                    + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return baf;
    }

    /**
     * Packet extension for the XEP-0184 receipts namespace, carrying a single id; its XML is the
     * received element with that id as its attribute.
     */
    public class DeliveryReceipt implements PacketExtension {
        public static final String NAMESPACE = "urn:xmpp:receipts";
        private String id;

        public DeliveryReceipt(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String getElementName() {
            return "received";
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            return "<received xmlns='urn:xmpp:receipts' id='" + id + "'/>";
        }
    }

    /**
     * When Smack parses an embedded received element, this turns its id attribute into a
     * DeliveryReceipt; a missing attribute gives a null id.
     */
    public class DeliveryReceiptProvider extends EmbeddedExtensionProvider {
        @Override
        protected PacketExtension createReturnExtension(String currentElement,
                                                        String currentNamespace,
                                                        Map<String, String> attributeMap,
                                                        List<? extends PacketExtension> content) {
            return new DeliveryReceipt(attributeMap.get("id"));
        }
    }

    /**
     * Background alternative to the synchronous location download. It fetches the map as a bitmap,
     * re-encodes it as PNG at quality 100 and then as Base64, and stores the message on the main
     * thread. The location, sender and packet it stores come from the shared fields at the time
     * onPostExecute runs, not from when the task was created.
     */
    public class convert_byte1 extends AsyncTask<Void, Void, Void> {
        String imageEncoded = "";
        boolean exception = false;
        Context context;
        ByteArrayBuffer baf;
        Bitmap bitmap;
        String loc_url = "";

        public convert_byte1(String url) {
            loc_url = url;

        }

        @Override
        protected Void doInBackground(Void... params) {
            bitmap = Utils.getBitmapFromURL(loc_url);
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                imageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

            } else {
                // A null bitmap marks failure, and the row is then stored with an empty image and
                // the exception flag.
                exception = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppLogger.e("====BYTE=====", "===exception===" + exception);
            if (!exception) {
                AppLogger.e("====BYTE=====", "===imageEncoded===" + imageEncoded);
                String location = "" + lattitude + "," + longitude;
                Insert_messgae(imageEncoded, MessageType.LOCATION.message_tag(), to_userjid, message.getPacketID().trim(), message.getBody(), message, "" + lattitude, "" + longitude, false);
            } else {
                Insert_messgae(imageEncoded, MessageType.LOCATION.message_tag(), to_userjid, message.getPacketID().trim(), message.getBody(), message, "" + lattitude, "" + longitude, true);
            }

        }

    }


    /**
     * Stores one incoming direct message and reports it. Times come from the jabber:x:delay stamp
     * when the packet has one, otherwise from the server time kept in preferences. The row is
     * inserted once per packet id. Then either the open chat screen gets a broadcast and the
     * preview is written as read, or the preview is marked unread and the home list refreshed.
     * Last, unless suppressed, a notification goes out whose text depends on unread counts.
     */
    private void Insert_messgae(String message, String messagetype, String to_user, String pckid, String noti_message,
                                Message pcket_msg, String latitude, String longitude, boolean exception) {
        long id = 0;
        long milli_sec = 0;
        Bitmap bitmap = null;

        if (utcdate == null) {
            utcdate = new ConvertUTCDate(getApplicationContext());
        }

        String current_date_time = "";
        String ddmm = "", _getminute = "";
        Calendar calender = Calendar.getInstance();
        TimeZone timezone = calender.getTimeZone();
        SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy ", Locale.getDefault());
        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        SimpleDateFormat df = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss  'GMT' yyyy", Locale.getDefault());
        SimpleDateFormat dfww = new SimpleDateFormat("EEE MMM dd ", Locale.getDefault());
        df.setTimeZone(timezone);
        // A delay element marks a message the server stored and delivered later. Its stamp becomes
        // the message time instead of the arrival time.
        DelayInformation inf = (DelayInformation) pcket_msg.getExtension("x",
                "jabber:x:delay");
        System.out.println("====Info====" + inf);
        // Four values are derived: the full time string in df's pattern, the day header ddmm, the
        // clock time _getminute, and milli_sec. Formatting with df and parsing back drops
        // fractions of a second, so a stamp at 14:05:09.700 gives the milli_sec for 14:05:09.000.
        if (inf != null) {
            AppLogger.e(TAG, "==Offline=====Offlinemsg=======" + inf.getStamp() + "==current_date_time====" + current_date_time + "====message====" + message);
            try {
                Date formattedDate = inf.getStamp();
                ddmm = dfww.format(formattedDate);
                current_date_time = df.format(formattedDate);
                Date date_date_widout_time = df.parse(current_date_time);
                String date_widout_time = df1.format(date_date_widout_time);
                AppLogger.d("Chat", "==Offline======Offlinemsg==calender.getTime();=====" + calender.getTime().toString()
                        + "=====current_date_time====" + current_date_time + "==Offlinemsg===ddmm======" + ddmm + "====message======" + message);

                formattedDate = df.parse(current_date_time);
                _getminute = df2.format(formattedDate);
                AppLogger.d("Chat", "==current_Calendar.DATE===" + date_widout_time + "===time===" + _getminute);
                milli_sec = date_date_widout_time.getTime();
                AppLogger.d("Chat", "=Offline=====Offlinemsg=milli_sec=====" + milli_sec + "===message====" + message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The converted server time must match df's pattern. Otherwise parsing throws, and the
            // fields keep their empty or zero values while the message is still stored.
            try {
                current_date_time = utcdate._funConvertdate(Application.prefrence.Gettime());
                Date date_ddmm = df.parse(current_date_time);
                ddmm = dfww.format(date_ddmm);

                Date date_date_widout_time = df.parse(current_date_time);
                String date_widout_time = df1.format(date_date_widout_time);
                AppLogger.d("Chat", "====calender.getTime();=====" + calender.getTime().toString()
                        + "=====current_date_time====" + current_date_time + "=====ddmm======" + ddmm);
                Date formattedDate = df.parse(current_date_time);
                _getminute = df2.format(formattedDate);
                AppLogger.d("Chat", "==current_Calendar.DATE===" + date_widout_time + "===time===" + _getminute);
                milli_sec = utcdate._fun_getmillisec(Application.prefrence.Gettime());
                AppLogger.d("Chat", "====Offline====Offlinemsg===Online===milli_sec=====" + milli_sec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Looks up the sender's display name and profile thumbnail path, with the escaped '$'
        // turned back into '@'.
        User_Notification_display user_notification = fetch_username_from_eid(to_user.replace("$", "@"));
        String user_nm = user_notification.getUsernm();
        if (user_notification.getProfile_path() != null && user_notification.getProfile_path().length() > 0) {
            bitmap = Utils._getbitmap_frompath(user_notification.getProfile_path());
        }
        AppLogger.e("===user_nm====", "===user_nm==" + user_notification.getUsernm() + "====" + user_notification.getProfile_path());


        // Packet ids are checked again here because this method is also reached from
        // convert_byte1, after the listener's own check.
        int cnt = Application.dbhelper.Count_pckid(pckid.trim());
        AppLogger.e(TAG, "===messagecnt==" + cnt + "===message.getPacketID()====" + pckid + "===message.getBody()===" + message);
        // Counted before the insert, so a sender with no conversation row yet gets one inserted
        // below instead of updated.
        int cnt_conversation = Application.dbhelper.count_conversation(to_user.replace("$", "@"), 0, "");
        // When the packet id is already stored, no row is inserted and id stays 0, yet the
        // broadcasts and the notification below still run. The flag after longitude stores 1 for a
        // normal message and 0 when the location image failed.
        if (cnt == 0) {

            if (!exception)
                id = Application.insertdata.Insert_in_uniquechat_db(to_user, Utils.receive, message, messagetype,
                        current_date_time, current_date_time, pckid, ddmm, _getminute, "" + milli_sec, Message_deliver.PENDING.message_status(), latitude, longitude, 1, 0, "", 0);
            else
                id = Application.insertdata.Insert_in_uniquechat_db(to_user, Utils.receive, message, messagetype,
                        current_date_time, current_date_time, pckid, ddmm, _getminute, "" + milli_sec, Message_deliver.PENDING.message_status(), latitude, longitude, 0, 0, "", 0);

        }
        AppLogger.e(TAG, "===Utils.getTo_userJid()===" + Utils.getTo_userJid() + "==to_user====" + to_user);
        // When the chat with this sender is open, the screen gets the full message in the
        // broadcast, and the conversation preview is stored with unread 0. Location previews read
        // "location".
        if (Utils.getTo_userJid().equals(to_user)) {
            Intent broadcast_intent = new Intent(BROADCAST_CHAT_SCREEN_ACTION);
            broadcast_intent.putExtra(Utils.intent_action_flag, Utils.chat_intent_action);
            broadcast_intent.putExtra("id", id);
            broadcast_intent.putExtra("msgtype", messagetype);
            broadcast_intent.putExtra("msg", message);
            broadcast_intent.putExtra("frm", to_user);
            broadcast_intent.putExtra("pid", pckid);
            broadcast_intent.putExtra("date", current_date_time);
            broadcast_intent.putExtra("dt_header", ddmm);
            broadcast_intent.putExtra("time", _getminute);
            broadcast_intent.putExtra("time_ms", "" + milli_sec);
            broadcast_intent.putExtra("lati", latitude);
            broadcast_intent.putExtra("longi", longitude);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
            if (messagetype.equals(MessageType.LOCATION.message_tag())) {
                message = "location";
            }
            if (cnt_conversation == 0) {
                Application.insertdata.Insert_in_conv_db(to_user.replace("$", "@"), message, current_date_time,
                        Utils.receive, "" + milli_sec, 0, (int) id, 0, "");
            } else {
                Application.insertdata.Update_Conversation(to_user.replace("$", "@"), message, current_date_time,
                        Utils.receive, "" + milli_sec, 0, (int) id, 0, "");
            }
        } else {
            // With the chat closed, a location preview uses the string resource. A new
            // conversation is inserted with unread 1, and an existing one goes through
            // fetch_unreadmsg.
            if (messagetype.equals(MessageType.LOCATION.message_tag())) {
                message = getResources().getString(R.string.conv_location);
            }
            if (cnt_conversation == 0) {
                Application.insertdata.Insert_in_conv_db(to_user.replace("$", "@"), message, current_date_time,
                        Utils.receive, "" + milli_sec, 1, (int) id, 0, "");
            } else {
                Application.dbhelper.fetch_unreadmsg(to_user.replace("$", "@"), message, current_date_time,
                        Utils.receive, "" + milli_sec, (int) id, 0, "");
            }
            // The home list is refreshed only when more than 2500 ms have passed since the stored
            // push time. A push at 7000 with now at 10000 gives 3000 and a broadcast; a push at
            // 8000 gives 2000 and none.
            long get_milli_sec = Calendar.getInstance().getTimeInMillis();
            long diff_time = get_milli_sec - Application.prefrence.get_Push_time();
            AppLogger.e(TAG, "=====diff_time===" + diff_time + "====get_milli_sec====" + get_milli_sec
                    + "====Application.prefrence.get_Push_time()====" + Application.prefrence.get_Push_time());
            if (diff_time > 2500) {
                Intent broadcast_intent = new Intent(BROADCAST_HOME_SCREEN_ACTION);
                broadcast_intent.putExtra("TAG", Utils.homeactivity);
                broadcast_intent.putExtra(Utils.intent_action_flag, Utils.conv_intent_action_flag);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
            }

        }

        if (messagetype.equals(Utils.message_type_sticker)) {
            message = "sent sticker";
        }
        // If this sender holds all unread messages, the notification keeps the sender's name and
        // picture. It shows "3 New messages" for three, or the message itself for one. If others
        // also have unread messages, for example 2 of 5, it shows "talrefen", no picture and "5
        // New messages".
        int user_tot_unread_msg = Application.dbhelper.Count_user_unread(to_user.replace("$", "@"), 0, "");
        int tot_unread_msg = Application.dbhelper.Count_user_total_unread();
        if (user_tot_unread_msg == tot_unread_msg) {
            if (tot_unread_msg > 1)
                message = tot_unread_msg + " New messages";
        } else {
            bitmap = null;
            user_nm = "talrefen";
            message = tot_unread_msg + " New messages";
        }

        // Notifications are skipped while Utils.set_notification_screen is true. An empty or null
        // display name falls back to the sender's address with '@' restored.
        if (!Utils.set_notification_screen) {
            if (user_nm != null) {
                if (user_nm.length() > 0) {
                    send_notification_screen(user_nm, message, messagetype, noti_message, to_user.replace("$", "@"), bitmap);
                } else {
                    user_nm = to_user.replace("$", "@");
                    send_notification_screen(user_nm, message, messagetype, noti_message, to_user.replace("$", "@"), bitmap);
                }
            } else {
                send_notification_screen(to_user.replace("$", "@"), message, messagetype, noti_message, to_user.replace("$", "@"), bitmap);
            }

        }
    }

    /**
     * Forwards to the push helper with the display name as both title arguments, and with the
     * contact_id left by the last contact lookup.
     */
    public void send_notification_screen(String usernm, String msg, String type, String noti_msg, String email, Bitmap bitmap) {

        System.out.println("==========pushnotification1========");

        System.out.println("==========pushnotification2========");

        new NotificationCompat.Builder(getApplicationContext());

        Application.push_notification.send_notification(usernm, usernm, msg, type, noti_msg, email, contact_id, bitmap);
    }

    /**
     * Looks up the contact rows for this address, and the loop keeps the values of the last row.
     * With rows, the name comes from the device address book via the stored phone number when a
     * device contact exists, and is the address itself otherwise. With no rows, the contact is
     * inserted from the server vCard if one exists, or else as a bare entry with value 2. In that
     * case the returned name is the address, with an empty picture path.
     */
    User_Notification_display check_Indb_contact(String email_id, int contact_value) {
        String unm = "";
        String phonenum = "";
        String prof_path = "";
        User_Notification_display user_noti_display = null;
        Cursor cursor = null;
        cursor = Application.dbhelper.fetch_unm_frm_eid(email_id);
        AppLogger.e(TAG, "==cursor.getCount()===" + cursor.getCount());
        AppLogger.e(TAG, "==cursor.getCount()===unmunmunmunm========" + unm);
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    unm = cursor.getString(cursor.getColumnIndex("username"));
                    contact_id = cursor.getInt(cursor.getColumnIndex("_id"));

                    String add_by = cursor.getString(cursor.getColumnIndex("add_by"));
                    phonenum = cursor.getString(cursor.getColumnIndex("phonenumber"));
                    prof_path = cursor.getString(cursor.getColumnIndex("prof_pic_thumbpath"));

                } while (cursor.moveToNext());
                // Device contacts are looked up by the escaped address, with '$' in place of '@'.
                boolean exist_contact = Utils.getContact_exist(getApplicationContext(), email_id.replace("@", "$"));
                if (exist_contact) {
                    unm = Utils.getContactName(getApplicationContext(), phonenum);
                } else {
                    unm = email_id;
                }
                user_noti_display = new User_Notification_display(unm, prof_path);
            } else if (cursor.getCount() == 0) {
                unm = "";
                VCard vcard = Application.vcard_entry.loadvacard(email_id.replace("@", "$") + "@" + Config.IP);
                if (vcard != null) {
                    unm = vcard.getNickName();
                    prof_path = vcard.getImagepath();
                    String thumb_path = vcard.getThumbpath();
                    phonenum = vcard.getPhoneHome("PHONE");
                    String prof_time;
                    if (vcard.getProfile_update_time() != null)
                        prof_time = vcard.getProfile_update_time();
                    else
                        prof_time = "" + Calendar.getInstance().getTimeInMillis();
                    Application.insertdata.insert_Contact_query("", email_id, email_id, email_id, unm, 1, contact_value, prof_path, "", "", "", prof_time, 0, 0, Add_by.CONTACT.add_by_tag(), thumb_path);
                } else {
                    Application.insertdata.insert_Contact_query("", email_id, email_id, email_id, unm, 1, 2, "", "", "", "", "", 0, 0, Add_by.CONTACT.add_by_tag(), "");
                }
                user_noti_display = new User_Notification_display(email_id, "");
            }
            cursor.close();
        }
        return user_noti_display;
    }

    /**
     * contact_value is 1 when the address is in the device contacts and 2 otherwise.
     * check_Indb_contact uses it only when it inserts a new contact from a vCard.
     */
    User_Notification_display fetch_username_from_eid(String email_id) {
        String phonenum = "";
        User_Notification_display user_noti_display = null;

        boolean exist_contact = Utils.getContact_exist(getApplicationContext(), email_id.replace("@", "$"));
        if (exist_contact) {
            Utils.getContactName(getApplicationContext(), phonenum);
            user_noti_display = check_Indb_contact(email_id, 1);
        } else {
            user_noti_display = check_Indb_contact(email_id, 2);
        }
        return user_noti_display;

    }

    /**
     * Packet filter that lets every packet through.
     */
    static class AcceptAll implements PacketFilter {
        public boolean accept(Packet packet) {
            return true;
        }
    }

    /**
     * Binder that gives bound clients the running service instance.
     */
    public class ServiceBinder extends Binder {
        HieeService getService() {
            AppLogger.d("HieeService - MessagingBinder", "getService");
            return HieeService.this;
        }
    }

    /**
     * Posts the given name-value pairs to a user-lookup URL and stores the first returned user as
     * a contact. The response must be a JSON object with an "adduser" array, mapped to
     * Adduser_pojo with unknown fields ignored. An id of 0 inserts a new contact; any other id
     * updates the unknown contact stored under email_id.
     */
    public class Add_frnds_asynctask extends AsyncTask<Void, Void, Void> {

        Context context;
        boolean exception = false;
        String add_user_url = "";
        boolean pass_intent = false;
        int id = 0;
        String email_id = "";
        JSONArray entryArray;
        List<Adduser_pojo> serhch_userlist = new ArrayList<Adduser_pojo>();
        JSONObject jsonobj;
        Add_user_Hashmap hashmap = Add_user_Hashmap.getInstance();
        List<NameValuePair> nameValuePairs1;

        public Add_frnds_asynctask(String url, List<NameValuePair> namevalu, boolean val, int _id, String email) {
            add_user_url = url;
            nameValuePairs1 = namevalu;
            pass_intent = val;
            id = _id;
            email_id = email;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing is requested when Utils.NW_Connec is false. onPostExecute checks the flag
            // again, so it must still be true when the task finishes.
            if (Utils.NW_Connec) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    jsonobj = new Parser().post_data(add_user_url, nameValuePairs1);

                    if (jsonobj != null) {
                        entryArray = jsonobj.getJSONArray("adduser");
                        serhch_userlist = mapper.readValue(entryArray.toString(), new TypeReference<List<Adduser_pojo>>() {
                        });

                    }
                } catch (JSONException e) {
                    exception = true;
                    AppLogger.e(TAG, "JSONException==" + e);
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    exception = true;
                    AppLogger.e(TAG, "JsonParseException==" + e);
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    exception = true;
                    AppLogger.e(TAG, "JsonMappingException==" + e);
                    e.printStackTrace();
                } catch (IOException e) {
                    exception = true;
                    AppLogger.e(TAG, "IOException==" + e);
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only the first entry is used, and only when its status is "true". An empty list, a
            // parse failure or any other status changes nothing; a failure just resets the
            // exception flag.
            if (Utils.NW_Connec && serhch_userlist != null && serhch_userlist.size() > 0) {
                if (!exception) {
                    if (serhch_userlist.get(0).getStatus() != null && serhch_userlist.get(0).getStatus().equals("true")) {
                        if (id == 0) {

                            Application.insertdata.insert_Contact_query(serhch_userlist.get(0).getUser_id(),
                                    serhch_userlist.get(0).getEmail(), serhch_userlist.get(0).getPhone(), "",
                                    serhch_userlist.get(0).getUsername(), 1, 0, serhch_userlist.get(0).getProfile_image(),
                                    "", "", "", serhch_userlist.get(0).getDate(), serhch_userlist.get(0).getBlock(), serhch_userlist.get(0).getMute(), serhch_userlist.get(0).getAdd_by(), serhch_userlist.get(0).getThumb());

                        } else {

                            Application.insertdata.Update_unknwn_Contacts(serhch_userlist.get(0).getUser_id(),
                                    serhch_userlist.get(0).getDate(), serhch_userlist.get(0).getProfile_image(), serhch_userlist.get(0).getThumb(), email_id);
                        }
                        // This home screen refresh carries key 1 in addition to the conversation
                        // flag.
                        if (Utils.getTo_userJid().equals(Utils.homeactivity)) {
                            Intent broadcast_intent = new Intent(BROADCAST_HOME_SCREEN_ACTION);
                            broadcast_intent.putExtra("TAG", Utils.homeactivity);
                            broadcast_intent.putExtra(Utils.intent_action_flag, Utils.conv_intent_action_flag);
                            broadcast_intent.putExtra("key", 1);
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(broadcast_intent);
                        }
                        if (xmppConnection != null) {
                            if (xmppConnection.isConnected()) {
                                roster = xmppConnection.getRoster();
                                RosterEntry entry = roster.getEntry(serhch_userlist.get(0).getEmail().replace("@", "$") + "@" + Config.IP);
                                if (entry == null) {
                                    try {
                                        roster.createEntry(serhch_userlist.get(0).getEmail().replace("@", "$") + "@" + Config.IP, serhch_userlist.get(0).getEmail().replace("@", "$"), null);
                                    } catch (XMPPException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                } else {
                    exception = false;
                }
            }
        }

    }
}
