/*
 * Opens a card's full profile from the match deck, either by tapping the card or through the info
 * button. It checks what the profile shows: server profile fields, friends and interests lists,
 * and a photo pager whose dots follow the page. It also checks the like and pass buttons, whose
 * result the other user sees. Refused requests behave as on the match screen: a toast for a
 * deleted user and the login screen for an ended session. MatchTest's static helpers do the
 * navigation and reading.
 */
package com.normevia.veggielove;

import static com.normevia.veggielove.MatchTest.shown;
import static com.normevia.veggielove.MatchTest.text;
import static com.normevia.veggielove.MatchTest.topCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.normevia.veggielove.activity.LoginActivity;
import com.normevia.veggielove.activity.NoUsersActivity;
import com.normevia.veggielove.activity.ProfileActivity;
import com.normevia.veggielove.base.Matches;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * A touch whose start and end x are the same is a tap on the top card. Otherwise the info
	 * button opens the same profile.
	 */
	private static Activity profile(Activity match, boolean byCard) {
		if (byCard)
			MatchTest.touch(topCard(match), 200, 200);
		else
			match.findViewById(R.id.btn_info).performClick();
		Activity profile = AppHost.next();
		assertTrue(profile instanceof ProfileActivity);
		return profile;
	}

	/**
	 * Returns the resource id the view's background drawable was created from, read through its
	 * Robolectric shadow.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tappingTopCardShowsProfileAndLikesFromIt() {
		String[] tom = AppHost.user("200", "Tom", 1, 2, "108424279189115:Vegetarian Cooking");
		String pics = MatchTest.PICS + "200";
		// Tom completes his profile with three pictures before Clara logs in. The height value 30
		// sent here is shown below as 170 cm.
		AppHost.call(tom, "completeProfile", "ent_kind_veggie", "Vegan", "ent_height", "30", "ent_gender", "1",
				"ent_pref_gender", "2", "ent_image_urls", pics + ".png," + pics + "b.png," + pics + "c.png", "ent_about", "Hi, I am Tom");
		AppHost.user(MatchTest.CLARA, "Clara", 2, 1);
		// The same start as MatchTest's home test: a login, a deck of one card, then 1900 ms until
		// the match screen opens.
		AppHost.launch();
		AppHost.next().findViewById(R.id.layout_facebook).performClick();
		AppHost.next();
		AppHost.waitFor(() -> Matches.getCount() == 1);
		MatchTest.passTime(1900);
		Activity profile = profile(AppHost.next(), true);
		View root = profile.getWindow().getDecorView();
		// The profile fills in after the server answers, so the name is awaited before the other
		// fields are read.
		AppHost.waitFor(() -> text(root, R.id.tv_name).equals("Tom"));
		assertEquals("" + Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears(), text(root, R.id.tv_age));
		assertEquals("Vegan", text(root, R.id.tv_kind));
		assertEquals("Tom", text(root, R.id.tv_about_name));
		assertEquals("Hi, I am Tom", text(root, R.id.tv_about));
		assertEquals("170 cm", text(root, R.id.tv_height));
		assertEquals("0.67mile", text(root, R.id.tv_distance));
		assertEquals("Actived Just Ago", text(root, R.id.tv_ago));
		assertEquals("1", text(root, R.id.tv_friends));
		// Each friend and each interest is a child row of its layout, with its own tv_name.
		assertEquals("Jonas", text(((ViewGroup) profile.findViewById(R.id.layout_friends)).getChildAt(0), R.id.tv_name));
		assertEquals("1", text(root, R.id.tv_interests));
		assertEquals("Vegetarian Cooking", text(((ViewGroup) profile.findViewById(R.id.layout_interests)).getChildAt(0), R.id.tv_name));

		ViewPager pager = profile.findViewById(R.id.pager);
		// Three pictures give three pages and a visible third dot; the fourth dot is gone.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.view_image3).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.view_image4).getVisibility());
		assertEquals(R.drawable.profile_image_viewer_sel, background(profile, R.id.view_image1));
		// Moving to page 1 gives the second dot the selected drawable and deselects the others.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.profile_image_viewer_sel, background(profile, R.id.view_image2));
		assertEquals(R.drawable.profile_image_viewer_desel, background(profile, R.id.view_image1));
		assertEquals(R.drawable.profile_image_viewer_desel, background(profile, R.id.view_image3));

		assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_like).getVisibility());
		// Liking from the profile hides the like bar once the server answers.
		profile.findViewById(R.id.btn_like).performClick();
		AppHost.waitFor(() -> profile.findViewById(R.id.layout_like).getVisibility() == View.GONE);
		assertEquals("You like Tom.", ShadowToast.getTextOfLatestToast());
		// Tom now sees that Clara likes him.
		assertEquals(1, shown(tom, "Clara").optInt("like_me"));
	}

	@Test
	public void infoShowsProfileDislikeThenDoneCloses() {
		String[] ben = AppHost.user("300", "Ben", 1, 2);
		AppHost.signedIn();
		// Ben is placed about 11.1 m away, so the profile shows metres.
		AppHost.call(ben, "updateLocation", "ent_curr_lat", "51.5008", "ent_curr_long", "-0.1246");
		Activity profile = profile(MatchTest.toMatch(), false);
		View root = profile.getWindow().getDecorView();
		AppHost.waitFor(() -> text(root, R.id.tv_name).equals("Ben"));
		assertEquals("11.11m", text(root, R.id.tv_distance));
		profile.findViewById(R.id.tv_dislike).performClick();
		AppHost.waitFor(() -> profile.findViewById(R.id.layout_like).getVisibility() == View.GONE);
		assertEquals("You passed on Ben.", ShadowToast.getTextOfLatestToast());
		// Ben was the only card and has been passed, so Done leads to the no-users screen.
		profile.findViewById(R.id.tv_done).performClick();
		assertTrue(AppHost.next() instanceof NoUsersActivity);
	}

	@Test
	public void refusalShowsMessageEndedSessionGoesToLogin() {
		String[] tom = AppHost.user("200", "Tom", 1, 2);
		String[] clara = AppHost.signedIn();
		Activity match = MatchTest.toMatch();
		// Tom is deleted before his profile opens. The profile activity still starts, but loading
		// its data is refused with the toast, and no further screen starts.
		AppHost.call(tom, "deleteAccount");
		Activity profile = profile(match, false);
		AppHost.waitFor(() -> "This user is no longer on VeggieLove.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		AppHost.call(clara, "logout");
		// After the server logout, a like from the profile sends the user to login.
		profile.findViewById(R.id.btn_like).performClick();
		assertTrue(AppHost.next() instanceof LoginActivity);
		assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
	}
}
