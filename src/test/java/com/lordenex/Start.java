/*
 * Runs the splash against the test server, then opens whatever screen the splash starts, prints
 * that screen's visible texts to standard output and writes a PNG of its decor view. It reuses
 * SplashActivityTest.launch and nextScreen, so the path follows the manifest's launcher and the
 * splash's own choice of the next screen. printTexts walks the view tree depth first and skips
 * hidden subtrees. The NATIVE graphics mode is what makes draw put real pixels into the bitmap.
 */
package com.lordenex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not one of the tests): the replacement server, then the
 * manifest's launcher activity; prints the texts of the screen that the splash opens and saves a
 * screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent next = SplashActivityTest.nextScreen(SplashActivityTest.launch().get());
		Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
		// The shadow only records the started intent, so the next screen has to be built and set
		// up here from that intent.
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Ecran ouvert : " + screen.getSimpleName() + " - " + activity.getTitle());
		printTexts(root);
		// createBitmap throws on a zero width or height, so this relies on setup having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; try-with-resources closes the file even
		// when compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Capture : target/start.png");
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped along with all their children, so only texts a user
		// could see are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
