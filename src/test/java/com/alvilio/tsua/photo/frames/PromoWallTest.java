/*
 * Exercises the PromoWall activity, opened by tapping Apps on Home, while the JVM's http.proxyHost
 * and http.proxyPort send all of the app's HTTP requests to a loopback CrossPromoServer that
 * serves a folder's files by path. Each test calls serve before openFromHome, and tearDown then
 * stops that server and clears the proxy. The helpers item and icon read back a bound list row and
 * one pixel of its icon. WAMS.getInstance().interstitialsAsked records which interstitials each
 * exit asked for.
 */
package com.alvilio.tsua.photo.frames;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilio.tsua.photo.frames.promotion.PromoWall;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wamslib.WAMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import host.CrossPromoServer;

import static com.alvilio.tsua.photo.frames.HomeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PromoWall, opened from Home, against the cross-promotion server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoWallTest {
	Application app;
	/**
	 * Set by serve; tearDown stops it unconditionally, so every test must call serve first.
	 */
	CrossPromoServer server;
	/**
	 * Reassigned by each openFromHome; item reads rows from the latest one.
	 */
	PromoWall wall;

	@Before
	public void setUp() {
		// Drops the WAMS singleton so interstitialsAsked starts empty; the back-button test
		// expects exactly two entries.
		WAMS.reset();
		// ImageLoader is a process-wide singleton, so it is destroyed here to make isInited false
		// again when this test's app starts.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		app = RuntimeEnvironment.getApplication();
		// Runs each AsyncTask's work at once on the thread that executes it, so tasks finish
		// inside the test's own calls.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
		// Clearing the proxy keeps later tests from sending HTTP to a port that is now closed.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(File root) throws Exception {
		// Port 0 takes a free port. Through the proxy, a request's URL path such as
		// /content/apps/... maps to a file under root.
		server = new CrossPromoServer(root, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	private PromoWall openFromHome() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.Apps).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds
		// PromoWall from that intent itself.
		Intent intent = shadowOf(home).getNextStartedActivity();
		wall = Robolectric.buildActivity(PromoWall.class, intent).setup().get();
		idle(0);
		return wall;
	}

	private View item(int position) {
		RecyclerView list = (RecyclerView) wall.findViewById(R.id.promo_recycler);
		// Gives null, and so throws here, for a position that has not been laid out.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static int icon(View item) {
		// Pixel (1,1) tells the icons apart by colour; the cast fails unless the ImageView holds a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) item.findViewById(R.id.latestAppIcon)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void listsTheOtherAppsWithTheirIcons() throws Exception {
		serve(new File("stubs/crosspromo"));
		openFromHome();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.promo_recycler).getVisibility());
		assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
		RecyclerView list = (RecyclerView) wall.findViewById(R.id.promo_recycler);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("Collage Maker", ((TextView) item(0).findViewById(R.id.latestAppTitle)).getText().toString());
		assertEquals("Sticker Camera", ((TextView) item(1).findViewById(R.id.latestAppTitle)).getText().toString());
		// Icons load asynchronously: this polls up to 100 times, 50 ms apart (about 5 s), until
		// row 0 shows its colour. The assertions run even on timeout.
		for (int i = 0; i < 100 && icon(item(0)) != 0xFF00897B; i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertEquals(0xFF00897B, icon(item(0)));
		assertEquals(0xFFBDBDBD, icon(item(1)));
	}

	@Test
	public void anUnreachableServerOrAnEmptyListShowsTheEmptyText() throws Exception {
		serve(Files.createTempDirectory("promo").toFile());
		// Stopping the server right after pointing the proxy at it leaves the port closed, which
		// gives the unreachable case.
		server.stop();
		openFromHome();
		assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());

		File root = Files.createTempDirectory("promo").toFile();
		// Builds the same content/apps/<directory>/<xml> path that the server maps from the
		// request onto root.
		File xml = new File(root, "content/apps/" + app.getString(R.string.cross_promotion_directory) + "/" + app.getString(R.string.cross_promotion_xml));
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), "<apps></apps>".getBytes());
		serve(root);
		openFromHome();
		assertEquals(View.GONE, wall.findViewById(R.id.promo_recycler).getVisibility());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.emptyListText).getVisibility());
	}

	@Test
	public void aTapOpensTheAppsLinkOrToastsWhenNothingCanOpenIt() throws Exception {
		serve(new File("stubs/crosspromo"));
		openFromHome();
		item(0).performClick();
		Intent view = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.example.collage.maker", view.getDataString());

		// With this on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent, so the tap on row 1 reaches the toast.
		shadowOf(app).checkActivities(true);
		item(1).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while starting Google Play Store"));
	}

	@Test
	public void backButtonAndBackFinishWithNoInterstitial() throws Exception {
		serve(new File("stubs/crosspromo"));
		openFromHome().findViewById(R.id.promo_back_button).performClick();
		assertTrue(wall.isFinishing());
		// openFromHome replaces wall, so the next assertion checks the second activity.
		openFromHome().onBackPressed();
		assertTrue(wall.isFinishing());
		String exit = app.getString(R.string.EditorExit);
		// WAMS.showInterstitial returns false, so no ad is shown. Each of the two exits asked once
		// with the EditorExit action id.
		assertEquals(Arrays.asList(exit, exit), WAMS.getInstance().interstitialsAsked);
	}
}
