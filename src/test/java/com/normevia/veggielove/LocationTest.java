package com.normevia.veggielove;

import static org.junit.Assert.assertTrue;

import com.normevia.veggielove.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Rule
	public final AppHost host = new AppHost();

	/** Tom, at 51.51 N 0.12 W, sees Clara's distance follow her GPS position within a second or so. */
	@Test
	public void homeStartsServiceThatSendsThePositionEverySecond() {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		AppHost.signedIn();
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		for (double[] move : new double[][] {{51.6, 6.2}, {51.8, 20.0}}) {
			AppHost.setLocation(move[0], -0.1246);
			long start = System.currentTimeMillis();
			AppHost.waitFor(() -> Math.abs(AppHost.call(tom, "findMatches").optJSONArray("matches").optJSONObject(0)
					.optDouble("distance") - move[1]) < 0.1);
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
	}
}
