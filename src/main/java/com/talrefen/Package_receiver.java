/*
 * Starts HieeService when a package-restarted broadcast arrives; any other action is only logged.
 */
package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrefen.Utils.AppLogger;

public class Package_receiver extends BroadcastReceiver {

	final String TAG = "Package_receiver";
	private final String PACKAGE_RESTART = "android.intent.action.PACKAGE_RESTARTED";



	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		AppLogger.e(TAG, "====Package_receiver=====");

		// The action is compared case-insensitively; for any other action the receiver logs and
		// returns without starting anything.
		if (action.equalsIgnoreCase(PACKAGE_RESTART)) {


			AppLogger.e(TAG, "====PACKAGE_RESTART=====");
			Intent i = new Intent(context, HieeService.class);
			context.startService(i);
		}


	}
}
