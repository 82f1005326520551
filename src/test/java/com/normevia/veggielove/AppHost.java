package com.normevia.veggielove;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.MatchPushs;
import com.normevia.veggielove.base.Matches;
import com.normevia.veggielove.server.ApiServer;
import com.quanetor.jo.network.RequestManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android host's part, under Robolectric: launches the app as the launcher would, starts each activity
 * and service that the app asks for, keeps the back stack, and gives the device a GPS fix.
 */
public class AppHost {
	public static final ApiServer server = ApiServer.start();

	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	/** A fresh install: the server, the app's process state and the host's stacks start empty. */
	public static void reset() {
		server.reset();
		stack.clear();
		services.clear();
		GlobalValue.sessionToken = null;
		GlobalValue.picUrl = null;
		GlobalValue.pushToken = "";
		GlobalValue.chattingMsg.clear();
		GlobalValue.payState = 1;
		Matches.clearAll();
		MatchPushs.clearAll();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		setLocation(51.5007, -0.1246);
	}

	/** Ends what the app left running. */
	public static void shutdown() {
		for (ServiceController<? extends Service> service : services)
			service.destroy();
		RequestManager.getRequestQueue().stop();
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Launches the app's launcher activity. */
	public static Activity launch() {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Runs until the app starts another activity, and starts it. */
	public static Activity next() {
		return start(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
	}

	/** The activity on top, once the finished ones are closed and the one below is resumed. */
	public static Activity current() {
		idle();
		return stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		idle();
		if (!stack.isEmpty())
			stack.peek().pause().stop();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle();
		return stack.peek().get();
	}

	/** Runs the main looper and the services the app started, until the value is there (not null or false). */
	public static <T> T waitFor(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
				if (!IntentService.class.isAssignableFrom(type))
					services.add(service);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty())
				stack.peek().restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
