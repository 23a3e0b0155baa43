package com.talrefen;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on for a few seconds when a message notification arrives. The lock is
 * released by its timeout.
 */
public abstract class WakeLocker {
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "talrefen:WakeLocker");
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(10000);
	}
}
