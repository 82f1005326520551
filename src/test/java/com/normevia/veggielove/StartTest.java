package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.activity.ItsMatchActivity;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.MatchActivity;
import com.normevia.veggielove.activity.SelfSettingActivity;
import com.normevia.veggielove.base.GlobalValue;
import com.normevia.veggielove.base.MatchPushs;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void firstStartRegistersForPushThenLogin() {
		AppHost.launch();
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertTrue(GlobalValue.pushToken.startsWith("APA91b"));
	}

	/** A pending match and an unread chat from Ann are kept; payState follows checkAvailable: 75 unpaid, then 74 once paid. */
	@Test
	public void returnStartTakesNotificationsAndPayStateThenHomeAndMatch() {
		AppHost.user("200", "Tom", 1, 2);
		String[] ann = AppHost.user("300", "Ann", 2, 3);
		AppHost.call(AppHost.signedIn(), "inviteAction", "ent_invite_id", "2", "ent_action", "1");
		AppHost.call(ann, "inviteAction", "ent_invite_id", "3", "ent_action", "1");
		AppHost.call(ann, "sendMessage", "ent_id", "3", "ent_message", "Hi");
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		assertEquals(Arrays.asList("2"), GlobalValue.chattingMsg);
		assertEquals(1, MatchPushs.getCount());
		assertEquals("2 Ann", MatchPushs.getId(0) + " " + MatchPushs.getName(0));
		assertEquals(2, GlobalValue.payState);
		assertTrue(AppHost.next() instanceof MatchActivity);
		assertTrue(AppHost.next() instanceof ItsMatchActivity);
		AppHost.server.setPaid("100004817263945", true);
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		assertEquals(1, GlobalValue.payState);
	}

	/** The splash keeps the screen on only until it is gone. */
	@Test
	public void midSetupReturnStartGoesToSetupWithTheSession() {
		String token = AppHost.signedIn()[1];
		AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).edit().putInt("IsRemembered", 1).commit();
		AppHost.launch();
		assertTrue(AppHost.next() instanceof SelfSettingActivity);
		assertEquals(token, GlobalValue.sessionToken);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
