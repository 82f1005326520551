package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Android host's part, under Robolectric: launches the app as the launcher would, starts each activity
 * and service that the app asks for, keeps the back stack, and gives the device a GPS fix.
 */
public class AppHost extends ExternalResource {
	/**
	 * One server serves every test in the process, and reset() empties it between tests.
	 */
	public static final ApiServer server = ApiServer.start();

	// the device's GPS fix
	private static final double LATITUDE = 51.5007, LONGITUDE = -0.1246;

	/**
	 * The top of the back stack is peek(). The field is static, so reset() must clear it.
	 */
	private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Only services that outlive their start are kept here, for shutdown() to destroy.
	 */
	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@Override
	protected void before() {
		reset();
	}

	@Override
	protected void after() {
		shutdown();
		// a session token goes over plain HTTP to the payment methods alone
		Set<String> plain = server.plainHttp();
		plain.removeAll(Arrays.asList("checkAvailable", "inappPayment"));
		assertEquals("methods sent a session token over plain HTTP", Collections.emptySet(), plain);
	}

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
		// A fixed device id before any sign-in; signedIn() replaces it with the user's own device.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		setLocation(LATITUDE, LONGITUDE);
	}

	/** Ends what the app left running. */
	public static void shutdown() {
		for (ServiceController<? extends Service> service : services)
			service.destroy();
		// The app's request queue is outside what reset() clears, so it is stopped here.
		RequestManager.getRequestQueue().stop();
	}

	/** Calls the server as a device does: fields are name, value, name, value... */
	public static JSONObject call(String method, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// fields must come in name/value pairs; an odd count throws on fields[i + 1]. ("a",
			// "1", "b", "x y") gives a=1&b=x+y.
			for (int i = 0; i < fields.length; i += 2)
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"https://node01.app.example/api/service.php/MyApi/" + method).openConnection();
			// With output enabled, HttpURLConnection sends a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
			try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
				// The "\\A" delimiter reads the whole body as one token. An empty body makes
				// next() throw NoSuchElementException.
				return new JSONObject(in.useDelimiter("\\A").next());
			}
		} catch (IOException | JSONException e) {
			// A network or JSON failure fails the test.
			throw new AssertionError(e);
		}
	}

	/** Calls the server as the signed-in device of session {device, token}. */
	public static JSONObject call(String[] session, String method, String... fields) {
		// The device and token go last, e.g. (ent_id, 5) becomes ent_id, 5, ent_dev_id, device,
		// ent_sess_token, token.
		String[] all = Arrays.copyOf(fields, fields.length + 4);
		all[fields.length] = "ent_dev_id";
		all[fields.length + 1] = session[0];
		all[fields.length + 2] = "ent_sess_token";
		all[fields.length + 3] = session[1];
		return call(method, all);
	}

	/**
	 * A user signed in on a device of its own, with a completed profile, near the app's device.
	 * gender and seeking as the server takes them (1 male, 2 female; 3 both); likes are "id:name" pairs.
	 * @return the session {device, token}
	 */
	public static String[] user(String fbId, String name, int gender, int seeking, String... likes) {
		// The same fbId always gives the same device id.
		String device = "device-" + fbId;
		StringBuilder likeIds = new StringBuilder(), likeNames = new StringBuilder();
		for (String like : likes) {
			// Each like must hold a colon, or [1] throws. "1:A" and "2:B" give "1,2" and "A,B".
			likeIds.append(likeIds.length() == 0 ? "" : ",").append(like.split(":")[0]);
			likeNames.append(likeNames.length() == 0 ? "" : ",").append(like.split(":")[1]);
		}
		String token;
		try {
			// A missing token in the reply throws JSONException, which fails the test.
			token = call("login", "ent_fbid", fbId, "ent_dev_id", device, "ent_first_name", name, "ent_last_name", "Doe",
					"ent_email", fbId + "@mail-host.example", "ent_birthday", "1990-05-01", "ent_curr_lat", "51.51",
					"ent_curr_long", "-0.12", "ent_device_type", "2", "ent_push_token", "push-" + fbId,
					"ent_like_id", likeIds.toString(), "ent_like_name", likeNames.toString(),
					"ent_friend_name", "Jonas", "ent_friend_pic", "http://graph.facebook.com/1/picture").getString("token");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		String[] session = {device, token};
		call(session, "completeProfile", "ent_kind_veggie", "Vegan", "ent_height", "30", "ent_gender", "" + gender,
				"ent_pref_gender", "" + seeking, "ent_image_urls", "http://node01.media-host.example/api/pics/" + fbId + ".png",
				"ent_about", "Hi, I am " + name);
		return session;
	}

	/**
	 * The app's own user (the Facebook stand-in's account, a woman seeking men) signed up earlier on this device:
	 * the server knows it with a completed profile and the app remembers its session, as after a first login.
	 * @return the session {device, token}
	 */
	public static String[] signedIn() {
		// Gender 2 seeking 1: a woman seeking men.
		String[] session = user("100004817263945", "Clara", 2, 1, "108424279189115:Vegetarian Cooking", "109876543210987:Yoga");
		// The host's device id now equals the session's device.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, session[0]);
		call(session, "updateLocation", "ent_curr_lat", "" + LATITUDE, "ent_curr_long", "" + LONGITUDE);
		// commit() writes at once, so the app finds the session when it launches.
		app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).edit().putInt("IsRemembered", 2).putString("SessionToken", session[1])
				.putString("ProfilePic", "http://node01.media-host.example/api/pics/100004817263945.png").commit();
		return session;
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// A fix stamped with the current time.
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
		// There must be an activity on the stack, or peek() is null.
		return stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		// Idling first pops finished activities, so the right one is paused below the new one.
		idle();
		if (!stack.isEmpty())
			stack.peek().pause().stop();
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume until it is visible.
			stack.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Activity activity = stack.peek().get();
		idle();
		return activity;
	}

	/** Makes the activity on top again, as a rotation does. */
	public static Activity recreate() {
		idle();
		// recreate() swaps in a new activity. Callers must use the returned one; older references
		// point at the destroyed instance.
		Activity activity = stack.peek().recreate().get();
		idle();
		return activity;
	}

	/** Runs the main looper and the services the app started, until the value is there (not null or false). */
	public static <T> T waitFor(Supplier<T> value) {
		// The wait lasts at most 10 s, checking every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			T v = value.get();
			// false counts as not there yet, so Boolean conditions can be waited on.
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
		// fail() throws, so null is never returned.
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Looping picks up services that a started service or the looper starts in turn.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
				// IntentServices stop themselves; the others are kept for shutdown().
				if (!IntentService.class.isAssignableFrom(type))
					services.add(service);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Each finishing top is destroyed and the one below resumed. That one may finish in turn,
		// so the loop repeats.
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty())
				stack.peek().restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
