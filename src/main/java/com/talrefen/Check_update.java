/*
 * Schedules and cancels a repeating RTC_WAKEUP alarm that broadcasts to Check_Update_receiver
 * every hour. Both methods build the same intent with request code 0, so cancel_alarm finds the
 * PendingIntent that scheduleAlarm created.
 */
package com.talrefen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Check_update {
    final String TAG="Configure_Interval";
    Context context;
    AlarmManager alarmManager;
    PendingIntent pendingintent;
    public Check_update(Context ctx)
    {
        context=ctx;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleAlarm() {
        // One hour is 3,600,000 ms; the first firing is one hour from now, then hourly.
        long millis=1000*60*60;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + millis);
        Intent intentAlarm = new Intent(context, Check_Update_receiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so scheduling again replaces the
        // alarm rather than adding a second one.
        pendingintent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),millis, pendingintent);
    }
    public void cancel_alarm() {
        Intent intentAlarm = new Intent(context, Check_Update_receiver.class);
        pendingintent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingintent);
        System.out.println("===========cancel_alarm==="+pendingintent);
    }
}
