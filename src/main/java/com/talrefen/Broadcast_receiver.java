/*
 * Handles time-change, boot and any other broadcast delivered to this receiver. A time change
 * refreshes the server time. Boot completion, for a logged-in user, starts the foreground service
 * and schedules the hourly update alarm. After that, whatever the action, connectivity status 1
 * with a logged-in user reloads the DNS settings, sets the network flag, starts the foreground
 * service and calls download_map; status 0 only clears the flag.
 */
package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrefen.Network.Connectivity;
import com.talrefen.Registration.Time;
import com.talrefen.Utils.Utils;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.ResolverConfig;

public class Broadcast_receiver extends BroadcastReceiver {
	/**
	 * Actions are compared case-insensitively against these strings.
	 */
	private final String TIME_CHANGE = "android.intent.action.TIME_SET";
	private final String PACKAGE_RESTART="android.intent.action.PACKAGE_RESTARTED";
	private final String BOOT_COMPELETE="android.intent.action.BOOT_COMPLETED";
    public static boolean wasScreenOn = true;;
    final String TAG="Broadcast_receiver";
    HieeService service=new HieeService();
    int service_running=0;
    public Broadcast_receiver() {
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null action skips only the action checks; the connectivity block below still runs.
		if(action!=null)
		{
			if (action.equalsIgnoreCase(TIME_CHANGE)) {
				System.out.println("===========TIME_CHANGE================");
				Time time = new Time(context);
				Time.Reg_asynctask reg_async = time.new Reg_asynctask();
				AsyncTaskExecutor.executeConcurrently(reg_async, new Void[0]);
			}
			if (action.equalsIgnoreCase(BOOT_COMPELETE)) {
				Log.d(TAG, "===PACKAGE_RESTART===" + PACKAGE_RESTART);
				if (Application.prefrence.get_pass().toString().length()!=0&&Application.prefrence.get_user_email().toString().length()!=0) {
					Intent i = new Intent(context, Humming_forground_service.class);
					context.startService(i);
					Check_update update_contact = new Check_update(context);
					update_contact.scheduleAlarm();
				}
			}
		}
		int status=Connectivity.getConnectivityStatus(context);
		if(status==1) {
			if (Application.prefrence.get_pass().toString().length() != 0 && Application.prefrence.get_user_email().toString().length() != 0) {
				try {
					 // dnsjava caches resolver settings, so they are reloaded here; a failure is
					 // only logged, and the service start and flag update below still happen.
					 ResolverConfig.refresh();
						Lookup.refreshDefault();
				} catch (Exception e) {
					Log.i(TAG, "DNS init failed: " + e);
				}
				Utils.NW_Connec = true;
				Intent i = new Intent(context, Humming_forground_service.class);
				System.out.println("=====================Application === START SERVIC======");
				context.startService(i);
				Application.sendOfflinemsgs.download_map();
			}
		}
		else if(status==0)
		{
			Utils.NW_Connec = false;
		}
	}

}
