/*
 * Holds at most one static wake lock: acquire drops any previous lock before taking a new one, and
 * release drops the lock and clears the field.
 */
package com.normevia.veggielove.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while a push message is handled
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressLint("Wakelock")
	public static void acquire(Context context) {
		if (wakeLock != null) wakeLock.release();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on at full brightness and keep it lit a while after release.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) wakeLock.release();
		wakeLock = null;
	}
}
