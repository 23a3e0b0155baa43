/*
 * Sets up process-wide state at app start: helper objects, display metrics, image loader settings
 * and a network flag that other code reads through static fields. onCreate first installs a
 * default uncaught-exception handler that starts HieeService and then passes the error to the
 * handler that was there before. For a logged-in user, meaning a non-empty stored password and
 * email, it refreshes the server time when the stored value is zero or over 12 hours old, and
 * schedules the authentication alarm. With connectivity status 1 it also starts the foreground
 * service. The tablet flags are computed last from the metrics stored in Utils.
 */
package com.talrefen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talrefen.Chat.SendOfflinemessage;
import com.talrefen.Chat.Sendread_receipt;
import com.talrefen.Conversation.Fetch_contact;
import com.talrefen.Conversation.Sync_Contacts;
import com.talrefen.Network.Connectivity;
import com.talrefen.Network.Rechability;
import com.talrefen.Network.Wifi_network;
import com.talrefen.Registration.Time;
import com.talrefen.Roster_data.CreateRoster;
import com.talrefen.Roster_data.Fetch_user_presence;
import com.talrefen.Roster_data.PresenceManager;
import com.talrefen.Utils.AppLogger;
import com.talrefen.Utils.Check_device;
import com.talrefen.Utils.Init_Widget;
import com.talrefen.Utils.Prefrences;
import com.talrefen.Utils.ShowToast;
import com.talrefen.Utils.Utils;
import com.talrefen.camera.ImageResize;
import com.talrefen.database.DataBase_queries;
import com.talrefen.database.Insertdata;
import com.talrefen.group.Groupchat_receiver;
import com.talrefen.group.XmppGroupcreate;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Application extends android.app.Application {
 public static Wifi_network wifi_network;
 private static final String PROPERTY_ID = "UA-00000000-0";
    public static ShowToast showtoast;
    public static Groupchat_receiver grp_receiver;
    public static Prefrences prefrence;
    public static Insertdata insertdata;
    public static Vcard_Entry vcard_entry;
    public static Fetch_user_presence fetch_user_presence;
    public static Fetch_contact fetch_contact;
    public static PushNotification push_notification;
    public static SendOfflinemessage sendOfflinemsgs;
    public static Sendread_receipt sendreceipt;
    public static DataBase_queries dbhelper;
    public static Typeface railway_reg;
    public static Typeface helvetica_reg;
    public static float density;
    public static float font_size;
    public static Typeface helvetica_neue_thin;
    /**
     * Taken from the library singleton when the class loads; that same instance is initialised
     * later in onCreate.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static PresenceManager presencemanager;
    public static CreateRoster create_roster;
    public static DisplayImageOptions options;
    public static XmppGroupcreate xmmp_groupcreate;
    public static Init_Widget init_widget;
    public static Rechability reachability;
    /**
     * Set at the end of onCreate, after Utils holds the screen metrics that is7tab and is10tab
     * divide.
     */
    public static boolean is7Tab;
    public static boolean is10Tab;
    static  int service_running1=0;
    AlarmManager alarmManager;
    public enum TrackerName
    {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER }
    /**
     * The handler that was present before onCreate replaced it, so normal crash handling still
     * happens after ours.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Starts HieeService on any uncaught exception, and the finally block forwards the error to
     * previousHandler even if startService itself throws.
     */
    private Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                Intent i = new Intent(getApplicationContext(), HieeService.class);

                System.out.println("=====================UncaughtExceptionHandler ==========");
                getApplicationContext().startService(i);
            } finally {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        }
    };
    /**
     * Both callbacks are empty, so a bind made with this connection does nothing when it connects
     * or disconnects.
     */
    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
@Override
public void onCreate() {
 super.onCreate();
    // Capture before replacing; swapping these two lines would make previousHandler point at
    // onRuntimeError, so it would call itself.
    previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);
 Fabric.with(this, new Crashlytics());
     // All three typefaces are the system default.
     helvetica_neue_thin = Typeface.DEFAULT;
     railway_reg = Typeface.DEFAULT;
     helvetica_reg=Typeface.DEFAULT;
     showtoast=new ShowToast(getApplicationContext());
     // These metrics feed the wallpaper resize below and the tablet checks at the end of onCreate.
     Utils.density = this.getResources().getDisplayMetrics().density;
     Utils.device_width = this.getResources().getDisplayMetrics().widthPixels;
     Utils.device_height = this.getResources().getDisplayMetrics().heightPixels;
     // Scale relative to a 320-pixel-wide screen, for example 1080 px gives 3.375.
     font_size = this.getResources().getDisplayMetrics().widthPixels/320f;
     // Must exist before the login checks below and before any receiver calls
     // Application.prefrence.
     prefrence = new Prefrences(getApplicationContext());
     insertdata = new Insertdata(getApplicationContext());
     push_notification = new PushNotification(this.getApplicationContext());
     vcard_entry = new Vcard_Entry(this.getApplicationContext());
     fetch_user_presence = new Fetch_user_presence(this.getApplicationContext());
     presencemanager = new PresenceManager(this.getApplicationContext());
     sendOfflinemsgs=new SendOfflinemessage(this.getApplicationContext());
     dbhelper=new DataBase_queries(this.getApplicationContext());
     sendreceipt=new Sendread_receipt(this.getApplicationContext());
     create_roster=new CreateRoster(this.getApplicationContext());
     reachability=new Rechability(this.getApplicationContext());
     xmmp_groupcreate=new XmppGroupcreate();
     grp_receiver=new Groupchat_receiver(getApplicationContext());
     fetch_contact = new Fetch_contact(getApplicationContext());
     wifi_network=new Wifi_network(getApplicationContext());

     // The database is opened once here for the whole process, right after dbhelper is built.
     dbhelper.Open();
     Log.e("Application==", "==== Utils.density===" + Utils.density + "====Height====" + this.getResources().getDisplayMetrics().heightPixels + "==Width==" + Utils.device_width+"====");
     // Universal Image Loader must be initialised before images are displayed; the default
     // configuration is used.
     ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
           .build();
       ImageLoader.getInstance().init(config);
       // Shared display options for imageLoader callers; ARGB_8888 uses four bytes per pixel, so
       // in-memory caching costs more memory than lower-quality formats.
       options = new DisplayImageOptions.Builder()
           .imageScaleType(ImageScaleType.EXACTLY)
           .showImageForEmptyUri(R.drawable.placeholder)
           .showImageOnFail(R.drawable.placeholder)
           .cacheInMemory(true)
           .bitmapConfig(Bitmap.Config.ARGB_8888)
           .build();
     // getDeviceName stores the manufacturer in Utils.device_Model, which the next check reads, so
     // this call must stay before it.
     Log.e("=APP=", "====getDeviceName()===" + getDeviceName());
     // Case-insensitive match; on the device whose code Check_device.Device_X returns, this
     // contacts observer is never registered.
     if (!Utils.device_Model.equalsIgnoreCase(Check_device.Device_X.get_device_code())) {
         if(Application.prefrence.get_pass().toString().length()!=0&&Application.prefrence.get_user_email().toString().length()!=0) {
             boolean get_contact = prefrence.get_con_fetch();
             if (get_contact) {
                 // This observer is not kept in a field, and it is separate from the one
                 // AlarmBroadcast_receiver holds.
                 getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                         new Sync_Contacts(getApplicationContext(), new Handler()));
             }
         }
     }
     Calendar calender=Calendar.getInstance();
     // Abbreviated weekday, month and two-digit day with a trailing space, in the device's locale.
     SimpleDateFormat date_format=new SimpleDateFormat("EEE MMM dd ", Locale.getDefault());
     Utils.curr_date=date_format.format(calender.getTime());
     Utils.storagepath=getApplicationContext().getFilesDir().getAbsolutePath();
     Utils.img_path= Environment.getExternalStorageDirectory().toString();
     int status=Connectivity.getConnectivityStatus(getApplicationContext());
        // An empty path skips this block; a saved path is decoded only if the file still exists.
        if(prefrence.get_Wallpaperpath().length()>0)
        {
           String fileName=new File(prefrence.get_Wallpaperpath()).getName();
           String fileparent=new File(prefrence.get_Wallpaperpath()).getParent();
          // Parent and name are rejoined to build the File whose existence is tested.
          File output = new File(fileparent+"/", fileName);
           if(output.exists()){
               Uri uri = Uri.parse(prefrence.get_Wallpaperpath());
               // Target size is screen width by height minus 110 px, for example 1080x1920 becomes
               // 1080x1810.
               ImageResize imgresize = new ImageResize(getApplicationContext(), Utils.device_width , Utils.device_height - 110, uri);
               Utils.wallpaper_bitmap = imgresize.getResizeImage();
           }
          }
     // Status 1 sets the flag and 0 clears it; any other value leaves it as it was.
     if(status==1) {
     Utils.NW_Connec = true;
     }
     else if(status==0)
     {
      Utils.NW_Connec = false;
     }
     if(Application.prefrence.get_pass().toString().length()!=0&&Application.prefrence.get_user_email().toString().length()!=0) {
     AppLogger.e("==Application===", "===Get_update_servertime===" + prefrence.Get_update_servertime());
     // refresh the server time when it was last updated more than 12 hours ago
     if(prefrence.Get_update_servertime()!=0) {
         Calendar caledner = Calendar.getInstance();
         long millis = caledner.getTimeInMillis();
         // 12 hours is 43,200,000 ms, which fits in an int; a last update 13 hours ago gives
         // 46,800,000 and triggers a refresh.
         if ((millis - prefrence.Get_update_servertime()) > (1000 * 60 * 60 * 12)) {
             Time time = new Time(getApplicationContext());
             // Reg_asynctask is an inner class, so it has to be created through a Time instance.
             Time.Reg_asynctask reg_async = time.new Reg_asynctask();
             AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);
         }
     }
     else
     {
         Time time = new Time(getApplicationContext());
         Time.Reg_asynctask reg_async = time.new Reg_asynctask();
         AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);
     }
     // Reached only for a logged-in user, so the authentication alarm is never scheduled before
     // login.
     check_alarm();

     if(status==1) {
         if (Application.prefrence.get_pass().toString().length() != 0 && Application.prefrence.get_user_email().toString().length() != 0) {
             // The start time is recorded before the foreground service is started.
             prefrence.Store_running_service_time(Utils.get_MS());
                 Intent i = new Intent(getApplicationContext(), Humming_forground_service.class);
                 startService(i);
                 System.out.println("=====================Application ==== START SERVIC======");
             AppLogger.e("===Appp===", "==Application ==== START SERVIC===");
         }
     }
     }
     is7Tab= is7tab(getApplicationContext());
     is10Tab=is10tab(getApplicationContext());
}

    /**
     * Returns the model but also writes the manufacturer into Utils.device_Model, which onCreate's
     * device check relies on.
     */
    public String getDeviceName() {
         String manufacturer = Build.MANUFACTURER;
         String model = Build.MODEL;
         Utils.device_Model=manufacturer;
        Log.e("===App===", "====manufacturer===" + manufacturer +"===model====="+model);
    return model;
}

    /**
     * True only when the smaller screen side is in [600, 720) dp and the size class is LARGE; for
     * example 1200x1920 px at density 2.0 gives 600 dp.
     */
    public static boolean is7tab(Context context) {
        float widthDp = Utils.device_width / Utils.density;
        float heightDp = Utils.device_height / Utils.density;
        float smallestWidth = Math.min(widthDp, heightDp);
        if (smallestWidth >= 600 && smallestWidth < 720) {
            boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            if(xlarge) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only when the smaller side is at least 720 dp and the size class is XLARGE; for example
     * 1600x2560 px at density 2.0 gives 800 dp.
     */
    public static boolean is10tab(Context context) {
        float widthDp = Utils.device_width / Utils.density;
        float heightDp = Utils.device_height / Utils.density;
        float smallestWidth = Math.min(widthDp, heightDp);
        if (smallestWidth >= 720 ) {
            boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            if(xlarge) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }



    /**
     * FLAG_NO_CREATE only looks up an existing PendingIntent for AlarmBroadcast_receiver; the
     * result is logged, and the authentication alarm is scheduled on every call.
     */
    private  void check_alarm()
    {
        boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(getApplicationContext(), AlarmBroadcast_receiver.class), PendingIntent.FLAG_NO_CREATE) != null);
        Log.e("===Application======", "===alarmUp===" + alarmUp);
        Look_at_authentication auth_alarm = new Look_at_authentication(getApplicationContext());
        auth_alarm.scheduleAlarm();
        Log.d("myTag", "Alarm is already active");
    }

    /**
     * Schedules the hourly update alarm only when getBroadcast with FLAG_NO_CREATE returns null,
     * meaning no PendingIntent for Check_Update_receiver exists yet.
     */
    private void check_Update_alarm1()
    {
        boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent(getApplicationContext(), Check_Update_receiver.class), PendingIntent.FLAG_NO_CREATE) != null);
        Log.e("===Application======", "===alarmUp===" + alarmUp);
        if(!alarmUp) {
            Check_update update_alarm = new Check_update(getApplicationContext());
            update_alarm.scheduleAlarm();
            Log.d("myTag", "Alarm is already active");
        }
    }
}
