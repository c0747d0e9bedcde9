/*
 * Drives Home under Robolectric from its launcher intent. Checks the loading overlay and its
 * timers, and the start, exit, banner and native ads reported through WAMS. Also covers the
 * Gallery and Camera buttons and the extras they hand to Editor1, the storage permission dialogs,
 * and the pausable CountDownTimer on its own. The permission arrays, idle and nextStarted are
 * shared with EditorTest through static imports.
 */
package com.alvilio.tsua.photo.frames;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilio.tsua.photo.frames.promotion.PromoWall;
import com.facebook.ads.NativeAd;
import com.wamslib.WAMS;
import com.wamslib.manager.ProviderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import host.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
	static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Each result entry pairs with the STORAGE entry at the same index.
	 */
	static final int[] GRANTED = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
	static final int[] DENIED = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };

	Application app;
	Home home;
	ActivityController<Home> controller;
	/**
	 * Loading length in milliseconds, read from resources so the timing checks follow it.
	 */
	long loading;

	@Before
	public void setUp() {
		WAMS.reset();
		app = RuntimeEnvironment.getApplication();
		loading = Long.parseLong(app.getString(R.string.loading_time_ms));
	}

	private Home start(boolean permissions) {
		if (permissions) {
			// Without the grant, taps on Gallery or Camera first ask for permission.
			shadowOf(app).grantPermissions(STORAGE);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Home.class, launch).setup();
		home = controller.get();
		return home;
	}

	static void idle(long millis) {
		// Posted work and delayed messages run only when the test advances the main looper's clock
		// here; idle(0) runs what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View view(int id) {
		return home.findViewById(id);
	}

	/** The activity that this one started last, if any, forgetting the earlier ones. */
	static Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Clearing keeps an earlier start from being taken for a later one, so a null result means
		// nothing new started.
		shadowOf(activity).clearNextStartedActivities();
		return next;
	}

	private ShadowActivity.IntentForResult nextForResult() {
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).clearNextStartedActivities();
		return next;
	}

	@Test
	public void startShowsLoadingOverlayThenFadesItAndShowsTheButtons() {
		start(true);
		View overlay = view(R.id.loading_holder);
		// The overlay is up right after start, and the buttons are already visible under it.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		for (int id : new int[] { R.id.Gallery, R.id.Camera, R.id.Apps }) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
		}
		// The overlay still shows 100 ms before the loading time. 700 ms later it has faded to
		// alpha 0 and is gone.
		idle(loading - 100);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		idle(700);
		assertEquals(View.GONE, view(R.id.avi).getVisibility());
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(0f, overlay.getAlpha(), 0f);

		// Once the main timer has finished, a pause and resume revive nothing.
		controller.pause().resume();
		idle(loading);
		assertEquals(View.GONE, overlay.getVisibility());
		// No interstitial is asked when no start ad arrived.
		assertTrue(WAMS.getInstance().interstitialsAsked.isEmpty());
	}

	@Test
	public void resumeBeforeLoadingEndsSwitchesToTheOneSecondTimer() {
		start(true);
		// Pausing and resuming during loading moves to a one-second timer, after which the overlay
		// is gone.
		controller.pause().resume();
		idle(1000);
		assertEquals(View.GONE, view(R.id.loading_holder).getVisibility());
		assertTrue(WAMS.getInstance().interstitialsAsked.isEmpty());

		// A start ad that arrives while Home is in the background waits for the one-second timer.
		start(true);
		controller.pause();
		// A start ad loaded while Home is paused asks for nothing yet.
		home.onAppStartLoaded(1, new ProviderManager());
		assertTrue(WAMS.getInstance().interstitialsAsked.isEmpty());
		controller.resume();
		idle(1000);
		// After resume and the one-second wait, the start interstitial is asked.
		assertEquals(Arrays.asList(WAMS.AT_START), WAMS.getInstance().interstitialsAsked);
	}

	@Test
	public void countDownTimerPausesResumesAndStaysDoneOnceFinishedOrCancelled() {
		final int[] finished = new int[1];
		// Runs 3000 ms with ticks every 1000 ms.
		CountDownTimer timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				finished[0]++;
			}
		}.start();
		idle(1000);
		// At 1000 ms, 2000 ms remain. The 5000 ms pause does not count, so after resume the timer
		// is still running at 1900 ms and finished by 2100 ms.
		timer.pause();
		idle(5000);
		assertEquals(0, finished[0]);
		timer.resume();
		idle(1900);
		assertEquals(0, finished[0]);
		idle(200);
		assertEquals(1, finished[0]);
		// Once finished the timer is no longer running, so pause and resume do nothing.
		timer.pause();
		timer.resume();
		idle(5000);
		assertEquals(1, finished[0]);

		timer.start();
		timer.pause();
		// Cancel clears the running flag, so the resume after it does nothing and the restarted
		// timer never finishes.
		timer.cancel();
		timer.resume();
		idle(5000);
		assertEquals(1, finished[0]);
	}

	@Test
	public void galleryPicksAnImageAndHandsItsPathToTheEditor() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		start(true);
		view(R.id.Gallery).performClick();
		ShadowActivity.IntentForResult pick = nextForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick intent asks for any image type with request code 1.
		assertEquals("image/*", pick.intent.getType());
		assertEquals(1, pick.requestCode);

		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), photo, "pic", ""));
		shadowOf(home).receiveResult(pick.intent, Home.RESULT_OK, new Intent().setData(picked));
		Intent editor = nextStarted(home);
		assertEquals(Editor1.class.getName(), editor.getComponent().getClassName());
		String path = editor.getStringExtra("selectedImagePath");
		// The editor gets a path to a real file, the gallery code and the picked URI.
		assertTrue(new File(path).isFile());
		assertEquals(1, editor.getIntExtra("requestCode", -1));
		assertEquals(picked, editor.getParcelableExtra("imageUri"));

		// A URI that no provider answers falls back to its own path.
		Uri unknown = Uri.parse("content://nowhere/images/7");
		shadowOf(home).receiveResult(pick.intent, Home.RESULT_OK, new Intent().setData(unknown));
		// The fallback path is the URI's own path part.
		assertEquals("/images/7", nextStarted(home).getStringExtra("selectedImagePath"));

		Uri remote = Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), photo, "http", ""));
		shadowOf(home).receiveResult(pick.intent, Home.RESULT_OK, new Intent().setData(remote));
		// An image stored with the title "http" opens no editor and shows the read-failed toast.
		assertNull(nextStarted(home));
		assertEquals(app.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());

		shadowOf(home).receiveResult(pick.intent, Home.RESULT_CANCELED, null);
		// A cancelled pick opens nothing.
		assertNull(nextStarted(home));
	}

	@Test
	public void cameraCapturesIntoPicturesAndOpensTheEditor() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start(true);
		view(R.id.Camera).performClick();
		ShadowActivity.IntentForResult capture = nextForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(0, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes through a content URI with the app's provider authority, into
		// Pictures. The file is named IMG_ followed by an 8-digit and a 6-digit stamp.
		assertEquals("content", output.getScheme());
		assertEquals(app.getString(R.string.app_id_string), output.getAuthority());
		assertTrue(output.getPath(), output.getPath().matches(".*/Pictures/IMG_\\d{8}_\\d{6}\\.jpg"));

		// The system may recreate Home while the camera app is in front.
		controller.recreate();
		home = controller.get();
		// After recreation, the result still leads to the captured file, so its path survives the
		// new instance.
		home.onActivityResult(0, Home.RESULT_OK, null);
		assertEquals(app.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
		Intent editor = nextStarted(home);
		String path = editor.getStringExtra("selectedImagePath");
		assertTrue(path.endsWith(output.getLastPathSegment()));
		assertEquals(0, editor.getIntExtra("requestCode", -1));
		// A media scanner broadcast names the new file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(path)), scan.getData());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		// With the camera feature gone, Camera starts nothing and shows the noCamera toast.
		view(R.id.Camera).performClick();
		assertNull(nextStarted(home));
		assertEquals(app.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storageButtonsAskForPermissionsAndRunTheTappedActionOnceGranted() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start(false);
		view(R.id.Camera).performClick();
		// Tapping without permission asks for both storage permissions, and the grant then runs
		// the tapped action.
		assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
		home.onRequestPermissionsResult(0, STORAGE, GRANTED);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(home).getAction());

		start(false);
		view(R.id.Gallery).performClick();
		home.onRequestPermissionsResult(0, STORAGE, GRANTED);
		assertEquals(Intent.ACTION_PICK, nextStarted(home).getAction());
	}

	@Test
	public void aFinalDenialOffersTheAppSettingsPage() {
		start(false);
		view(R.id.Gallery).performClick();
		// A denial with no rationale shows the dialog whose negative button opens the app's
		// details page.
		home.onRequestPermissionsResult(0, STORAGE, DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		Intent settings = nextStarted(home);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The data URI is "package:" followed by the package name.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void appsOpensPromoWall() {
		start(true);
		view(R.id.Apps).performClick();
		assertEquals(PromoWall.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void bannerAndNativeAdFillTheirHolders() {
		start(true);
		View banner = new View(home);
		banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		WAMS.getInstance().setBanner(banner);
		// The banner view from WAMS becomes the first child of BannerHolder.
		home.onWAMSBannerReady("Banner");
		assertSame(banner, ((ViewGroup) view(R.id.BannerHolder)).getChildAt(0));

		ViewGroup holder = (ViewGroup) view(R.id.main_native_ad_holder);
		// The native holder stays hidden until a native ad arrives.
		assertEquals(View.GONE, holder.getVisibility());
		NativeAd ad = new NativeAd("A title that runs well past thirty characters", "A call to action that is too long", "");
		WAMS.getInstance().setNativeAd(ad);
		home.onWAMSNativeReady("Native");
		assertEquals(View.VISIBLE, holder.getVisibility());
		TextView title = (TextView) holder.findViewById(R.id.main_native_title);
		// The title is cut to 27 characters plus "..." for 30 in all. The call to action is cut to
		// 22 characters plus "..." for 25.
		assertEquals("A title that runs well past...", title.getText().toString());
		assertEquals("A call to action that ...", ((TextView) holder.findViewById(R.id.main_native_cta_text)).getText().toString());
		// Only the icon and the call-to-action holder take clicks, not the title.
		assertEquals(Arrays.asList(holder.findViewById(R.id.main_native_icon), holder.findViewById(R.id.main_native_cta_holder)), ad.clickableViews);
		assertFalse(ad.clickableViews.contains(title));
		idle(0);
		View card = holder.findViewById(R.id.main_native_click);
		View cta = holder.findViewById(R.id.main_native_cta_holder);
		// After layout, the call to action has a height and stays inside the card's bottom padding
		// at 360 x 640 dp.
		assertTrue(cta.getHeight() > 0);
		assertTrue(cta.getBottom() <= card.getHeight() - card.getPaddingBottom());

		WAMS.getInstance().setNativeAd(null);
		home.onWAMSNativeReady("Native");
		// A null native ad hides the holder again.
		assertEquals(View.GONE, holder.getVisibility());
	}

	@Test
	public void startAdShowsAtOnceWhileLoadingAndItsCloseHidesTheOverlay() {
		start(true);
		home.onAppStartLoaded(1, new ProviderManager());
		// A start ad that arrives during loading is asked at once.
		assertEquals(Arrays.asList(WAMS.AT_START), WAMS.getInstance().interstitialsAsked);
		idle(loading + 1000);
		// The overlay outlasts the loading time while that ad is up. Closing the Start
		// interstitial hides it without finishing Home, and closing the Exit one finishes Home.
		assertEquals(View.VISIBLE, view(R.id.loading_holder).getVisibility());
		home.onInterstitialClose(app.getString(R.string.Start));
		assertEquals(View.GONE, view(R.id.loading_holder).getVisibility());
		assertFalse(home.isFinishing());
		home.onInterstitialClose(app.getString(R.string.Exit));
		assertTrue(home.isFinishing());
	}

	@Test
	public void backWithNoInterstitialFinishes() {
		start(true);
		// Back asks for the Exit interstitial and, with none shown, finishes.
		home.onBackPressed();
		assertEquals(Arrays.asList(app.getString(R.string.Exit)), WAMS.getInstance().interstitialsAsked);
		assertTrue(home.isFinishing());
	}
}
