/*
 * Routes debug, verbose, error and info messages to android.util.Log only while ENABLE is true;
 * with ENABLE false as written, each method does nothing.
 */
package com.talrefen.Utils;

import android.util.Log;

public class AppLogger
{

	/**
	 * Constant switch that every method checks before logging.
	 */
	private static final boolean ENABLE=false;

	/**
	 * The third argument here and in the other overloads is ignored; only TAG and message are
	 * logged.
	 */
	public static void d(String TAG,String message,String display_Log) {
		if(ENABLE)
			Log.d(TAG, message);
	}


	public static void d(String TAG,String message) {
		if(ENABLE)
			Log.d(TAG, message);
	}

	public static void v(String TAG,String message) {
		if(ENABLE)
			Log.v(TAG, message);
	}


	public static void e(String TAG,String message) {
		if(ENABLE)
			Log.e(TAG, message);
	}

	public static void e(String TAG,String message,String display_Log)
	{
		if(ENABLE)
			Log.e(TAG, message);
	}


	public static void e(String TAG,String message,boolean display_Log) {
		if(ENABLE)
			Log.e(TAG,message+"");
	}

	public static void e(String TAG,String message,int display_Log) {
		if(ENABLE)
			Log.e(TAG,message+"");
	}

	public static void i(String TAG,String message) {
		if(ENABLE)
			Log.i(TAG,message);
	}

}
