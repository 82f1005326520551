package com.normevia.veggielove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.normevia.veggielove.activity.HomeActivity;
import com.normevia.veggielove.base.GlobalValue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	@Rule
	public final AppHost host = new AppHost();

	private static final String PICS = "http://node01.media-host.example/api/pics/";
	private Activity wizard;

	@Before
	public void setUp() {
		AppHost.launch();
		AppHost.next().findViewById(R.id.layout_facebook).performClick();
		wizard = AppHost.next();
	}

	private void click(int id) {
		wizard.findViewById(id).performClick();
		AppHost.current();
	}

	private static MotionEvent touch(long t, int action, int x, int y) {
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** Drags the wheel up by that many items and lets go. */
	private static void turn(int id, int items) {
		ViewGroup wheel = (ViewGroup) AppHost.current().findViewById(id);
		int h = wheel.getChildAt(0).getHeight(), x = wheel.getWidth() / 2, y = wheel.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x, y));
		for (int i = 1; i <= 10; i++)
			wheel.dispatchTouchEvent(touch(t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * items * h / 10));
		wheel.dispatchTouchEvent(touch(t + 500, MotionEvent.ACTION_MOVE, x, y - items * h));
		wheel.dispatchTouchEvent(touch(t + 510, MotionEvent.ACTION_UP, x, y - items * h));
	}

	private View grid(int slot) {
		return ((ViewGroup) wizard.findViewById(R.id.drag_drop_grop)).getChildAt(slot);
	}

	private View photoButton(int slot) {
		return ((ViewGroup) ((ViewGroup) grid(slot)).getChildAt(0)).getChildAt(1);
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The camera button, "Choose from Gallery", and the gallery's answer: a 60 x 30 PNG. */
	private void pickPhoto(int slot) throws Exception {
		photoButton(slot).performClick();
		AppHost.current();
		withText(wizard.getWindow().getDecorView(), "Choose from Gallery").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, shadowOf(wizard).getNextStartedActivity().getAction());
		assertEquals(1990, pick.requestCode & 0xffff);
		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		AppHost.waitFor(() -> shadowOf(photoButton(slot).getBackground()).getCreatedFromResId() == R.drawable.icon_delete);
	}

	private static JSONObject profile() {
		return AppHost.call(new String[] {GlobalValue.deviceID, GlobalValue.sessionToken}, "getProfile", "ent_id", "0");
	}

	/** Forward to the about page and Back to the first keeps every choice. */
	@Test
	public void wizardSendsKindByNameHeightByIndexGenderAndSeekingPlusOneThenHome() throws Exception {
		turn(R.id.wheel_view_kind, 1);
		turn(R.id.wheel_view_height, 2);
		click(R.id.btn_continue);
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.tv_back).getVisibility());
		turn(R.id.wheel_view_gender, 1);
		turn(R.id.wheel_view_seeking_for, 2);
		click(R.id.btn_continue);
		pickPhoto(0);
		click(R.id.btn_continue);
		for (int page = 3; page > 0; page--)
			click(R.id.tv_back);
		assertEquals(View.INVISIBLE, wizard.findViewById(R.id.tv_back).getVisibility());
		for (int page = 0; page < 3; page++)
			click(R.id.btn_continue);
		((EditText) wizard.findViewById(R.id.et_about)).setText("Green and keen");
		wizard.findViewById(R.id.btn_continue).performClick();
		assertTrue(AppHost.next() instanceof HomeActivity);
		JSONObject me = profile();
		assertEquals("Vegan", me.getString("kind"));
		assertEquals(2, me.getInt("height"));
		assertEquals(2, me.getInt("gender"));
		assertEquals(3, me.getInt("seeker"));
		assertEquals("Green and keen", me.getString("about"));
		assertEquals(PICS + "1_1.png", me.getJSONArray("images").getString(0));
	}

	/** Before any photo the six slots and their Add buttons have a size; three photos; the third is long-pressed 5 px into it and dragged onto the first slot, keeping that point under the finger, and stays there at the next layout; the one in the second slot is deleted. */
	@Test
	public void photosAreUploadedShownReorderedByDragAndDeleted() throws Exception {
		click(R.id.btn_continue);
		click(R.id.btn_continue);
		for (int slot = 0; slot < 6; slot++) {
			View shown = ((ViewGroup) grid(slot)).getChildAt(0);
			assertTrue("slot " + slot, shown.getWidth() > 0 && shown.getHeight() > 0 && photoButton(slot).getWidth() > 0 && photoButton(slot).getHeight() > 0);
		}
		for (int slot = 0; slot < 3; slot++)
			pickPhoto(slot);
		ViewGroup grid = (ViewGroup) wizard.findViewById(R.id.drag_drop_grop);
		View third = grid(2), first = grid(0);
		int left = first.getLeft(), top = first.getTop();
		int[] at = new int[2];
		third.getLocationOnScreen(at);
		MotionEvent down = touch(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		down.offsetLocation(third.getLeft() - at[0], third.getTop() - at[1]);
		grid.dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		int x = left + first.getWidth() / 2, y = top + first.getHeight() / 2;
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(y).build());
		assertEquals((x - 5) + "," + (y - 5), third.getLeft() + "," + third.getTop());
		grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left + "," + top, third.getLeft() + "," + third.getTop());
		photoButton(1).performClick();
		AppHost.waitFor(() -> grid(0) != first && grid(0) != third);
		assertEquals(R.drawable.icon_delete, shadowOf(photoButton(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.icon_camera, shadowOf(photoButton(2).getBackground()).getCreatedFromResId());
		click(R.id.btn_continue);
		wizard.findViewById(R.id.btn_continue).performClick();
		assertTrue(AppHost.next() instanceof HomeActivity);
		JSONArray images = profile().getJSONArray("images");
		assertEquals(2, images.length());
		assertEquals(PICS + "1_3.png", images.getString(0));
		assertEquals(PICS + "1_1.png", images.getString(1));
		assertEquals(600, ImageIO.read(new URL(PICS + "1_3.png")).getWidth());
		assertEquals(300, ImageIO.read(new URL(PICS + "1_2.png")).getWidth());
	}

	/** After a rotation, Continue reads the pages shown. */
	@Test
	public void completingWithoutAPhotoShowsTheServersRefusal() {
		wizard = AppHost.recreate();
		for (int page = 0; page < 4; page++)
			click(R.id.btn_continue);
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast());
		assertEquals("Missing field: ent_image_urls", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
