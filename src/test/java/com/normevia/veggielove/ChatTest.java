package com.normevia.veggielove;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.normevia.veggielove.activity.ChattingActivity;
import com.normevia.veggielove.activity.ContactActivity;
import com.normevia.veggielove.activity.ItsMatchActivity;
import com.normevia.veggielove.activity.MatchActivity;
import com.normevia.veggielove.activity.ProfileActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Sessions are {device, token}. The array from match() adds a third entry: the other user's id
	 * as the app's user sees it.
	 */
	private String[] clara, tom;
	/**
	 * Set by match(). Every man sees the same id.
	 */
	private String claraId;

	@Before
	public void setUp() {
		clara = AppHost.signedIn();
		// A third user who is never matched, so contacts list only matches.
		AppHost.user("300", "Sam", 1, 2);
		tom = match("200", "Tom");
	}

	/** Unread from the start and two pushes from Tom; reading his chat clears his mark and the Match screen's; the previews wait while Match is away. */
	@Test
	public void contactsListMatchesWithLastMessageAndUnreadMarkThenOpenChat() {
		// A second match with no messages gives the list's other row.
		match("400", "Ben");
		send(tom, "Hi Clara");
		Activity match = launch(true);
		assertEquals(View.VISIBLE, match.findViewById(R.id.view_msg_mark).getVisibility());
		// Two identical pushes; the wait below expects them to leave two entries on Match's
		// fragment back stack.
		push("2", tom[2], "Tom", "200", "Hi Clara");
		push("2", tom[2], "Tom", "200", "Hi Clara");
		AppHost.waitFor(() -> ((MatchActivity) match).getSupportFragmentManager().getBackStackEntryCount() == 2);
		ListView list = contacts(match);
		MatchTest.passTime(3000);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 0), other = row(list, 1);
		assertEquals("Tom", text(row, R.id.tv_name));
		assertEquals("Hi Clara", text(row, R.id.tv_chat));
		assertEquals(View.VISIBLE, row.findViewById(R.id.view_msg_mark).getVisibility());
		assertEquals("Ben", text(other, R.id.tv_name));
		assertEquals("", text(other, R.id.tv_chat));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.view_msg_mark).getVisibility());
		// Opening the chat should clear this row's unread mark.
		list.performItemClick(row, 0, 0);
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChattingActivity);
		assertEquals("Tom", text(chat.getWindow().getDecorView(), R.id.tv_name));
		chat.finish();
		// current() closes the finished chat and resumes Contacts.
		AppHost.current();
		// The row is built again from the adapter, so it shows the current data.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.view_msg_mark).getVisibility());
		((Activity) list.getContext()).finish();
		// Finishing Contacts must return to the same Match instance.
		assertSame(match, AppHost.current());
		assertEquals(View.INVISIBLE, match.findViewById(R.id.view_msg_mark).getVisibility());
		MatchTest.passTime(3000);
		assertEquals(0, ((MatchActivity) match).getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void contactsAskUnpaidUserToSubscribe() {
		// Without setPaid the app's user is unpaid.
		ListView list = contacts(launch(false));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("Please subscribe in order to continue talking with your matches.", alert("Notifications").getText().toString());
		// The alert replaces the chat: nothing was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void chatShowsHistoryInOrderAndSendsOnlyNonBlankMessages() {
		// Messages alternate senders: received ones sit left, sent ones right.
		send(tom, "Hi Clara");
		send(clara, "Hi Tom");
		send(tom, "Dinner?");
		Activity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.list_chatting);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 3);
		assertBubble(list, 0, "Hi Clara", Gravity.LEFT);
		assertBubble(list, 1, "Hi Tom", Gravity.RIGHT);
		assertBubble(list, 2, "Dinner?", Gravity.LEFT);
		EditText message = (EditText) chat.findViewById(R.id.et_message);
		// Empty and blank texts add no row; only the last one is sent.
		for (String text : new String[] {"", " ", "Yes, at eight"}) {
			message.setText(text);
			chat.findViewById(R.id.tv_send).performClick();
		}
		assertEquals(4, list.getAdapter().getCount());
		assertBubble(list, 3, "Yes, at eight", Gravity.RIGHT);
		assertEquals("", message.getText().toString());
		// The server lists history newest first, so index 0 must be the message just sent.
		JSONArray history = AppHost.waitFor(() -> {
			JSONArray h = AppHost.call(tom, "getChatHistory", "ent_id", claraId).optJSONArray("chat");
			return h.optJSONObject(0).optString("msg").equals("Yes, at eight") ? h : null;
		});
		assertEquals(4, history.length());
		// sid of the newest message is the app's user, seen from the other side.
		assertEquals(claraId, history.optJSONObject(0).optString("sid"));
	}

	/** The info sheet made again by a rotation closes on Cancel. */
	@Test
	public void chatInfoShowsProfileReportsAndUnmatches() {
		openChat().findViewById(R.id.btn_info).performClick();
		// The rotation remakes the open sheet. From here on, only the returned activity is used.
		Activity chat = AppHost.recreate();
		AppHost.waitFor(() -> find(chat.getWindow().getDecorView(), "Cancel")).performClick();
		AppHost.waitFor(() -> find(chat.getWindow().getDecorView(), "Cancel") == null);
		info(chat, "Show Tom's Profile");
		Activity profile = AppHost.next();
		assertTrue(profile instanceof ProfileActivity);
		assertEquals(tom[2], profile.getIntent().getStringExtra("id"));
		profile.findViewById(R.id.tv_done).performClick();
		assertSame(chat, AppHost.current());

		info(chat, "Report Tom");
		alert("Report Tom");
		okAlert();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@mail-host.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		info(chat, "Unmatch Tom");
		alert("Unmatch Tom");
		okAlert();
		// Unmatching closes the chat and lands on Contacts, which then empties.
		Activity contacts = AppHost.waitFor(() -> AppHost.current() instanceof ContactActivity ? AppHost.current() : null);
		AppHost.waitFor(() -> ((ListView) contacts.findViewById(R.id.list_view)).getAdapter().getCount() == 0);
		assertEquals(0, AppHost.call(tom, "getProfileMatches").optJSONArray("users").length());
	}

	@Test
	public void pushInOpenChatIsAppendedAndNotifiedWithVibration() {
		Activity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.list_chatting);
		send(tom, "Are you there?");
		push("2", tom[2], "Tom", "200", "Are you there?");
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		assertBubble(list, 0, "Are you there?", Gravity.LEFT);
		// The notification is looked up by id 2.
		Notification notification = AppHost.waitFor(() -> notifications().getNotification(2));
		assertEquals("New message from Tom", shadowOf(notification).getContentText().toString());
		// Vibration is on unless noti_vibration is 0.
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
	}

	/** Only the app itself may hand Match a push. */
	@Test
	public void pushElsewhereShowsPreviewAndUnreadMarkWithoutNotificationWhenMessagesOff() {
		// noti_message 0 turns message notifications off.
		AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).edit().putInt("noti_message", 0).commit();
		Activity match = launch(true);
		// Every receiver of the display action demands C2D_MESSAGE, so senders without that
		// permission are not delivered.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(GCMCommonUtilities.DISPLAY_MESSAGE_ACTION))
				assertEquals(Manifest.permission.C2D_MESSAGE, receiver.broadcastPermission);
		assertEquals(View.INVISIBLE, match.findViewById(R.id.view_msg_mark).getVisibility());
		send(tom, "Are you there?");
		push("2", tom[2], "Tom", "200", "Are you there?");
		// The preview row appears inside Match's own window.
		TextView preview = AppHost.waitFor(() -> (TextView) match.getWindow().getDecorView().findViewById(R.id.tv_chat));
		assertEquals("Are you there?", preview.getText().toString());
		assertEquals("Tom", text((View) preview.getParent(), R.id.tv_name));
		assertEquals(View.VISIBLE, match.findViewById(R.id.view_msg_mark).getVisibility());
		assertTrue(notifications().getAllNotifications().isEmpty());
		((View) preview.getParent().getParent()).performClick();
		Activity chat = AppHost.next();
		assertTrue(chat instanceof ChattingActivity);
		ListView list = (ListView) chat.findViewById(R.id.list_chatting);
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		assertBubble(list, 0, "Are you there?", Gravity.LEFT);
	}

	@Test
	public void matchPushOpensItsMatchAndNotifiesWithoutVibration() {
		// noti_vibration 0 turns vibration off.
		AppHost.app().getSharedPreferences("VeggieLove", Context.MODE_PRIVATE).edit().putInt("noti_vibration", 0).commit();
		String[] ben = AppHost.user("400", "Ben", 1, 2);
		String benId = id(clara, "Ben");
		// The app's user likes Ben before the app starts, unpaid.
		AppHost.call(clara, "inviteAction", "ent_invite_id", benId, "ent_action", "1");
		launch(false);
		// The test expects errNum 55 for Ben's returning like.
		assertEquals(55, AppHost.call(ben, "inviteAction", "ent_invite_id", claraId, "ent_action", "1").optInt("errNum"));
		// A push with action "3" and no message text.
		push("3", benId, "Ben", "400", "");
		Activity itsMatch = AppHost.next();
		assertTrue(itsMatch instanceof ItsMatchActivity);
		assertEquals("You and Ben have liked each other", text(itsMatch.getWindow().getDecorView(), R.id.tv_detail));
		Notification notification = AppHost.waitFor(() -> notifications().getNotification(3));
		assertEquals("You and Ben have liked each other", shadowOf(notification).getContentText().toString());
		assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
	}

	/**
	 * The new man seeks women, and both sides like each other. Returns {device, token, his id}.
	 */
	private String[] match(String fbId, String name) {
		String[] man = AppHost.user(fbId, name, 1, 2);
		claraId = id(man, "Clara");
		String manId = id(clara, name);
		AppHost.call(man, "inviteAction", "ent_invite_id", claraId, "ent_action", "1");
		AppHost.call(clara, "inviteAction", "ent_invite_id", manId, "ent_action", "1");
		return new String[] {man[0], man[1], manId};
	}

	private static String id(String[] session, String name) {
		JSONArray matches = AppHost.call(session, "findMatches").optJSONArray("matches");
		for (int i = 0; i < matches.length(); i++)
			if (matches.optJSONObject(i).optString("firstName").equals(name))
				return matches.optJSONObject(i).optString("entId");
		throw new AssertionError(name + " not found");
	}

	private void send(String[] from, String message) {
		// Identity compare: sends from clara go to tom, anyone else's go to the app's user.
		String to = from == clara ? tom[2] : claraId;
		// sendMessage must answer errFlag 1.
		assertEquals(1, AppHost.call(from, "sendMessage", "ent_id", to, "ent_message", message).optInt("errFlag"));
	}

	/**
	 * Launcher, then one activity in between, then Match.
	 */
	private static Activity launch(boolean paid) {
		if (paid)
			AppHost.server.setPaid("100004817263945", true);
		AppHost.launch();
		AppHost.next();
		Activity match = AppHost.next();
		assertTrue(match instanceof MatchActivity);
		return match;
	}

	private static ListView contacts(Activity match) {
		match.findViewById(R.id.btn_contact).performClick();
		Activity contacts = AppHost.next();
		assertTrue(contacts instanceof ContactActivity);
		ListView list = (ListView) contacts.findViewById(R.id.list_view);
		AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static Activity openChat() {
		ListView list = contacts(launch(true));
		list.performItemClick(row(list, 0), 0, 0);
		return AppHost.next();
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a fresh row from current data each time.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void assertBubble(ListView list, int position, String message, int side) {
		View row = row(list, position);
		assertEquals(message, text(row, R.id.tv_message));
		// The mask keeps only the horizontal part of the row's gravity.
		assertEquals(side, ((LinearLayout) row).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	private static void info(Activity chat, String button) {
		chat.findViewById(R.id.btn_info).performClick();
		AppHost.waitFor(() -> find(chat.getWindow().getDecorView(), button)).performClick();
	}

	/**
	 * Depth-first; returns the first view whose text matches exactly, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static TextView alert(String title) {
		return AppHost.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing dialog with the wanted title counts, so an older dialog is not
			// mistaken for it.
			TextView tvTitle = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_title);
			return tvTitle != null && tvTitle.getText().toString().equals(title) ? (TextView) dialog.findViewById(R.id.tv_message) : null;
		});
	}

	private static void okAlert() {
		// Takes the latest dialog, which alert() has already waited for.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	private static void push(String action, String id, String name, String fbId, String message) {
		String packageName = AppHost.app().getPackageName();
		// The push-service receive action, addressed to the app's package with its package as
		// category.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(packageName).addCategory(packageName)
				.putExtra("action", action).putExtra("sid", id).putExtra("sname", name)
				.putExtra("pic", fbId + ".png").putExtra("dt", message);
		AppHost.app().sendBroadcast(intent);
	}

	private static ShadowNotificationManager notifications() {
		// The shadow lists the notifications that were posted.
		return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
