/*
 * Drives the login screen: its intro pager with the page dots, and the social login button. The
 * result of a login is checked on the device (the next activity and the session kept in shared
 * preferences) and on the server, through the stored session token. A new account goes to the
 * profile setup screen and a completed one goes home. A birthday without a year falls back to a
 * default age, and a missing GPS fix stops the login after the third of three queued answers.
 */
package com.normevia.veggielove;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.activity.SelfSettingActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Launches the app and returns the first activity, which these tests treat as the login
	 * screen.
	 */
	private static Activity login() {
		AppHost.launch();
		return AppHost.next();
	}

	/**
	 * Builds the pair the app stored at login (device id and session token) in the same String[]
	 * shape that AppHost.user returns and AppHost.call takes, so calls run as the signed-in user.
	 * Before any login the token is null.
	 */
	private static String[] remembered() {
		return new String[] {GlobalValue.deviceID, AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).getString("SessionToken", null)};
	}

	@Test
	public void swipingTheIntroCardsSelectsTheDotUnderTheShownCard() {
		Activity login = login();
		ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
		// The drag starts 10 px inside the right edge and makes ten equal moves of (w - 20) / 10
		// px, 10 ms apart. It lifts at x = 10, so one near-full-width swipe should bring page 1.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
		AppHost.current();
		assertEquals(1, pager.getCurrentItem());
		int[] dots = {R.id.iv_splash1, R.id.iv_splash2, R.id.iv_splash3, R.id.iv_splash4};
		// Only the dot for page 1 may carry the selected drawable. Each dot's drawable is
		// identified by the resource id its background was created from.
		for (int i = 0; i < 4; i++)
			assertEquals(i == 1 ? R.drawable.splash_circle_selected : R.drawable.splash_circle_deselected,
					shadowOf(login.findViewById(dots[i]).getBackground()).getCreatedFromResId());
	}

	@Test
	public void facebookLoginSendsProfileFriendsLikesAndGpsThenSetup() throws JSONException {
		// Tom gets three likes, each given as id:name. The account behind the login button turns
		// out to be Clara's, as the firstName check below shows.
		String[] tom = AppHost.user("200", "Tom", 1, 2, "108424279189115:Vegetarian Cooking", "103218744390552:Hiking", "1:Chess");
		AppHost.setLocation(51.51, -0.12);
		login().findViewById(R.id.layout_facebook).performClick();
		assertTrue(AppHost.next() instanceof SelfSettingActivity);
		// IsRemembered becomes 1 once the login is stored, and remembered() depends on the saved
		// token.
		assertEquals(1, AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).getInt("IsRemembered", 0));
		// Called with the viewer's own token, ent_id 0 returns the viewer's own profile.
		JSONObject me = AppHost.call(remembered(), "getProfile", "ent_id", "0");
		assertEquals("Clara", me.getString("firstName"));
		// Age counts whole years from the birthday to today, so the assertion holds whatever day
		// the test runs.
		assertEquals(Period.between(LocalDate.of(1991, 4, 17), LocalDate.now()).getYears(), me.getInt("age"));
		assertEquals(4, me.getJSONArray("likes").length());
		assertEquals(3, me.getJSONArray("friends").length());
		// Tom gave three likes, yet only two come back on Clara's profile as Tom sees it, in Tom's
		// order, with one friend whose picture URL is built from the friend's id. The distance is
		// 0 because setLocation put Clara's fix at 51.51, -0.12.
		JSONObject seen = AppHost.call(tom, "getProfile", "ent_id", "2");
		assertEquals("[{\"id\":\"108424279189115\",\"name\":\"Vegetarian Cooking\"},{\"id\":\"103218744390552\",\"name\":\"Hiking\"}]",
				seen.getJSONArray("likes").toString());
		assertEquals(1, seen.getJSONArray("friends").length());
		assertEquals("http://graph.facebook.com/100002390418172/picture?type=large", seen.getJSONArray("friends").getJSONObject(0).getString("url"));
		assertEquals(0, seen.getDouble("distance"), 1e-9);
	}

	@Test
	public void facebookLoginOfACompletedUserGoesHomeAndRemembersTheSession() {
		// Clara is created on the server before the login, so the login finds an existing account
		// and goes home instead of to setup.
		AppHost.user("100004817263945", "Clara", 2, 1);
		login().findViewById(R.id.layout_facebook).performClick();
		assertTrue(AppHost.next() instanceof HomeActivity);
		SharedPreferences pref = AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE);
		// The stored picture URL is the media path followed by the account id and .png.
		assertEquals("http://node01.media-host.example/api/pics/100004817263945.png", pref.getString("ProfilePic", null));
		assertEquals(1, AppHost.call(remembered(), "getProfile", "ent_id", "0").optInt("errFlag"));
	}

	/** A birthday shared without its year is taken as none. */
	@Test
	public void birthdayWithoutItsYearLogsInWithTheDefaultDate() throws Exception {
		// The account file is named by a system property. A temporary copy with the year cut from
		// the birthday replaces it for this login, and the finally block restores the property
		// even if the login fails, so later tests read the full account.
		String account = System.getProperty("facebook.account");
		File partial = File.createTempFile("account", ".json");
		partial.deleteOnExit();
		Files.write(partial.toPath(), new String(Files.readAllBytes(Paths.get(account)), UTF_8).replace("04/17/1991", "04/17").getBytes(UTF_8));
		System.setProperty("facebook.account", partial.getPath());
		try {
			login().findViewById(R.id.layout_facebook).performClick();
			assertTrue(AppHost.next() instanceof SelfSettingActivity);
		} finally {
			System.setProperty("facebook.account", account);
		}
		// The age is then counted from the default date in the assertion, not from the month and
		// day that were shared.
		assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(),
				AppHost.call(remembered(), "getProfile", "ent_id", "0").getInt("age"));
	}

	/** With no GPS fix, the third graph answer (not before) shows the settings alert and the toast; nothing logs in; the button works again. */
	@Test
	public void loginWaitsForAllThreeGraphAnswersAndNeedsAGpsFix() {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		// With no last-known GPS location there is no fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		View button = login().findViewById(R.id.layout_facebook);
		button.performClick();
		// Running the main looper one task at a time ties the alert to the third queued task:
		// after the first and the second task there is still no alert.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("Location settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Cann't use your GPS. Please check it.", ShadowToast.getTextOfLatestToast());
		AppHost.current();
		// Tom's profile lookup must now fail with errNum 3, which is how the test checks that the
		// login never reached the server.
		assertEquals(3, AppHost.call(tom, "getProfile", "ent_id", "2").optInt("errNum"));
		// The login button must be enabled again so the user can retry.
		assertTrue(button.isEnabled());
	}
}
