package com.alvilio.tsua.photo.frames;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host: resolves the launcher activity,
 * starts it, runs the main looper past the loading time and writes target/screenshot.png. Run it
 * with mvn -q test -Dtest=Start, adding -Dtap=Apps to open and show the screen behind that button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null, and a NullPointerException below, if the manifest declares no launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idles a second past the loading time, e.g. 2500 gives 3500 ms; a value that is not a
		// whole number throws.
		long loading = Long.parseLong(app.getString(R.string.loading_time_ms));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(loading + 1000));

		screenshot(activity, "target/screenshot.png");

		// -Dtap=Apps taps that view, then shows the screen it opens, given a few seconds to load.
		String tap = System.getProperty("tap");
		if (tap != null) {
			// An id name that does not exist gives 0, finds no view and throws.
			activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
			// Null if the tap started no activity.
			Intent next = shadowOf(activity).getNextStartedActivity();
			Activity opened = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			// Thirty rounds of 100 ms of real sleep and 100 ms of looper time, about 3 s of each,
			// for loads off the main thread.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			screenshot(opened, "target/screenshot-" + tap + ".png");
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View window = activity.getWindow().getDecorView();
		// The decor view must be laid out: a width or height of 0 makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// Relative to the working directory; the target folder must already exist.
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + activity.getClass().getSimpleName() + "; wrote " + file);
	}
}
