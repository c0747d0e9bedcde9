/*
 * Drives Editor1 under Robolectric in landscape, opened with the extras Home sends. Checks how a
 * photo is scaled, centred and turned, the frame and filter strips, one-finger drag and two-finger
 * zoom and turn, and saving and sharing. Also covers loading from the gallery and camera, and the
 * storage permission dialogs. Each test opens a fresh editor through open(), which grants storage
 * permissions first unless told not to. Results are read from views, Robolectric shadows and
 * WAMS's list of interstitials asked.
 */
package com.alvilio.tsua.photo.frames;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.wamslib.WAMS;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import host.MediaStoreProvider;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

import com.alvilio.tsua.photo.frames.gpuimage.GPUImageEmbossFilter;

import static com.alvilio.tsua.photo.frames.HomeTest.DENIED;
import static com.alvilio.tsua.photo.frames.HomeTest.GRANTED;
import static com.alvilio.tsua.photo.frames.HomeTest.STORAGE;
import static com.alvilio.tsua.photo.frames.HomeTest.idle;
import static com.alvilio.tsua.photo.frames.HomeTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editor1 in landscape, started as Home starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class EditorTest {
	/**
	 * Opaque colours for the two halves of each test photo, so a red pixel shows where the left
	 * half ended up.
	 */
	static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5;

	Application app;
	ActivityController<Editor1> controller;
	Editor1 editor;

	@Before
	public void setUp() {
		// Each test starts from a reset WAMS, so interstitialsAsked holds only its own requests.
		WAMS.reset();
		app = RuntimeEnvironment.getApplication();
		// Home is created before any editor opens, as in the app.
		Robolectric.buildActivity(Home.class).create();
		// The media store provider answers the "media" authority, so insertImage and content URIs
		// resolve.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// AsyncTasks run inline on the calling thread, so their results are in place when the
		// triggering call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A w x h JPEG, its left half red and its right half blue. */
	static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(BLUE);
		Paint red = new Paint();
		red.setColor(RED);
		new Canvas(b).drawRect(0, 0, w / 2, h, red);
		return b;
	}

	/**
	 * Stamps the given EXIF orientation into the saved JPEG, so the editor must read the tag to
	 * turn the image.
	 */
	static File photoFile(File file, int w, int h, int orientation) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			photo(w, h).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private Uri stored(int w, int h, String title) {
		// insertImage returns the new content URI as a string, and the title is stored with the
		// image.
		return Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), photo(w, h), title, ""));
	}

	/**
	 * The camera tests pass request code 0 and the gallery tests pass 1, each with the path of the
	 * image.
	 */
	private Editor1 open(String path, int requestCode, Uri imageUri, boolean permissions) {
		if (permissions) {
			shadowOf(app).grantPermissions(STORAGE);
		}
		Intent intent = new Intent(app, Editor1.class).putExtra("selectedImagePath", path)
				.putExtra("requestCode", requestCode).putExtra("imageUri", imageUri);
		controller = Robolectric.buildActivity(Editor1.class, intent).setup();
		editor = controller.get();
		return editor;
	}

	private Editor1 openCameraPhoto() throws Exception {
		// A plain 200 x 100 photo with normal orientation in the public Pictures folder.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
		return open(photoFile(file, 200, 100, ExifInterface.ORIENTATION_NORMAL).getAbsolutePath(), 0, null, true);
	}

	private View view(int id) {
		return editor.findViewById(id);
	}

	private Bitmap photoShown() {
		return ((BitmapDrawable) ((ImageView) view(R.id.image)).getDrawable()).getBitmap();
	}

	private static int background(View v) {
		// Button and frame colours are compared by the top-left pixel of their bitmap backgrounds.
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
	}

	private static boolean reddish(int c) {
		// Loose bounds, since JPEG compression and scaling shift the exact colour.
		return Color.red(c) > 150 && Color.blue(c) < 120;
	}

	/**
	 * Takes one x, y pair per finger and gives pointer ids 0, 1 and so on in that order. For a
	 * pointer-down, the action must carry the pointer index.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aGalleryPickLoadsFromItsUriEvenAfterACameraStart() {
		// The static code is set to the camera value first, to show that the intent's gallery code
		// and URI decide the load.
		Editor1.requestCode = 0;
		Uri picked = stored(200, 100, "pic");
		open(picked.getPath(), 1, picked, true);
		// The 200 x 100 photo fills the 385-wide area at a scale of about 1.93, so it shows at 385
		// x 193.
		assertEquals(385, photoShown().getWidth());
		assertEquals(193, photoShown().getHeight());
	}

	@Test
	public void thePhotoIsScaledToTheAreaCentredAndTurnedByItsExifOrientation() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// orientation, shown width and height, and where the red left half ends up
		int[][] cases = { { 6, 160, 320, 80, 40 }, { 3, 385, 193, 300, 96 }, { 8, 160, 320, 80, 280 } };
		for (int[] c : cases) {
			open(photoFile(new File(dir, "IMG_" + c[0] + ".jpg"), 200, 100, c[0]).getAbsolutePath(), 0, null, true);
			Bitmap shown = photoShown();
			assertEquals(c[1], shown.getWidth());
			assertEquals(c[2], shown.getHeight());
			assertTrue("orientation " + c[0], reddish(shown.getPixel(c[3], c[4])));
			float[] m = new float[9];
			((ImageView) view(R.id.image)).getImageMatrix().getValues(m);
			// For orientation 6 the photo is centred with x offset (470 * 0.82 - 160) / 2 = 112.7
			// and y offset (320 - 320) / 2 = 0.
			assertEquals((470 * 0.82f - c[1]) / 2, m[Matrix.MTRANS_X], 0.5f);
			assertEquals((320 - c[2]) / 2f, m[Matrix.MTRANS_Y], 0.5f);
		}
	}

	@Test
	public void framesStripTogglesAndATappedThumbnailSetsItsFrame() throws Exception {
		openCameraPhoto();
		View strip = view(R.id.scrollTraka), filtersStrip = view(R.id.scrollTrakaFilters), okvir = view(R.id.Okvir);
		// Opening the filter strip first shows that opening the frames strip hides it.
		view(R.id.Filters).performClick();
		okvir.performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(View.INVISIBLE, filtersStrip.getVisibility());
		// The button's background takes one colour while its strip is open and another once it is
		// closed.
		assertEquals(0xFFE65100, background(okvir));
		okvir.performClick();
		assertEquals(View.INVISIBLE, strip.getVisibility());
		assertEquals(0xFF37474F, background(okvir));

		okvir.performClick();
		// Thumbnails are squares as wide as the strip is high, so a tap at 1.5 heights lands on
		// position 1.
		int size = strip.getHeight();
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, size * 1.5f, size / 2f));
		strip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, size * 1.5f, size / 2f));
		Bitmap frame = ((BitmapDrawable) view(R.id.Frame).getBackground()).getBitmap();
		// The chosen frame is 385 x 270, with a solid pixel at (2, 2) and a transparent centre at
		// (192, 135).
		assertEquals(385, frame.getWidth());
		assertEquals(270, frame.getHeight());
		assertEquals(0xFF1565C0, frame.getPixel(2, 2));
		assertEquals(0, Color.alpha(frame.getPixel(192, 135)));

		// A touch on the photo closes the open strip and resets the button colour.
		view(R.id.image).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals(View.INVISIBLE, strip.getVisibility());
		assertEquals(0xFF37474F, background(okvir));
	}

	@Test
	public void filtersStripTogglesAndThumbnailZeroShowsTheUnfilteredPhoto() throws Exception {
		openCameraPhoto();
		Bitmap unfiltered = photoShown();
		View filters = view(R.id.Filters), strip = view(R.id.scrollTrakaFilters);
		filters.performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(0xFFE65100, background(filters));
		((ImageView) view(R.id.image)).setImageBitmap(photo(10, 10));
		editor.onItemClick(null, null, 0, 0);
		// idle(0) runs what has been posted to the main looper.
		idle(0);
		assertSame(unfiltered, photoShown());
		filters.performClick();
		assertEquals(View.INVISIBLE, strip.getVisibility());

		// Each filter thumbnail's entry; GPUImage itself needs OpenGL ES 2, which the host lacks.
		java.util.List<GPUImageFilter> list = FilterList.fillFiltersGroup();
		// The resource count must match the list, one filter per thumbnail.
		assertEquals(Integer.parseInt(app.getString(R.string.numberOfFilters)), list.size());
		assertEquals(GPUImageFilter.class, list.get(0).getClass());
		assertTrue(list.get(1) instanceof GPUImageGrayscaleFilter);
		assertTrue(list.get(2) instanceof GPUImageSepiaToneFilter);
		assertTrue(list.get(3) instanceof GPUImageEmbossFilter);
	}

	@Test
	public void oneFingerDragsTwoFingersZoomAndRotate() throws Exception {
		openCameraPhoto();
		ImageView image = (ImageView) view(R.id.image);
		Matrix expected = new Matrix(image.getImageMatrix());
		// One finger moving from (100, 100) to (130, 120) adds a translation of (30, 20) to the
		// starting matrix.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 120));
		expected.postTranslate(30, 20);
		assertEquals(expected, image.getImageMatrix());
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 120));

		// Index 1 goes in the action's pointer-index bits so the second finger's down is read as
		// that finger.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(pointerDown, 100, 100, 200, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		// Fingers 100 px apart at pointer-down and 200 px apart now give a scale of 2 about their
		// midpoint (150, 100).
		expected.postScale(2, 2, 150, 100);
		float[] want = new float[9], got = new float[9];
		expected.getValues(want);
		image.getImageMatrix().getValues(got);
		assertArrayEquals(want, got, 0.001f);

		// Turning the fingers from horizontal to vertical turns the photo by 90 degrees.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 150));
		image.getImageMatrix().getValues(got);
		double angle = Math.toDegrees(Math.atan2(got[Matrix.MSKEW_Y], got[Matrix.MSCALE_X]));
		assertEquals(90, angle - Math.toDegrees(Math.atan2(want[Matrix.MSKEW_Y], want[Matrix.MSCALE_X])), 0.01);
		// The fingers are again 100 px apart, as at pointer-down, so the zoom from the gesture
		// start is 1 and the scale is half the zoomed one.
		assertEquals(1, Math.hypot(got[Matrix.MSCALE_X], got[Matrix.MSKEW_Y]) / Math.hypot(want[Matrix.MSCALE_X], want[Matrix.MSKEW_Y]) * 2, 0.001);

		// A second finger within 10 px neither zooms nor turns.
		Matrix before = new Matrix(image.getImageMatrix());
		// The first gesture ends before the next one starts.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		image.dispatchTouchEvent(touch(pointerDown, 100, 100, 105, 100));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 105, 100));
		assertEquals(before, image.getImageMatrix());
	}

	@Test
	public void saveWritesTheFramedPictureAsAJpegIntoTheAlbum() throws Exception {
		openCameraPhoto();
		// Opening the frames strip and choosing position 0 puts a frame on before saving.
		view(R.id.Okvir).performClick();
		editor.onItemClick(null, null, 0, 0);
		view(R.id.Save).performClick();
		// Saving closes the strip and asks for the SaveOrShare interstitial once.
		assertEquals(View.INVISIBLE, view(R.id.scrollTraka).getVisibility());
		assertEquals(Arrays.asList(app.getString(R.string.SaveOrShare)), WAMS.getInstance().interstitialsAsked);
		File album = Global.mAlbumStorageDirFactory.getAlbumStorageDir(app.getString(R.string.app_name));
		File[] saved = album.listFiles();
		assertEquals(1, saved.length);
		// Exactly one file lands in the album, named PhotoFrame_ followed by digits.
		assertTrue(saved[0].getName().matches("PhotoFrame_\\d+\\.jpg"));
		try (InputStream in = new FileInputStream(saved[0])) {
			// The bytes 0xFF 0xD8 open every JPEG file.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
		View picture = view(R.id.Picture);
		// The saved picture has the pixel size of the Picture view, with a reddish pixel at (3,
		// 3).
		assertEquals(picture.getWidth(), jpeg.getWidth());
		assertEquals(picture.getHeight(), jpeg.getHeight());
		assertTrue(Color.red(jpeg.getPixel(3, 3)) > 150);
		// The file is handed to the media scanner, and a toast confirms the save.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheStoredPictureAndTheInterstitialFollowsOnce() throws Exception {
		openCameraPhoto();
		view(R.id.Share).performClick();
		// Share opens a chooser titled with the header string, wrapped around an ACTION_SEND
		// intent.
		Intent chooser = nextStarted(editor);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.header), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI must be readable through the content resolver and hold the full-width
		// picture.
		Bitmap shared = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
		assertEquals(view(R.id.Picture).getWidth(), shared.getWidth());

		// Two pause and resume cycles after sharing still leave a single interstitial request.
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(Arrays.asList(app.getString(R.string.SaveOrShare)), WAMS.getInstance().interstitialsAsked);
	}

	@Test
	public void galleryAndCameraInTheEditorLoadTheirPhoto() throws Exception {
		openCameraPhoto();
		view(R.id.Gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 300 x 300 photo meets the 320 px height before the 385 px width, so it shows at 320 x
		// 320.
		shadowOf(editor).receiveResult(pick.intent, Editor1.RESULT_OK, new Intent().setData(stored(300, 300, "square")));
		assertEquals(320, photoShown().getWidth());
		assertEquals(320, photoShown().getHeight());

		// An image stored with the title "http" gets the read-failed toast, as in Home.
		shadowOf(editor).receiveResult(pick.intent, Editor1.RESULT_OK, new Intent().setData(stored(300, 300, "http")));
		assertEquals(app.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());

		// Camera needs mounted storage and the camera feature.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		view(R.id.Camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File album = Global.mAlbumStorageDirFactory.getAlbumStorageDir(app.getString(R.string.app_name));
		// The capture target lies directly in the app's album folder.
		assertEquals(album, new File(output.getPath()).getParentFile());
		// The test writes the photo the camera app would have left before returning the result.
		photoFile(new File(output.getPath()), 100, 100, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(editor).receiveResult(capture.intent, Editor1.RESULT_OK, null);
		assertEquals(320, photoShown().getWidth());
	}

	@Test
	public void withoutPermissionsTheEditorAsksAndLoadsOnceGranted() throws Exception {
		File file = photoFile(new File(app.getCacheDir(), "p.jpg"), 200, 100, ExifInterface.ORIENTATION_NORMAL);
		// Permissions are not granted here, so the editor must ask for them.
		open(file.getAbsolutePath(), 0, null, false);
		ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
		assertArrayEquals(STORAGE, asked.requestedPermissions);
		// Nothing is loaded while permission is missing.
		assertNull(((ImageView) view(R.id.image)).getDrawable());

		// With no rationale left, a new request would be denied at once: only the settings dialog.
		editor.onRequestPermissionsResult(0, STORAGE, DENIED);
		// The request object is unchanged, so no second request was made.
		assertSame(asked, shadowOf(editor).getLastRequestedPermission());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// The dialog's negative button opens the app's details page in settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(editor).getAction());

		editor.onRequestPermissionsResult(0, STORAGE, GRANTED);
		// A later grant loads the photo as in the first test, 385 wide.
		assertEquals(385, photoShown().getWidth());
	}

	@Test
	public void aDenialWithARationaleExplainsAgainAndCancelClosesTheEditor() throws Exception {
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// The path need not exist, since no photo loads in this test.
		open("/none.jpg", 0, null, false);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		// With a rationale due, the editor explains first, and the positive button asks again.
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertArrayEquals(STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
		editor.onRequestPermissionsResult(0, STORAGE, DENIED);
		// A second denial brings up a new dialog, distinct from the first rationale.
		assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// Cancelling that dialog closes the editor.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void backWithNoInterstitialFinishes() throws Exception {
		openCameraPhoto();
		// Back asks for the EditorExit interstitial and, with none shown, finishes.
		editor.onBackPressed();
		assertEquals(Arrays.asList(app.getString(R.string.EditorExit)), WAMS.getInstance().interstitialsAsked);
		assertTrue(editor.isFinishing());
	}
}
