/*
 * Starts the Contact_update service when the update alarm fires, but only if both the stored
 * password and email are non-empty; any exception, such as one from a null prefrence, is logged
 * and ignored.
 */
package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrefen.Contacts.Contact_update;
import com.talrefen.Utils.AppLogger;

public class Check_Update_receiver extends BroadcastReceiver {
    final String TAG="Check_Update_receiver";
    public Check_Update_receiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
       try {
           if(Application.prefrence.get_pass().toString().length()!=0) {
               if (Application.prefrence.get_user_email().toString().length() != 0)
                   context.startService(new Intent(context, Contact_update.class));
           }
       }
        catch (Exception e)
        {
            AppLogger.e(TAG,"===Exception=="+e);
        }
    }
}
