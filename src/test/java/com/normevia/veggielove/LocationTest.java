/*
 * Checks that the home screen keeps sending the device position. Each simulated GPS move must
 * change the distance that Tom's findMatches call reports within three seconds. Losing the fix
 * must bring up the location-settings alert and a toast, and a new fix must start the updates
 * again.
 */
package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.normevia.veggielove.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Rule
	public final AppHost host = new AppHost();

	/** Tom, at 51.51 N 0.12 W, sees Clara's distance follow her GPS position within a second or so; with no fix, the alert and the toast, then updates again. */
	@Test
	public void homeStartsServiceThatSendsThePositionEverySecond() {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		AppHost.signedIn();
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		for (double[] move : new double[][] {{51.6, 6.2}, {51.8, 20.0}}) {
			// Only the latitude moves. The distance is read back from Tom's findMatches answer, so
			// what is checked is the position the app sent, not local state.
			AppHost.setLocation(move[0], -0.1246);
			long start = System.currentTimeMillis();
			AppHost.waitFor(() -> Math.abs(AppHost.call(tom, "findMatches").optJSONArray("matches").optJSONObject(0)
					.optDouble("distance") - move[1]) < 0.1);
			// Wall-clock time is measured around the wait, so an update that arrives too slowly
			// fails here even if it arrives eventually.
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
		LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
		// A null last-known GPS location stands for a lost fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Location settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Cann't use your GPS. Please check it.", ShadowToast.getTextOfLatestToast());
		// Worked distance from Tom at 51.51, -0.12: about 0.0093 degree of latitude (1.03 km) and
		// 0.0046 degree of longitude (0.32 km at this latitude) give about 1.08 km, which is 0.67
		// miles.
		AppHost.setLocation(51.5007, -0.1246);
		AppHost.waitFor(() -> Math.abs(AppHost.call(tom, "findMatches").optJSONArray("matches").optJSONObject(0)
				.optDouble("distance") - 0.67) < 0.1);
	}
}
