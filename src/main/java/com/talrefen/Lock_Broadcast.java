package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Lock_Broadcast extends BroadcastReceiver {

	/**
	 * Static flag that starts as true. This receiver never changes it.
	 */
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
