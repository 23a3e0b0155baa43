package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Lock_Broadcast extends BroadcastReceiver {

	/**
	 * True while the screen is on. Screen off opens the conversation list over the lock screen.
	 */
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		wasScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		if (!wasScreenOn)
			context.startActivity(new Intent(context, LockScreenAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
