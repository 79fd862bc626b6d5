package com.brasalin.apps.gtdorganizerfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Map;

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
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.brasalin.apps.gtdorganizerfree");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println("Title: " + activity.getTitle());
		System.out.println("Path: " + ((TextView) activity.findViewById(R.id.pathTV)).getText());
		Spinner contexts = (Spinner) activity.findViewById(R.id.contextSelection);
		for (int i = 0; i < contexts.getCount(); i++) {
			System.out.println("Context: " + contexts.getItemAtPosition(i)
					+ (i == contexts.getSelectedItemPosition() ? " (selected)" : ""));
		}
		ListView tasks = (ListView) activity.findViewById(R.id.tasksView);
		for (int i = 0; i < tasks.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) tasks.getItemAtPosition(i);
			System.out.println("Row: " + row.get("description") + " [" + row.get("type") + "] "
					+ row.get("remindDate"));
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
	}
}
