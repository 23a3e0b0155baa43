/*
 * Builds and posts chat notifications, all under id 1, so each new one replaces the one shown.
 * send_notification picks a tone URI from the message type and a notification preference, sets
 * icons, and sets a tap intent to HomeActivity carrying the username. It then chooses alerts:
 * muted senders get lights only. Others get vibration, plus either the default sound or a
 * MediaPlayer tone, only when more than 2000 ms have passed since the stored push time, which is
 * then updated. getNotification posts a fixed app-name notification through the same builder and
 * id.
 */
package com.talrefen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talrefen.Conversation.HomeActivity;
import com.talrefen.Utils.Utils;

import java.io.IOException;
import java.util.Calendar;

public class PushNotification {

	private static final String APP_NAME = "Humming";
	static final String TAG = "PushNotification";
	PowerManager.WakeLock screenLock;
	/**
	 * Static, so every constructor call overwrites it for all instances.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Shared across calls; the username key is overwritten each time and copied into the tap
	 * intent.
	 */
	Bundle bundle = new Bundle();
	Context context;
	NotificationCompat.Builder mNotification;
	Calendar calender;
	long get_milli_sec, diff_time;
	Uri uri;
	Notification.Builder builder;
	String user_phone="";

	public PushNotification(Context context) {

		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("============Constructor============");

		// One builder serves every call on this instance, so icons from an earlier call stay
		// unless overwritten.
		mNotification = new NotificationCompat.Builder(context);

	}

	@SuppressWarnings("deprecation")
	public void send_notification(String ticker, String username_tile, String message, String type, String msg_text, String userjid, int count,Bitmap imgbitmap) {

		Bitmap bitmap = imgbitmap;
		int file;

		System.out.println("============Push============" + message);
		bundle.putString("username", username_tile);

		// The wake lock is taken only when the stored preference is 1; this class never releases
		// it.
		if (Application.prefrence.Getwakelock() == 1) {
			WakeLocker.acquire(context);
		}
		// For stickers, preference 0 uses the fixed raw resource and 1 looks up a raw resource
		// named by msg_text; any other value keeps the uri left by the previous call.
		if (type.equals(Utils.message_type_sticker)) {
			if (Application.prefrence.get_notification() == 0) {
				try {
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099659");
				} catch (Exception e) {
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099659");
				}
			} else if (Application.prefrence.get_notification() == 1) {

				// getIdentifier returns 0 when no such resource exists, giving a URI ending in
				// "/0".
				file = context.getResources().getIdentifier("raw/" + msg_text, "raw", context.getPackageName());
				uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + file);
			}
		} else {
			uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099659");
			Log.e("Notification==", "==URI====="+uri);
		}

		// A null bitmap falls back to the app icon, so the large icon is always set.
		if (bitmap==null) {

			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
		}

		// Lollipop and later get a separate small icon plus a green accent colour; older versions
		// get only the small icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mNotification.setSmallIcon(R.drawable.ic_notify_lollipop);
			mNotification.setColor(context.getResources().getColor(R.color.green));
		} else {
			mNotification.setSmallIcon(R.drawable.ic_notify);

		}

		mNotification.setLargeIcon(bitmap);

		// Request code 1 with FLAG_CANCEL_CURRENT cancels the previous tap intent, so only the
		// latest username extra is delivered.
		mNotification.setContentIntent(getPendingIntent(bundle, 1, 1));

		mNotification.setContentTitle(username_tile);
		mNotification.setContentText(message).setOnlyAlertOnce(false);
		mNotification.setTicker(ticker);
		System.out.println("============Push============" + message+"==username="+username_tile);

		mNotification.setAutoCancel(true);

		// Lights-only is set first so that any path below that changes nothing, such as a push
		// within 2000 ms, ends with lights alone.
		mNotification.setDefaults(Notification.DEFAULT_LIGHTS);
		if (type.equals(Utils.message_type_sticker)) {
			// Preference 2 uses the system default sound; the chosen uri is not played in this
			// branch.
			if (Application.prefrence.get_notification() == 2) {
				if (!Application.dbhelper.isUserMute(userjid)) {
					calender = Calendar.getInstance();
					get_milli_sec = calender.getTimeInMillis();
					diff_time = get_milli_sec - Application.prefrence.get_Push_time();
					Log.e(TAG, "===PushNotification==diff_time=1111==" + diff_time + "====get_milli_sec====" + get_milli_sec + "====Application.prefrence.get_Push_time()====" + Application.prefrence.get_Push_time());
					// Example: a last push at 10,000 ms and now 11,500 ms give 1,500. No alert
					// defaults are set, so the lights-only default set above stays.
					if (diff_time > 2000) {

						mNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
						Application.prefrence.Store_Push_time(calender.getTimeInMillis());


					}

				} else {
					mNotification.setDefaults(Notification.DEFAULT_LIGHTS);
				}
			} else {
				// Any sticker preference other than 2 vibrates and plays the uri itself through
				// play_notification.
				if (!Application.dbhelper.isUserMute(userjid)) {
					calender = Calendar.getInstance();
					get_milli_sec = calender.getTimeInMillis();
					diff_time = get_milli_sec - Application.prefrence.get_Push_time();
					Log.e(TAG, "===PushNotification==diff_time=2222==" + diff_time + "====get_milli_sec====" + get_milli_sec + "====Application.prefrence.get_Push_time()====" + Application.prefrence.get_Push_time());
					if (diff_time > 2000) {
						mNotification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
						Log.e(TAG, "===PushNotification===" + calender.getTimeInMillis());
						Application.prefrence.Store_Push_time(calender.getTimeInMillis());
						play_notification();
					}
				} else {
					mNotification.setDefaults(Notification.DEFAULT_LIGHTS);
				}
			}
		} else {
			if (!Application.dbhelper.isUserMute(userjid)) {
				calender = Calendar.getInstance();
				get_milli_sec = calender.getTimeInMillis();
				diff_time = get_milli_sec - Application.prefrence.get_Push_time();
				Log.e(TAG, "==PushNotification===diff_time=3333==" + diff_time + "====get_milli_sec====" + get_milli_sec + "====Application.prefrence.get_Push_time()====" + Application.prefrence.get_Push_time());
				// Example: a last push at 10,000 ms and now 13,000 ms give 3,000, which exceeds
				// 2000, so vibration fires, the tone plays, and 13,000 is stored.
				if (diff_time > 2000) {
					mNotification.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					Log.e(TAG, "===PushNotification===" + calender.getTimeInMillis());
					Application.prefrence.Store_Push_time(calender.getTimeInMillis());
					play_notification();
				}
			} else {
				mNotification.setDefaults(Notification.DEFAULT_LIGHTS);
			}
		}

		// Posting under the fixed id 1 replaces any notification this class showed before.
		notificationManager.notify(1, mNotification.build());
	}

	/**
	 * Reuses the shared builder, so it overwrites the title, text and icons set by
	 * send_notification, and posts under the same id 1.
	 */
	public Notification getNotification() {

		Intent notificationIntent = new Intent(context, HomeActivity.class);
		PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		System.out.println("====onStartCommand====startForeground========");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			mNotification.setSmallIcon(R.drawable.ic_notify_lollipop);
			mNotification.setColor(context.getResources().getColor(R.color.green));
		} else {
			mNotification.setSmallIcon(R.drawable.ic_notify);

		}

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
		mNotification.setLargeIcon(bitmap);

		mNotification.setContentIntent(getPendingIntent(bundle, 1, 1));

		mNotification.setContentTitle(APP_NAME);
		mNotification.setContentText(APP_NAME).setOnlyAlertOnce(false);
		mNotification.setTicker(APP_NAME);
		mNotification.setAutoCancel(true);
		mNotification.setDefaults(Notification.DEFAULT_LIGHTS);
		Notification barNotif = mNotification.build();

		// Flags are added to the built Notification; FLAG_INSISTENT repeats its audio until the
		// notification is cancelled or the shade is opened.
		barNotif.flags |= Notification.FLAG_AUTO_CANCEL;
		barNotif.flags |= Notification.FLAG_INSISTENT;

		notificationManager.notify(1, barNotif);
		return barNotif;

	}

	/**
	 * Plays the current uri on the notification stream at 20% volume; the player is released on
	 * completion or after any caught setup failure.
	 */
	void play_notification() {

		MediaPlayer mediaPlayer = new MediaPlayer();
		try {

			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// prepare() is synchronous and blocks the caller until the source is ready.
			mediaPlayer.prepare();

			mediaPlayer.setVolume(.2f, .2f);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalArgumentException" + e);
			mediaPlayer.release();
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.e(TAG, "SecurityException" + e);
			mediaPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalStateException" + e);
			mediaPlayer.release();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "IOException" + e);
			mediaPlayer.release();
		}
	}

	private PendingIntent getPendingIntent(Bundle bundle, int rc, int code) {

		Intent notificationIntent = new Intent(context, HomeActivity.class);

		notificationIntent.putExtras(bundle);

		// FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code, and
		// FLAG_IMMUTABLE stops the receiving side from changing its extras.
		return PendingIntent.getActivity(context, rc, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
