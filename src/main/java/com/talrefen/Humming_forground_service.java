package com.talrefen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app starts to keep its XMPP session up. Started on its own, it hands on to
 * HieeService, which extends it and holds the session.
 */
public class Humming_forground_service extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, HieeService.class));
        Service_foreground_receiver.completeWakefulIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
