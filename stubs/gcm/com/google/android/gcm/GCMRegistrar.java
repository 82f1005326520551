/*
 * Stand-in for Google's push client (GCM), which cannot be had here: the members the app calls.
 * register() makes up a registration id and delivers it as Google's push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in is the push service itself, so every device has it
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The manifest must declare a receiver for the registration broadcast
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(GCMBroadcastReceiver.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for " + GCMBroadcastReceiver.ACTION_REGISTRATION);
		}
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/**
	 * Registers the app and broadcasts its new registration id to it
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBroadcastReceiver.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
