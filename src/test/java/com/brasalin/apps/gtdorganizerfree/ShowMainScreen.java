/*
 * Launches the app under Robolectric and prints the title, the path text, every context with the
 * selected one marked, and each list row. It then draws the window into a PNG file.
 */
package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on this machine: Robolectric stands for the phone. Starts the manifest's
 * launcher activity as Android does, prints what the main screen shows and saves a screenshot to
 * target/main-screen.png. Run it with: mvn test -Dtest=ShowMainScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

	@Test
	public void show() throws Exception {
		Activity activity = App.start();

		System.out.println("Title: " + activity.getTitle());
		System.out.println("Path: " + App.text(activity, R.id.pathTV));
		Spinner contexts = App.contexts(activity);
		// The selected position is compared on each pass, so exactly one context line carries the
		// "(selected)" mark.
		for (int i = 0; i < contexts.getCount(); i++) {
			System.out.println("Context: " + contexts.getItemAtPosition(i)
					+ (i == contexts.getSelectedItemPosition() ? " (selected)" : ""));
		}
		for (String row : App.rows(activity)) {
			System.out.println("Row: " + row);
		}

		// NATIVE graphics mode makes this draw real pixels. The bitmap takes the decor view's
		// laid-out width and height.
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory. FileOutputStream throws if target does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}
}
