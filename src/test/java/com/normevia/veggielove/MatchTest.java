/*
 * Exercises the card deck. Home fills the deck and plays its animation before opening the match
 * screen. Swipes and buttons like or pass the top card, and a mutual like opens the it's-a-match
 * screen, whether it comes from a tap, a match queued on the server or a push broadcast. An empty
 * deck leads to the no-users screen, and server refusals show a toast or send the user to login.
 * Each test sets up users through AppHost, then checks the screens and, through other users'
 * findMatches or getProfileMatches calls, what the server recorded. ProfileTest reuses the static
 * helpers.
 */
package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.normevia.veggielove.activity.ChattingActivity;
import com.normevia.veggielove.activity.ContactActivity;
import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.activity.ItsMatchActivity;
import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.MatchActivity;
import com.normevia.veggielove.activity.NoUsersActivity;
import com.normevia.veggielove.activity.SettingActivity;
import com.normevia.veggielove.base.Matches;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Clara's account id, which is also the file name of her picture under PICS.
	 */
	static final String CLARA = "100004817263945";
	static final String PICS = "http://node01.media-host.example/api/pics/";

	/** The card of the user named name among those the viewer is shown. */
	static JSONObject shown(String[] viewer, String name) {
		// Scans the viewer's findMatches list for the first entry with this first name. It returns
		// null when the name is absent or the answer has no matches array, and callers use that
		// null to check that a card is gone.
		JSONArray matches = AppHost.call(viewer, "findMatches").optJSONArray("matches");
		for (int i = 0; matches != null && i < matches.length(); i++)
			if (matches.optJSONObject(i).optString("firstName").equals(name))
				return matches.optJSONObject(i);
		return null;
	}

	/**
	 * Launches the app and expects home first, then the match screen. This is the path a signed-in
	 * user takes when the deck is not empty.
	 */
	static Activity toMatch() {
		AppHost.launch();
		assertTrue(AppHost.next() instanceof HomeActivity);
		Activity match = AppHost.next();
		assertTrue(match instanceof MatchActivity);
		return match;
	}

	/**
	 * A ViewGroup draws its children in order, so the last child is the card on top of the stack.
	 */
	static View topCard(Activity match) {
		ViewGroup cards = match.findViewById(R.id.swipeable_cards_container);
		return cards.getChildAt(cards.getChildCount() - 1);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sends down at fromX, a move halfway, a move at toX and up at toX, all at y = 300. Equal
	 * fromX and toX make a tap, which opens a profile in ProfileTest. A 300 px difference makes a
	 * swipe to the right or to the left.
	 */
	static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	static void passTime(int ms) {
		// Advances the main looper's clock by ms and runs whatever falls due, so delayed posts and
		// animations run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void homeFillsDeckPlaysHeartThenMatch() {
		AppHost.user("200", "Tom", 1, 2, "108424279189115:Vegetarian Cooking");
		AppHost.user(CLARA, "Clara", 2, 1);
		AppHost.launch();
		AppHost.next().findViewById(R.id.layout_facebook).performClick();
		Activity home = AppHost.next();
		assertTrue(home instanceof HomeActivity);
		// Tom is the only other user, so a deck count of 1 means his card has arrived.
		AppHost.waitFor(() -> Matches.getCount() == 1);
		assertFalse(shadowOf((View) home.findViewById(R.id.iv_heart)).getAnimations().isEmpty());
		assertFalse(shadowOf((View) home.findViewById(R.id.iv_text)).getAnimations().isEmpty());
		// The match screen is not started yet. The heart and text animations run first, and the
		// screen appears only after 1900 ms of looper time.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		passTime(1900);
		Activity match = AppHost.next();
		assertTrue(match instanceof MatchActivity);
		View card = topCard(match);
		assertEquals("Tom", text(card, R.id.tv_first_name));
		// The age comes from the birthday in the assertion. Tom shows 0.67mile here, while Ben at
		// 0.0001 degree shows 11.11m in the next test. view_like stays invisible because Tom has
		// not liked Clara.
		assertEquals("" + Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears(), text(card, R.id.tv_age));
		assertEquals("Just Ago", text(card, R.id.tv_ago));
		assertEquals("0.67mile", text(card, R.id.tv_distance));
		assertEquals("1", text(card, R.id.tv_interests));
		assertEquals("1", text(card, R.id.tv_friends));
		assertEquals(View.INVISIBLE, card.findViewById(R.id.view_like).getVisibility());
	}

	/** Swipe right / left; Ben, near and liking Clara, shows metres and the mark; a deck emptied by a swipe is fetched again, the server answering at once. */
	@Test
	public void swipesLikeAndDislikeThenEmptyDeckFetchedAgain() throws Exception {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		String[] ben = AppHost.user("300", "Ben", 1, 2);
		String[] clara = AppHost.signedIn();
		// Ben's latitude is 0.0001 degree from the 51.5007 used in LocationTest, which is about
		// 11.1 m, so his card shows metres.
		AppHost.call(ben, "updateLocation", "ent_curr_lat", "51.5008", "ent_curr_long", "-0.1246");
		AppHost.call(ben, "inviteAction", "ent_invite_id", shown(ben, "Clara").getString("entId"), "ent_action", "1");
		Activity match = toMatch();
		// Swipes the top card, Tom's, to the right from x 100 to 400. The wait below passes only
		// when Tom's findMatches shows like_me 1 for Clara, which proves a right swipe sends a
		// like.
		touch(topCard(match), 100, 400);
		passTime(100);
		AppHost.waitFor(() -> shown(tom, "Clara").optInt("like_me") == 1);
		View card = topCard(match);
		assertEquals("Ben", text(card, R.id.tv_first_name));
		assertEquals("11.11m", text(card, R.id.tv_distance));
		assertEquals(View.VISIBLE, card.findViewById(R.id.view_like).getVisibility());
		// Swipes Ben's card to the left; the loop below waits until he no longer appears for
		// Clara.
		touch(card, 400, 100);
		while (shown(clara, "Ben") != null) // the answer comes while the card flies off: the main thread runs nothing meanwhile
			Thread.sleep(10);
		Thread.sleep(200);
		assertTrue(AppHost.next() instanceof NoUsersActivity);
	}

	/** A second tap while the liked card flies off is not taken for the next card. */
	@Test
	public void likeGivenBeforeIsAMatch() throws JSONException {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		AppHost.user("300", "Ben", 1, 2);
		String[] clara = AppHost.signedIn();
		AppHost.call(tom, "inviteAction", "ent_invite_id", shown(tom, "Clara").getString("entId"), "ent_action", "1");
		Activity match = toMatch();
		assertEquals(View.VISIBLE, topCard(match).findViewById(R.id.view_like).getVisibility());
		// Two taps in a row, so the second lands while the liked card is still flying off.
		match.findViewById(R.id.btn_like).performClick();
		match.findViewById(R.id.btn_like).performClick();
		// The deck held Tom and Ben. The first tap removed Tom, and the second removed nothing,
		// which leaves 1.
		assertEquals(1, Matches.getCount());
		// 100 ms of looper time lets the fly-off finish before the match screen starts.
		passTime(100);
		Activity its = AppHost.next();
		assertTrue(its instanceof ItsMatchActivity);
		assertEquals("You and Tom have liked each other", text(its.getWindow().getDecorView(), R.id.tv_detail));
		assertEquals(PICS + CLARA + ".png", ((NetworkImageView) its.findViewById(R.id.iv_me)).getImageURL());
		assertEquals(PICS + "200.png", ((NetworkImageView) its.findViewById(R.id.iv_other)).getImageURL());
		// The server lists Clara first among Tom's matches, under the key fName.
		assertEquals("Clara", AppHost.call(tom, "getProfileMatches").getJSONArray("users").getJSONObject(0).getString("fName"));

		// Clara is not paid here, so Send Message shows the subscribe alert fragment instead of a
		// chat; the next test sets paid and gets the chat.
		its.findViewById(R.id.btn_send_message).performClick();
		DialogFragment alert = AppHost.waitFor(() -> (DialogFragment) ((ItsMatchActivity) its)
				.getSupportFragmentManager().findFragmentByTag("ExAlertDlg"));
		assertEquals("Please subscribe in order to continue talking with your matches.",
				text(alert.getDialog().getWindow().getDecorView(), R.id.tv_message));

		its.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(its).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Keep Playing returns to the match screen with Ben on top, and Ben still appears for
		// Clara, so the second like tap never reached him.
		its.findViewById(R.id.btn_keep_playing).performClick();
		Activity back = AppHost.current();
		assertTrue(back instanceof MatchActivity);
		assertEquals("Ben", text(topCard(back), R.id.tv_first_name));
		assertNotNull(shown(clara, "Ben"));
	}

	@Test
	public void queuedAndPushedMatchesOpenItsMatchPaidUserChats() throws JSONException {
		AppHost.user("200", "Tom", 1, 2);
		String[] ben = AppHost.user("300", "Ben", 1, 2);
		String[] clara = AppHost.signedIn();
		String benId = shown(clara, "Ben").getString("entId");
		// Clara and Ben like each other on the server before launch, so their match is already
		// waiting when the match screen opens.
		AppHost.call(clara, "inviteAction", "ent_invite_id", benId, "ent_action", "1");
		AppHost.call(ben, "inviteAction", "ent_invite_id", shown(ben, "Clara").getString("entId"), "ent_action", "1");
		// A paid account gets the chat screen instead of the subscribe alert.
		AppHost.server.setPaid(CLARA, true);
		toMatch();
		Activity its = AppHost.next();
		assertEquals("You and Ben have liked each other", text(its.getWindow().getDecorView(), R.id.tv_detail));
		its.findViewById(R.id.btn_send_message).performClick();
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChattingActivity);
		// The chat is opened for Ben, whose entId is passed in the id extra.
		assertEquals(benId, chat.getIntent().getStringExtra("id"));

		// setPackage keeps this push broadcast to the app's own receivers. Its extras carry Tom's
		// entId, name and picture file, and the it's-a-match screen shows them.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(AppHost.app().getPackageName())
				.putExtra("action", "3").putExtra("sid", shown(clara, "Tom").getString("entId")).putExtra("sname", "Tom").putExtra("pic", "200.png");
		AppHost.app().sendBroadcast(push);
		its = AppHost.next();
		assertEquals("You and Tom have liked each other", text(its.getWindow().getDecorView(), R.id.tv_detail));
		assertEquals(PICS + "200.png", ((NetworkImageView) its.findViewById(R.id.iv_other)).getImageURL());
	}

	@Test
	public void noUsersOffersButtonsThenMatchWhenUsersCome() {
		// Clara is alone on the server, so after home the no-users screen opens.
		AppHost.signedIn();
		AppHost.launch();
		AppHost.next();
		Activity none = AppHost.next();
		assertTrue(none instanceof NoUsersActivity);
		none.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(none).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		none.findViewById(R.id.btn_contact).performClick();
		Activity contacts = AppHost.next();
		assertTrue(contacts instanceof ContactActivity);
		// Finishing the contacts screen returns to the no-users screen, so its next button can be
		// clicked.
		contacts.finish();
		none.findViewById(R.id.btn_setting).performClick();
		Activity settings = AppHost.next();
		assertTrue(settings instanceof SettingActivity);
		// Tom is created while the settings screen is open, so finishing it brings the match
		// screen with Tom's card.
		AppHost.user("200", "Tom", 1, 2);
		settings.finish();
		Activity match = AppHost.next();
		assertTrue(match instanceof MatchActivity);
		assertEquals("Tom", text(topCard(match), R.id.tv_first_name));
	}

	@Test
	public void refusalShowsMessageEndedSessionGoesToLogin() {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		AppHost.user("300", "Ben", 1, 2);
		String[] clara = AppHost.signedIn();
		Activity match = toMatch();
		// Tom's account is deleted after his card is loaded, so the like is refused: a toast
		// appears and no new screen starts.
		AppHost.call(tom, "deleteAccount");
		match.findViewById(R.id.btn_like).performClick();
		AppHost.waitFor(() -> "This user is no longer on VeggieLove.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// After the server ends Clara's session, the next request is refused, and the app opens
		// login with the session-ended toast.
		AppHost.call(clara, "logout");
		match.findViewById(R.id.btn_dislike).performClick();
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
	}
}
