/*
 * Stand-in for Google's push client (GCM), which cannot be had here: the base of the app's
 * GCMIntentService. A registration goes to onRegistered, a message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * @param senderIds the push senders the app registers with; the stand-in has only one
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMBroadcastReceiver.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			GCMRegistrar.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		} else if (GCMBroadcastReceiver.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
