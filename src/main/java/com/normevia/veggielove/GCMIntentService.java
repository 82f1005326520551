package com.normevia.veggielove;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.normevia.veggielove.activity.SplashActivity;

/**
 * Receives the push registration id and the push messages, and hands them on to the screens
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(GCMCommonUtilities.SENDER_ID);
	}

	/**
	 * The device is registered: SplashActivity and BaseFragmentActivity wait for the id
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Bundle push = new Bundle();
		push.putString("__regId", registrationId);
		GCMCommonUtilities.displayMessage(context, push);
	}

	/**
	 * A push message: action, sid, sname, pic, dt
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle push = intent.getExtras();
		GCMCommonUtilities.displayMessage(context, push);

		SharedPreferences pref = context.getSharedPreferences("VeggieLove", Context.MODE_PRIVATE);
		String senderName = push.getString("sname");

		switch (Integer.parseInt(push.getString("action"))) {
			case 2: // for chatting
				if (pref.getInt("noti_message", 1) == 1)
					showNotification(context, 2, "New message from " + senderName, pref.getInt("noti_vibration", 1) == 1);
				break;

			case 3: // for matching
				if (pref.getInt("noti_match", 1) == 1)
					showNotification(context, 3, "You and " + senderName + " have liked each other", pref.getInt("noti_vibration", 1) == 1);
				break;
		}
	}

	/**
	 * Posts a status-bar notification that opens the app
	 */
	private void showNotification(Context context, int id, String message, boolean vibrate) {
		Intent intent = new Intent(context, SplashActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("VeggieLove")
				.setContentText(message)
				.setTicker(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		if (vibrate)
			builder.setDefaults(Notification.DEFAULT_VIBRATE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.getNotification());
	}
}
