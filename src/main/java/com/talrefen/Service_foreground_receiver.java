package com.talrefen;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class Service_foreground_receiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent intent1 = new Intent(context, Humming_forground_service.class);
		// Uses startWakefulService so a wake lock is held while the service starts.
		startWakefulService(context, intent1);
	}
}
