package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.MatchActivity;
import com.normevia.veggielove.base.GlobalValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		AppHost.reset();
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
	}

	@Test
	public void firstStartRegistersForPushThenLogin() {
		AppHost.launch();
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertTrue(GlobalValue.pushToken.startsWith("APA91b"));
	}

	@Test
	public void returnStartGoesHomeThenMatch() {
		AppHost.user("200", "Tom", 1, 2);
		AppHost.signedIn();
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		assertEquals(2, GlobalValue.payState);
		assertTrue(AppHost.next() instanceof MatchActivity);
	}
}
