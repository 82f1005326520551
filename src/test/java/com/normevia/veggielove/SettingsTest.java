/*
 * Covers the settings screen and the screens its rows open: contact mail, profile editing,
 * discovery preferences, notification switches, web pages, upgrades, sign-out and account
 * deletion. Each test begins with settings(), which creates Tom and a signed-in Clara and keeps
 * their credentials in tom and me, so assertions can query the server as either user. Results are
 * checked in three places: the screen shown next, the server's answers and the app's shared
 * preferences. The last test sends HTTPS through a local socket to count retries when the network
 * fails.
 */
package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.ProfileActivity;
import com.normevia.veggielove.activity.SettingActivity;
import com.normevia.veggielove.activity.SettingFragmentActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.quanetor.jo.widget.wheel.AbstractWheel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public final AppHost host = new AppHost();

	private static final String CLARA = "100004817263945";
	/**
	 * Set by settings(); both stay null until it runs.
	 */
	private String[] me, tom;

	@Test
	public void rowsOpenTheirScreens() {
		Activity settings = settings();
		click(settings, R.id.tv_contact_us);
		// The mail goes through a chooser, so the ACTION_SEND intent is inside its EXTRA_INTENT.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Pairs each row id with the SettingType extra it must pass to the shared
		// SettingFragmentActivity.
		int[][] rows = {{R.id.tv_edit_profile, 0}, {R.id.tv_discovery_pref, 1}, {R.id.tv_notification, 3},
				{R.id.tv_privacy_policy, 4}, {R.id.tv_terms_use, 5}, {R.id.tv_upgrades_subcriptions, 6}};
		for (int[] row : rows) {
			click(settings, row[0]);
			Intent intent = shadowOf(settings).getNextStartedActivity();
			assertEquals(SettingFragmentActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(row[1], intent.getIntExtra("SettingType", -1));
		}
		// The profile picture opens the viewer's own profile.
		Activity profile = open(settings, R.id.iv_profile);
		assertTrue(profile instanceof ProfileActivity);
		AppHost.waitFor(() -> "Clara".equals(text(profile, R.id.tv_name)));
	}

	@Test
	public void signOutEndsSessionThenLogin() {
		// After the confirmation, the server refuses the old session (errNum 9 here), and the app
		// resets IsRemembered to 0.
		confirm(settings(), R.id.tv_sign_out, "Sign Out");
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals(9, AppHost.call(me, "getPreferences").optInt("errNum"));
		assertEquals(0, prefs().getInt("IsRemembered", -1));
	}

	@Test
	public void deleteAccountRemovesUserThenLogin() {
		Activity settings = settings();
		// Tom sees exactly one match before the deletion. Afterwards his findMatches fails with
		// errNum 21, and all the app's preferences are gone.
		assertEquals(1, AppHost.call(tom, "findMatches").optJSONArray("matches").length());
		confirm(settings, R.id.tv_delete_account, "Delete Account");
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals(21, AppHost.call(tom, "findMatches").optInt("errNum"));
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void editProfileShowsServerProfileAndSaves() {
		Activity settings = settings();
		Activity edit = open(settings, R.id.tv_edit_profile);
		AppHost.waitFor(() -> "Hi, I am Clara".equals(text(edit, R.id.et_about)));
		AbstractWheel kind = edit.findViewById(R.id.wheel_view_kind);
		// The wheels start at the server's values: kind item 1, height item 30, gender item 1 and
		// seeking item 0.
		assertEquals(1, kind.getCurrentItem());
		assertEquals(30, ((AbstractWheel) edit.findViewById(R.id.wheel_view_height)).getCurrentItem());
		assertEquals(1, ((AbstractWheel) edit.findViewById(R.id.wheel_view_gender)).getCurrentItem());
		assertEquals(0, ((AbstractWheel) edit.findViewById(R.id.wheel_view_seeking_for)).getCurrentItem());
		String pic = "http://node01.media-host.example/api/pics/" + CLARA + ".png";
		assertEquals(pic, firstImage((ViewGroup) edit.findViewById(R.id.drag_drop_grop)).getImageURL());

		((TextView) edit.findViewById(R.id.et_about)).setText("Tofu and hiking");
		// Dragging up by one item height moves the kind wheel one item on, and that item saves as
		// Lacto-vegetarian.
		int h = kind.getChildAt(0).getHeight();
		drag(kind, kind.getWidth() / 2, kind.getHeight() / 2, kind.getWidth() / 2, kind.getHeight() / 2 - h);
		click(edit, R.id.tv_save);
		// Save finishes the activity only after the server answers, so the test waits for it.
		AppHost.waitFor(edit::isFinishing);
		JSONObject profile = AppHost.call(me, "getProfile", "ent_id", "0");
		assertEquals("Lacto-vegetarian", profile.optString("kind"));
		assertEquals("Tofu and hiking", profile.optString("about"));
		// The first picture is unchanged, and the same URL is kept in GlobalValue.picUrl and in
		// the stored ProfilePic.
		assertEquals(pic, profile.optJSONArray("images").optString(0));
		assertEquals(pic, GlobalValue.picUrl);
		assertEquals(pic, prefs().getString("ProfilePic", null));
		assertTrue(AppHost.current() instanceof SettingActivity);
	}

	@Test
	public void discoveryShowsServerPreferencesAndSaves() {
		Activity settings = settings();
		// The preferences change on the server after Settings is already open, so the discovery
		// screen must load them from the server when it opens.
		AppHost.call(me, "updatePreferences", "ent_pref_gender", "2", "ent_pref_lower_age", "25", "ent_pref_upper_age", "45",
				"ent_distance_type", "1", "ent_pref_radius", "50", "ent_discovery", "1");
		Activity discovery = open(settings, R.id.tv_discovery_pref);
		AppHost.waitFor(() -> "Only Women".equals(text(discovery, R.id.tv_show)));
		assertEquals("50", text(discovery, R.id.tv_distance));
		assertEquals("25", text(discovery, R.id.tv_age_lower));
		assertEquals("45", text(discovery, R.id.tv_age_upper));
		assertTrue(((CompoundButton) discovery.findViewById(R.id.toggle_button)).isChecked());

		// Show Me opens another screen where Men is picked. Back returns, and the label then reads
		// Only Men.
		click(discovery, R.id.layout_show_me);
		click(AppHost.current(), R.id.layout_men);
		click(discovery, R.id.tv_back);
		AppHost.waitFor(() -> "Only Men".equals(text(discovery, R.id.tv_show)));
		// Switching the toggle off makes the saved discovery value 2 instead of 1.
		click(discovery, R.id.toggle_button);
		View distance = discovery.findViewById(R.id.seekbar_distance);
		// Touches the distance bar at a third of its width, then drags each end of the age range a
		// third of the way inward.
		drag(distance, distance.getWidth() / 3, 0, distance.getWidth() / 3, 0);
		View ages = ((ViewGroup) discovery.findViewById(R.id.layout_seekbar)).getChildAt(0);
		drag(ages, 0, 0, ages.getWidth() / 3, 0);
		drag(ages, ages.getWidth(), 0, ages.getWidth() * 2 / 3, 0);
		// The labels are read before saving so the saved numbers can be compared with what was
		// shown.
		String shown = text(discovery, R.id.tv_distance) + " " + text(discovery, R.id.tv_age_lower) + "-"
				+ text(discovery, R.id.tv_age_upper);
		click(discovery, R.id.tv_save);
		AppHost.waitFor(discovery::isFinishing);
		JSONObject prefs = AppHost.call(me, "getPreferences");
		assertEquals(1, prefs.optInt("prSex"));
		assertEquals(2, prefs.optInt("discovery"));
		// The values shown before saving must equal the prRad, prLAge and prUAge the server
		// stored.
		assertEquals("94 38-60", shown);
		assertEquals(shown, prefs.optInt("prRad") + " " + prefs.optInt("prLAge") + "-" + prefs.optInt("prUAge"));
	}

	@Test
	public void noLimitDistanceMapsMilesAndKm() {
		Activity settings = settings();
		// Distance type 2 with radius 1609 is shown as 483+.
		AppHost.call(me, "updatePreferences", "ent_pref_gender", "1", "ent_pref_lower_age", "18", "ent_pref_upper_age", "80",
				"ent_distance_type", "2", "ent_pref_radius", "1609", "ent_discovery", "1");
		// The no-limit radius is saved as 1000 in miles and as 1609 (1000 × 1.609) in the other
		// unit. The label caps at 300+ miles, which is 483+ km (300 × 1.609 ≈ 483).
		assertEquals("1 1000", switchUnitAndSave(settings, "483+", R.id.tv_mile, "300+"));
		assertEquals("2 1609", switchUnitAndSave(settings, "300+", R.id.tv_meter, "483+"));
	}

	@Test
	public void notificationSwitchesLoadAndSave() {
		Activity settings = settings();
		// Notification switches live only in shared preferences. Presetting noti_match to 0 shows
		// it off, and keys with no value show on.
		prefs().edit().putInt("noti_match", 0).commit();
		Activity notifications = open(settings, R.id.tv_notification);
		CompoundButton match = notifications.findViewById(R.id.toggle_match);
		CompoundButton vibration = notifications.findViewById(R.id.toggle_vibration);
		assertFalse(match.isChecked());
		assertTrue(vibration.isChecked());
		assertTrue(((CompoundButton) notifications.findViewById(R.id.toggle_message)).isChecked());
		match.performClick();
		vibration.performClick();
		click(notifications, R.id.tv_save);
		// Save needs no server round trip here and finishes at once.
		assertTrue(notifications.isFinishing());
		assertEquals(1, prefs().getInt("noti_match", -1));
		assertEquals(1, prefs().getInt("noti_message", -1));
		assertEquals(0, prefs().getInt("noti_vibration", -1));
	}

	@Test
	public void privacyAndTermsLoadServerPages() throws Exception {
		Activity settings = settings();
		for (String page : new String[] {"Privacy Policy", "Terms of Use"}) {
			Activity screen = open(settings, page.startsWith("P") ? R.id.tv_privacy_policy : R.id.tv_terms_use);
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_save).getVisibility());
			// The test JVM fetches the WebView's last URL itself. The \A delimiter makes the
			// Scanner read the whole body as one token.
			String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
			try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
				assertTrue(in.useDelimiter("\\A").next().contains("<h1>" + page + "</h1>"));
			}
			click(screen, R.id.tv_back);
			assertTrue(AppHost.current() instanceof SettingActivity);
		}
	}

	@Test
	public void donationPaidSetsPayStateRefusedGoesToLogin() {
		Activity upgrades = open(settings(), R.id.tv_upgrades_subcriptions);
		// Clara's payState is 2 when this screen opens.
		assertEquals(2, GlobalValue.payState);
		// Clara is now paid on the server, so the donation goes through and payState becomes 1.
		AppHost.server.setPaid(CLARA, true);
		click(upgrades, R.id.tv_subcription);
		AbstractWheel wheel = AppHost.waitFor(() -> upgrades.findViewById(R.id.wheel_view_donate));
		int h = wheel.getChildAt(0).getHeight();
		// Dragging up two item heights lands the donate wheel on item 2.
		drag(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2, wheel.getWidth() / 2, wheel.getHeight() / 2 - 2 * h);
		assertEquals(2, wheel.getCurrentItem());
		click(upgrades, R.id.tv_donate);
		AppHost.waitFor(() -> GlobalValue.payState == 1);

		// Back and then the money row lead back to the donate button for a second attempt.
		click(upgrades, R.id.btn_back);
		AppHost.current();
		click(upgrades, R.id.tv_money);
		AppHost.current();
		AppHost.server.setPaid(CLARA, false);
		// The refusal text is taken from the server with a donation request of the same kind, so
		// the toast must show the server's own errMsg.
		String refusal = AppHost.call(me, "inappPayment", "pay_type", "2", "donation", "5").optString("errMsg");
		click(upgrades, R.id.tv_donate);
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void endedSessionSendsSettingsToLogin() {
		Activity settings = settings();
		// After the server logout, the errMsg that getProfile returns is the text the app must
		// show.
		AppHost.call(me, "logout");
		String refusal = AppHost.call(me, "getProfile", "ent_id", "0").optString("errMsg");
		open(settings, R.id.tv_edit_profile);
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** Behind a captive portal (a page, not the server): Save goes six times, then the toast. */
	@Test
	public void networkErrorsRetriedFiveTimesThenToast() throws Exception {
		Activity discovery = open(settings(), R.id.tv_discovery_pref);
		AppHost.waitFor(() -> "Only Men".equals(text(discovery, R.id.tv_show)));
		AtomicInteger sent = new AtomicInteger();
		// Port 0 lets the system pick a free port, and the backlog is 50. Closing the socket at
		// the end of the try makes accept throw, which ends the thread below.
		try (ServerSocket portal = new ServerSocket(0, 50, InetAddress.getByName("node01.app.example"))) {
			new Thread(() -> {
				try {
					while (true) {
						// Each connection reads the request line and counts it when it is an HTTPS
						// tunnel request to the service host on port 443. It then skips the
						// headers and body and answers 200 with a short HTML page. That page is
						// not a TLS handshake, so every attempt fails as a network error.
						try (Socket socket = portal.accept()) {
							BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
							String line = in.readLine();
							if (line.startsWith("CONNECT node01.service-host.example:443 "))
								sent.incrementAndGet();
							int length = 0;
							while (!(line = in.readLine()).isEmpty())
								if (line.toLowerCase().startsWith("content-length:"))
									length = Integer.parseInt(line.substring(15).trim());
							in.read(new char[length]);
							// "<html></html>" is 13 characters, matching the Content-Length
							// header.
							socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 13\r\n\r\n<html></html>".getBytes("ISO-8859-1"));
						}
					}
				} catch (Exception e) {
				}
			}).start();
			// The standard https.proxyHost and https.proxyPort properties route HTTPS connections
			// through this socket. They are cleared in the finally block so other tests connect
			// directly.
			System.setProperty("https.proxyHost", portal.getInetAddress().getHostAddress());
			System.setProperty("https.proxyPort", "" + portal.getLocalPort());
			click(discovery, R.id.tv_save);
			AppHost.waitFor(() -> "Failed!!! Please check your Network.".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// Six tunnel requests: the first save plus five retries.
		assertEquals(6, sent.get());
		assertFalse(discovery.isFinishing());
		// The screen stays open, and the server's discovery value is still 1.
		assertEquals(1, AppHost.call(me, "getPreferences").optInt("discovery"));
	}

	/**
	 * Creates Tom and a signed-in Clara, launches, goes past home to the next screen and opens
	 * Settings from its settings button. It sets me and tom, which later server calls need.
	 */
	private Activity settings() {
		tom = AppHost.user("200", "Tom", 1, 2);
		me = AppHost.signedIn();
		AppHost.launch();
		AppHost.next();
		return open(AppHost.next(), R.id.btn_setting);
	}

	/**
	 * Opens discovery, waits for the distance label to read shown, switches the unit and checks
	 * the new label, then saves. It returns the server's distance type and radius as "type
	 * radius".
	 */
	private String switchUnitAndSave(Activity settings, String shown, int unit, String switched) {
		Activity discovery = open(settings, R.id.tv_discovery_pref);
		AppHost.waitFor(() -> shown.equals(text(discovery, R.id.tv_distance)));
		click(discovery, unit);
		assertEquals(switched, text(discovery, R.id.tv_distance));
		click(discovery, R.id.tv_save);
		AppHost.waitFor(discovery::isFinishing);
		JSONObject prefs = AppHost.call(me, "getPreferences");
		return prefs.optInt("disType") + " " + prefs.optInt("prRad");
	}

	/**
	 * Clicks the view and returns the activity that AppHost.next gives, which is the screen the
	 * click opened.
	 */
	private static Activity open(Activity activity, int id) {
		click(activity, id);
		return AppHost.next();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row, then presses the last view in the activity's window whose text matches
	 * button. FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so an earlier view with
	 * the same text is passed over.
	 */
	private static void confirm(Activity activity, int row, String button) {
		click(activity, row);
		AppHost.current();
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}

	/**
	 * Follows first children down the tree until it reaches a NetworkImageView.
	 */
	private static NetworkImageView firstImage(ViewGroup group) {
		View child = group.getChildAt(0);
		return child instanceof NetworkImageView ? (NetworkImageView) child : firstImage((ViewGroup) child);
	}

	/**
	 * Sends down at the start point, one move at 300 ms and up at 900 ms, with the move and the up
	 * at the same end point.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/**
	 * Opens the app's private preferences file, the same file LoginTest reads.
	 */
	private static SharedPreferences prefs() {
		return AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE);
	}
}
