/*
 * Schedules a repeating broadcast to AlarmBroadcast_receiver, firing immediately and then every 30
 * seconds, waking the device.
 */
package com.talrefen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Look_at_authentication {

	Context contxt;
	AlarmManager alarmManager;
	PendingIntent pendingintent;

	public Look_at_authentication(Context contxt) {

		this.contxt = contxt;

		alarmManager = (AlarmManager) contxt.getSystemService(Context.ALARM_SERVICE);
	}

	public void scheduleAlarm() {

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(System.currentTimeMillis());

		Intent intentAlarm = new Intent(contxt, AlarmBroadcast_receiver.class);

		// Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so
		// scheduling again replaces the alarm instead of adding one.
		pendingintent = PendingIntent.getBroadcast(contxt, 1 , intentAlarm,PendingIntent.FLAG_UPDATE_CURRENT);

	 // 30*1000 is a 30,000 ms interval, counted from the current wall-clock time.
	 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 30*1000, pendingintent);

	}

}
