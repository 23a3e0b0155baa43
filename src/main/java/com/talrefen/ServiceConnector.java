/*
 * Handles the binding to HieeService. On connection it casts the binder, keeps the service it
 * returns, calls SetUserConnection, and logs. On disconnection it clears the callback and logs.
 */
package com.talrefen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceConnector implements ServiceConnection {

	HieeService hieservice;
	XmppCallback callback;
	HieeService.ServiceBinder servicebinder;
	final String TAG = "ServiceConnector";



	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {

		// The cast requires the binder to be HieeService's ServiceBinder; any other binder throws
		// ClassCastException.
		servicebinder = (HieeService.ServiceBinder) service;
		hieservice = servicebinder.getService();
		hieservice.SetUserConnection();
	       Application.showtoast.debugLog(TAG,"==="+ "service==call==", "===service==call=ComponentName=="+className);

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Only callback is cleared; hieservice and servicebinder keep their last values.
		callback = null;
	       Application.showtoast.debugLog(TAG,"==="+ "onServiceDisconnected==", "===ComponentName==="+className);
	}
}
