/*
 * Stand-in for Google's push client (GCM), which cannot be had here: the receiver the manifest
 * declares. It hands the registration and message broadcasts to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action) || ACTION_RECEIVE.equals(action)) {
			Intent service = new Intent(intent);
			service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
			context.startService(service);
		}
	}
}
