/*
 * Runs the app from its launcher start under Robolectric with native graphics and takes the first
 * activity it reaches. It prints that activity's class name and every visible, non-empty text in
 * its view tree, then draws the window's decor view into a bitmap and writes it to a PNG under
 * target.
 */
package com.normevia.veggielove;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android would, follows it to its first screen, prints that screen and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * JUnit builds a new test object for each test method, so each test gets its own AppHost rule
	 * instance.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void start() throws Exception {
		AppHost.launch();
		Activity screen = AppHost.next();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);

		// The bitmap takes the decor view's laid-out size, and the native graphics mode makes draw
		// paint real pixels into it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the tree depth-first, so texts print in layout order. isShown also checks every
	 * ancestor, so text inside a hidden group is left out even though the walk still descends into
	 * that group.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
