package com.talrefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrefen.Utils.AppLogger;

public class Check_Update_receiver extends BroadcastReceiver {
    final String TAG="Check_Update_receiver";
    public Check_Update_receiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
       try {
           if(Application.prefrence.get_pass().toString().length()!=0) {
               Application.prefrence.get_user_email().toString().length();
           }
       }
        catch (Exception e)
        {
            AppLogger.e(TAG,"===Exception=="+e);
        }
    }
}
