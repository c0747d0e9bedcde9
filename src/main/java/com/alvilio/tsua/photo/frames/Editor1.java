/*
 * Hosts a landscape photo-frame editor that loads one photo and lets the user move it under a
 * frame overlay. The photo comes from a gallery URI or a camera file named by the launching
 * intent, and is scaled to fit a viewer 0.82 of the screen wide and the full screen high. The user
 * can drag, pinch-zoom and rotate it under a frame chosen from a strip of drawables, while a
 * second strip runs GPUImage filters on a background task, always starting from the unfiltered
 * _Photo. Save and Share render the Picture layout, photo and frame together, into one bitmap that
 * is written as a JPEG file or inserted into the MediaStore. The shared matrix carries the photo's
 * transform between the load methods and the touch handler, and the static requestCode picks the
 * image source at start and marks a finished share for onResume.
 */
package com.alvilio.tsua.photo.frames;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, touch and strip item listener, so each handler tells its sources apart by
 * view id or by which strip is visible.
 */
public class Editor1 extends WAMSActivity implements OnClickListener,
		OnTouchListener, OnItemClickListener {
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) { // --------------------------------------------------------------------------------
		// Builds the UI, reads the launch extras, then loads the image once storage access is in
		// place.
		super.onCreate(savedInstanceState);
		// The singleColumnDesign string picks one of two layouts; both must define every id looked
		// up below, or findViewById returns null and the listener calls throw
		// NullPointerException.
		if (getString(R.string.singleColumnDesign).equalsIgnoreCase("YES"))
			setContentView(R.layout.editor_second);
		else
			setContentView(R.layout.editor);
		albumName = getString(R.string.app_name);
		rootView = (RelativeLayout) findViewById(R.id.rootView);

		context = this.getBaseContext();
		sharedPreferences = this.getSharedPreferences(this.getPackageName(),
				Context.MODE_PRIVATE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		Scrheight = displaymetrics.heightPixels;
		Scrwidth = displaymetrics.widthPixels;

		// Landscape is requested, and the two sizes are swapped when height exceeds width, so
		// Scrwidth holds the longer side whatever the display reports at this moment; a reported
		// 1080 by 1920 becomes 1920 wide and 1080 high, which the fitting math relies on.
		if (Scrheight > Scrwidth) {
			int t = Scrwidth;
			Scrwidth = Scrheight;
			Scrheight = t;
		}

		// slajd animacija
		ulaz = AnimationUtils.loadAnimation(this, R.anim.ulaz);
		// ulaz is played when a strip is shown and izlaz when it is hidden, in onClick and
		// onTouch.
		izlaz = AnimationUtils.loadAnimation(this, R.anim.izlaz);
		ulaz.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		intent = getIntent(); // dohvaca extras iz prethodnog intenta
		selectedImagePath = intent.getStringExtra("selectedImagePath");
		
		Log.v("ROTATION_TEST", "selectedImagePath = " + selectedImagePath);
		// A missing extra defaults to 1, so the image is then read as a gallery URI from the
		// imageUri extra.
		requestCode = intent.getIntExtra("requestCode", 1);

		Picture = (RelativeLayout) findViewById(R.id.Picture);
		viewFrame = (ImageView) findViewById(R.id.Frame);
		view = (ImageView) findViewById(R.id.image);
		view.setOnTouchListener(this);

		Button Save = (Button) findViewById(R.id.Save);
		Save.setOnClickListener(this);
		Save.setClickable(true);

		Button gallery = (Button) findViewById(R.id.Gallery);
		gallery.setOnClickListener(this);

		Button camera = (Button) findViewById(R.id.Camera);
		camera.setOnClickListener(this);

		Button share = (Button) findViewById(R.id.Share);
		share.setOnClickListener(this);
		share.setOnClickListener(this);
		
		filters = (Button) findViewById(R.id.Filters);
		filters.setOnClickListener(this);

		frames = (Button) findViewById(R.id.Okvir);
		frames.setOnClickListener(this);

		traka_scroll = (HorizontalListView) findViewById(R.id.scrollTraka);
		// Both strips use ListAdapter, with the last argument 0 for frames and 1 for filters; the
		// item counts are parsed from string resources with Integer.valueOf, so a non-numeric
		// value throws NumberFormatException here.
		traka_scroll.setAdapter(new ListAdapter(this, Integer
				.valueOf(getString(R.string.numberOfFrames)), 0));
		traka_scroll.setOnItemClickListener(this);

		filtersScroll = (HorizontalListView) findViewById(R.id.scrollTrakaFilters);
		filtersScroll.setAdapter(new ListAdapter(this, Integer
				.valueOf(getString(R.string.numberOfFilters)), 1));
		filtersScroll.setOnItemClickListener(this);

		// FilteringImage indexes this list by strip position, so its order must match the filter
		// strip's items; position 0 never reads it.
		filtersList = FilterList.fillFiltersGroup();

		BannerLayout = (RelativeLayout) findViewById(R.id.bannerR);
		BannerLayout.setVisibility(View.VISIBLE);

		// From API 23 both storage permissions are checked at run time and the image is loaded
		// only once they are granted, possibly later from onRequestPermissionsResult; older
		// versions grant them at install, so the image loads at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat
							.checkSelfPermission(this,
									Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions();
			} else {
				getTheImage();
			}
		} else {
			getTheImage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The value 3 is set by the share paths, so returning from a share shows the SaveOrShare
		// interstitial once and resets the code to 0; any other resume shows nothing.
		if (requestCode == 3) {
			WAMS.getInstance().showInterstitial(
					this,
					this.getString(R.string.SaveOrShare),
					this);
			requestCode = 0;
		}
	}

	/**
	 * Requests and results both use code 0, and the list order, read then write, is the order of
	 * the result arrays checked in onRequestPermissionsResult.
	 */
	private static String[] PERMISSION_LIST = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static int PERMISSION_REQUEST = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST) {
			// If either permission is denied, the request is made again while the system still shows
			// a rationale. When it no longer shows one for either permission, a new request would be
			// denied at once, so a dialog that points to the app settings page is shown instead.
			if (grantResults.length == 2
					&& (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {

				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						permissions[0])
						&& !ActivityCompat.shouldShowRequestPermissionRationale(
								this, permissions[1])) {
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(getString(R.string.permission_have_to));
					adb.setNegativeButton("Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Open the app's system settings page
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// The package: URI points the details screen at this app's own
									// entry.
									intent.setData(Uri.parse("package:"
											+ getPackageName()));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);

								}
							});
					adb.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// User clicked OK button
									dialog.cancel();
								}
							});
					AlertDialog dialogA = adb.create();
					dialogA.show();

				} else {
					requestPermissions();
				}

			} else if (grantResults.length == 2
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				// Reached only when both results are granted, because any denial takes the branch
				// above; an empty result array, as from an interrupted request, matches neither
				// branch and loads nothing.
				Log.v("PERMISSION_TEST", "wams instantiate 1");
				getTheImage();

			}
		}
	}

	private void requestPermissions() {

		// With no rationale due for either permission the system dialog is shown directly;
		// otherwise an explaining dialog comes first. That dialog cannot be cancelled, so the user
		// must retry with Ok or leave the editor with Cancel.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {

			ActivityCompat.requestPermissions(this, PERMISSION_LIST,
					PERMISSION_REQUEST);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getString(R.string.permission_have_to));
			adb.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							ActivityCompat.requestPermissions(Editor1.this,
									PERMISSION_LIST, PERMISSION_REQUEST);
						}
					});
			adb.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Editor1.this.finish();
						}
					});
			AlertDialog dialogA = adb.create();
			dialogA.setCancelable(false);
			dialogA.show();

		}
	}

	private void getTheImage() {
		// Code 1 reads a gallery image through the imageUri extra and code 0 reads the camera file
		// named by the selectedImagePath extra; any other code loads nothing. A path containing
		// http shows the gallery failure toast instead of loading.
		if (requestCode == 1) {
			if (!checkIfImageIsURL(selectedImagePath)) {

				uriPhoto = intent.getParcelableExtra("imageUri");
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				displaymetrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				Scrheight = displaymetrics.heightPixels;
				Scrwidth = displaymetrics.widthPixels;
				readImage(uriPhoto);
				// Resetting before the translation discards any earlier drag or zoom, so the new
				// photo starts centred by the offsets its readImage call left, not shifted by an
				// old gesture.
				matrix.set(resetMatrix);
				matrix.postTranslate(centarW, centarH);
				view.setImageMatrix(matrix);
			} else {
				Toast.makeText(this,
						getString(R.string.read_from_gallery_failed),
						Toast.LENGTH_LONG).show();
			}

		}
		else if (requestCode == 0) {
			_SelectedImagePath = intent
					.getStringExtra("selectedImagePath");

			readImage();
			matrix.set(resetMatrix);
			matrix.postTranslate(centarWcamera, centarHcamera);
			view.setImageMatrix(matrix);
		}

	}

	private boolean appIsUsable;

	@Override
	public void onInterstitialClose(String screenPosisiton) {
		// Only the interstitial shown from onBackPressed closes the editor; the SaveOrShare one
		// leaves it open.
		if (screenPosisiton.equalsIgnoreCase(getString(R.string.EditorExit))) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// When showInterstitial reports that nothing was shown, the activity finishes at once;
		// otherwise finishing waits for onInterstitialClose with the EditorExit position.
		boolean show = WAMS.getInstance().showInterstitial(
				this,
				this.getString(R.string.EditorExit),
				this);
		if (!show) {
			finish();
		}
	}

	@Override
	public void onWAMSBannerReady(String Position) {
		// Each ready banner replaces whatever BannerLayout held, and a null banner leaves the
		// current content in place.
		View banner = WAMS.getInstance().addBanner(this,
				getString(R.string.Banner));
		if (banner != null) {
			BannerLayout.removeAllViews();
			BannerLayout.addView(banner);
		}
	}

	private boolean checkIfImageIsURL(String path) {
		// Any path containing http anywhere counts as a URL; a null path throws
		// NullPointerException from contains.
		if (path.contains("http")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decodes a drawable resource in two passes: the bounds pass fills outWidth and outHeight
	 * without allocating pixels, the sample size is derived from them, and the second pass decodes
	 * at that reduced size.
	 */
	public Bitmap decodeSampledBitmapFromRes(int resId, int reqWidth,
			int reqHeight, float rotationAngle) { // decodeResource from
													// drawable folder

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, rotationAngle);
		int scale = calculateInSampleSize(options, reqWidth, reqHeight,
				rotationAngle);
		// When the resource exceeds the target, a sample size that is not a power of two is raised
		// to the next one, because BitmapFactory rounds other values down; 3 becomes 2^ceil(log2
		// 3) = 4, so the downward rounding cannot leave the decode larger than requested.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			if (!isPowerOfTwo(scale)) {
				options.inSampleSize = (int) Math.pow(2, Math.ceil(Math
						.log(scale) / Math.log(2)));
			}
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeResource(getResources(), resId, options);

		RectF targetRect = new RectF(viewFrame.getLeft(),
				viewFrame.getTop(), viewFrame.getRight(),
				viewFrame.getBottom());
		Bitmap mutableBitmap = b.copy(Bitmap.Config.RGB_565, true);
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawBitmap(b, null, targetRect, null);
		return b;
	}

	/**
	 * Scales a content or file URI down for the screen. A bounds-only decode measures the image,
	 * calculateInSampleSize picks a divisor against Scrwidth by Scrheight, and a second decode
	 * reads the pixels. Any exception, from opening the stream or from decoding, is logged and
	 * gives null.
	 */
	private Bitmap returnScaledResource(Uri imageUri, float rotationAngle) {
		Bitmap b = null;
		try {

			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			// Each pass opens its own stream because the bounds decode consumes the first one.
			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			}
			bmpFactoryOptions.inSampleSize = calculateInSampleSize(
					bmpFactoryOptions, Scrwidth, Scrheight, rotationAngle);
			Log.v("Original", "Visina " + String.valueOf(bmpFactoryOptions.outHeight) + "Sirina "
					+ String.valueOf(bmpFactoryOptions.outWidth));
			// Example on a 1920 by 1080 screen: a 4000 by 3000 photo gives ratios ceil(3000/1080)
			// = 3 and ceil(4000/1920) = 3, and 3 is raised to 4 here, so the decode yields 1000 by
			// 750.
			if (bmpFactoryOptions.outHeight >= Scrheight || bmpFactoryOptions.outWidth >= Scrwidth) {
				if (!isPowerOfTwo(bmpFactoryOptions.inSampleSize)) {
					bmpFactoryOptions.inSampleSize = (int) Math.pow(
							2,
							Math.ceil(Math.log(bmpFactoryOptions.inSampleSize)
									/ Math.log(2)));
				}
			}

			bmpFactoryOptions.inJustDecodeBounds = false;
			try (InputStream in = getContentResolver().openInputStream(imageUri)) {
				b = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			}

			Log.v("Prvo ucitavanje bitmape", "Visina " + String.valueOf(b.getHeight()) + "Sirina "
					+ String.valueOf(b.getWidth()));
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
			b = null;
		}

		return b;
	}

	/**
	 * Loads a gallery photo, turns it upright by its EXIF angle and scales it with calculateFactor
	 * to fit the viewer. It then shows the result, keeps it as _Photo for filtering, and leaves in
	 * centarW and centarH the offset that centres it. The angle is looked up from
	 * selectedImagePath, so that path must name the same file as the URI.
	 */
	void readImage(Uri imageUri) {
		Bitmap bmp = returnScaledResource(imageUri, 0);
		int _Rotation = checkRotationAngle(selectedImagePath);
		matrix.set(resetMatrix);
		float h = bmp.getHeight();
		float w = bmp.getWidth();
		float W = (float) (Scrwidth * 0.82);
		float H = Scrheight;
		// These first offsets only serve as the rotation pivot; they are recomputed below from the
		// final size.
		centarW = W / 2 - Math.abs((W - w) / 2);
		centarH = H / 2 - Math.abs((H - h) / 2);

		Log.v("Ekran: ", "Visina " + String.valueOf(Scrheight) + "Sirina " + String.valueOf(Scrwidth));

		if (_Rotation != 0) {
			matrix.postRotate(_Rotation, centarW, centarH);
		}
		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		float scaleFactor = 1;
		int _Case = 0;
		// The tests run in order and each match overwrites _Case, so the last true test decides;
		// when none holds, _Case stays 0 and calculateFactor uses its general fit.
		if (newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}

		if (newbmp.getWidth() > (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 2;
		}

		if (newbmp.getWidth() <= (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 3;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() > Scrheight) {
			_Case = 4;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() <= Scrheight) {
			_Case = 5;
		}
		scaleFactor = calculateFactor(_Case, newbmp);

		Log.v("Pre skaliranja bitmape",
				"Visina " + String.valueOf(newbmp.getHeight()) + "Sirina " + String.valueOf(newbmp.getWidth()));
		// matrix is used as a scratch transform for both bitmap copies and reset at the end, so it
		// is handed back as identity for the caller to translate.
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(),
				newbmp.getHeight(), matrix, true);
		view.setImageBitmap(newbmp1);

		_Photo = newbmp1;
		h = newbmp1.getHeight();
		w = newbmp1.getWidth();
		// Example on a 1920 by 1080 screen: a 1440 by 1080 result gives W = 1574.4, centarW =
		// 787.2 - 720 = 67.2 and centarH = 540 - 540 = 0.
		centarW = W / 2 - w / 2;
		centarH = H / 2 - h / 2;

		matrix.reset();
	}

	// readImage
	public void readImage() {

		// Loads the camera file named by _SelectedImagePath the way the URI overload loads a
		// gallery image. Here the EXIF angle is known before decoding and is passed to
		// returnScaledResource, so the sample size fits the rotated shape. The offsets go to
		// centarWcamera and centarHcamera; the locals named centarW and centarH shadow the fields
		// and leave the gallery offsets untouched.
		int rotation = 0;

		try {
			ExifInterface exif = new ExifInterface(_SelectedImagePath);
			String orientstring = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing tag counts as normal, and tags other than the three rotations leave the
			// angle at 0; an unreadable file only prints the exception and keeps 0.
			int orientation = orientstring != null ? Integer
					.parseInt(orientstring) : ExifInterface.ORIENTATION_NORMAL;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotation = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotation = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotation = 270;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file URI is also accepted by openInputStream, so both sources go through
		// returnScaledResource.
		Uri imageUri = Uri.fromFile(new File(_SelectedImagePath));

		Log.v("Ekran: ", "Visina " + String.valueOf(Scrheight) + "Sirina " + String.valueOf(Scrwidth));
		Bitmap bmp = returnScaledResource(imageUri, rotation);

		float h;
		float w;
		float W;
		float H;
		float centarW;
		float centarH;
		int _Case = 0;

		matrix.set(resetMatrix);
		W = (float) (Scrwidth * 0.82);
		H = Scrheight;

		h = bmp.getHeight();
		w = bmp.getWidth();

		centarW = W / 2 - Math.abs((W - w) / 2);
		centarH = H / 2 - Math.abs((H - h) / 2);
		if (rotation != 0) {
			matrix.postRotate(rotation, centarW, centarH);
		}
		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		if (newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}

		if (newbmp.getWidth() > (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 2;
		}

		if (newbmp.getWidth() <= (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 3;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() > Scrheight) {
			_Case = 4;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() <= Scrheight) {
			_Case = 5;
		}
		float scaleFactor = calculateFactor(_Case, newbmp);
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(),
				newbmp.getHeight(), matrix, true);
		view.setImageBitmap(newbmp1);
		_Photo = newbmp1;
		w = newbmp1.getWidth();
		h = newbmp1.getHeight();
		centarWcamera = W / 2 - w / 2;
		centarHcamera = H / 2 - h / 2;
		matrix.reset();
	}

	/**
	 * Loads a frame drawable by resource id, scales it with the same case logic as the photo, and
	 * sets it as the background of viewFrame. Resources get no EXIF step, so the first copy uses
	 * an identity matrix, and the centre offsets here are locals that do not move the photo.
	 */
	void readImage(int Id) {
		Bitmap bmp = decodeSampledBitmapFromRes(Id, Scrwidth, Scrheight, 0);

		Matrix m = new Matrix();
		float h;
		float w;
		float W;
		float H;
		float centarW;
		float centarH;
		h = bmp.getHeight();
		w = bmp.getWidth();
		W = (float) (Scrwidth * 0.82);
		H = Scrheight;

		centarW = W / 2 - Math.abs((W - w) / 2);
		centarH = H / 2 - Math.abs((H - h) / 2);

		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, true);
		float scaleFactor = 1;
		int _Case = 0;
		if (newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}

		if (newbmp.getWidth() > (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 2;
		}

		if (newbmp.getWidth() <= (Scrwidth * 0.82)
				&& newbmp.getHeight() == Scrheight) {
			_Case = 3;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() > Scrheight) {
			_Case = 4;
		}

		if (newbmp.getWidth() == (Scrwidth * 0.82)
				&& newbmp.getHeight() <= Scrheight) {
			_Case = 5;
		}

		scaleFactor = calculateFactor(_Case, newbmp);

		m.reset();
		m.postScale(scaleFactor, scaleFactor);
		Bitmap newbmp1 = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(),
				newbmp.getHeight(), m, true);
		viewFrame.setBackgroundDrawable(new BitmapDrawable(newbmp1));
		h = newbmp1.getHeight();
		w = newbmp1.getWidth();
		centarW = W / 2 - w / 2;
		centarH = H / 2 - h / 2;
		m.reset();
	}

	/**
	 * Returns one uniform scale for a bitmap against a viewer 0.82 of Scrwidth wide and Scrheight
	 * high. Example for the default case on a 1920 by 1080 screen: a 1000 by 750 bitmap fits both
	 * limits, so the factor is min(1574.4/1000, 1080/750) = min(1.5744, 1.44) = 1.44, giving 1440
	 * by 1080.
	 */
	private float calculateFactor(int _caseNumber, Bitmap newbmp) {
		float _scaleFactor;
		switch (_caseNumber) {
		case 1:
			// Sirina == Visina
			_scaleFactor = (float) Scrheight / newbmp.getHeight();

			break;
		case 2:
			// Sirina > 0.82W && Visina = H
			_scaleFactor = (float) (Scrwidth * 0.82 / newbmp.getWidth());

			break;
		case 3:
			// Sirina <= 0.82W && Visina = H
			_scaleFactor = 1;

			break;
		case 4:
			// Sirina = 0.82W && Visina > H
			_scaleFactor = (float) Scrheight / newbmp.getHeight();

			break;
		case 5:
			// Sirina = 0.82W && Visina <= H
			_scaleFactor = 1;

			break;

		default:
			// When a limit is exceeded only one ratio is used, the width test taking precedence
			// over the height test; the minimum of both ratios applies only when the bitmap fits
			// both limits, which enlarges it until one edge reaches its limit.
			if (newbmp.getWidth() > Scrwidth * 0.82) {
				// case for width > viewer Max Width
				_scaleFactor = (float) (Scrwidth * 0.82 / newbmp
						.getWidth());
			} else if (newbmp.getHeight() > Scrheight) {
				// case for height > viewer Max Height; width <= viewer Max
				// Width
				_scaleFactor = (float) Scrheight / newbmp.getHeight();

			} else {
				// case for height <= viewer Max Height; width <= viewer Max Width
				_scaleFactor = Math.min((float) (Scrwidth * 0.82)
						/ newbmp.getWidth(), (float) Scrheight
						/ newbmp.getHeight());
			}

			break;
		}
		return _scaleFactor;
	}

	/**
	 * Maps the file's EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, a tag that is
	 * not one of those rotations, or an IOException gives 0, while a non-numeric tag throws
	 * NumberFormatException out of the method.
	 */
	protected int checkRotationAngle(String path) {
		int rotationAngle = 0;
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			String orientString = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			orientation = orientString != null ? Integer.parseInt(orientString)
					: ExifInterface.ORIENTATION_NORMAL;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return rotationAngle;
	}

	/**
	 * Decodes a file on external storage with the same two-pass sampling as the resource variant
	 * and no rotation. It returns null when the file cannot be decoded, which is how
	 * onActivityResult decides whether the camera shot is readable.
	 */
	public Bitmap decodeSampledBitmapFromResource(File file, int reqWidth,
			int reqHeight) { // Decodes from sdcard

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight, 0);
		int scale = calculateInSampleSize(options, reqWidth, reqHeight, 0);
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			if (!isPowerOfTwo(scale)) {
				options.inSampleSize = (int) Math.pow(2, Math.ceil(Math
						.log(scale) / Math.log(2)));
			}
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		if (b != null) {

			RectF targetRect = new RectF(viewFrame.getLeft(),
					viewFrame.getTop(), viewFrame.getRight(),
					viewFrame.getBottom());
			Bitmap mutableBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(mutableBitmap);
			canvas.drawBitmap(b, null, targetRect, null);
		}

		return b;
	}

	/**
	 * Halves x while it is even and above 1, then checks whether 1 is left: 8 goes 4, 2, 1 and
	 * gives true, 12 goes 6, 3 and gives false. Zero and negative values skip the loop and give
	 * false.
	 */
	public boolean isPowerOfTwo(int x) {
		while (((x % 2) == 0) && x > 1) /* While x is even and > 1 */
			x /= 2;
		return (x == 1);
	}

	/**
	 * Returns the larger of the rounded-up height and width ratios, or 1 when the image already
	 * fits. For a wide image turned by 90 or 270 degrees the raw width is compared with reqHeight
	 * and the raw height with reqWidth, because those edges swap after rotation: 4000 by 3000 at
	 * 90 degrees against 1920 by 1080 gives max(ceil(4000/1080), ceil(3000/1920)) = max(4, 2) = 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, float rotationAngle) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (height < width
					&& (rotationAngle == 90 || rotationAngle == 270)) {// wide image rotated by 90 or 270
				final int heightRatio = (int) Math.ceil((float) width
						/ (float) reqHeight);
				final int widthRatio = (int) Math.ceil((float) height
						/ (float) reqWidth);
				inSampleSize = heightRatio > widthRatio ? heightRatio
						: widthRatio;
			} else if (height > width) {// tall image
				final int heightRatio = (int) Math.ceil((float) height
						/ (float) reqHeight);
				final int widthRatio = (int) Math.ceil((float) width
						/ (float) reqWidth);
				inSampleSize = heightRatio > widthRatio ? heightRatio
						: widthRatio;
			} else {// wide or square image, not rotated by 90 or 270
				final int heightRatio = (int) Math.ceil((float) height
						/ (float) reqHeight);
				final int widthRatio = (int) Math.ceil((float) width
						/ (float) reqWidth);
				inSampleSize = heightRatio > widthRatio ? heightRatio
						: widthRatio;
			}

		}
		return inSampleSize;
	}

	/**
	 * Both branches show Global.bmp, so the argument does not change the result.
	 */
	private void setPic(int requestCode) {
		if (requestCode == 0) {
			view.setImageBitmap(Global.bmp);
		} else {
			view.setImageBitmap(Global.bmp);
		}
	}

	// **********Activity Result
	// *****************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled: request 0 is the camera capture and request 1 the
		// gallery pick, while the share chooser's 105 falls to default. The requestCode parameter
		// shadows the static field, which this method leaves unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK: {
			switch (requestCode) {
			case 0: {

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.messageSaved),
						Toast.LENGTH_LONG).show();

				handleBigCameraPhoto();
				File imgFile = new File(_SelectedImagePath);
				int orientation = 0;
				try {
					ExifInterface exif = new ExifInterface(selectedImagePath);
					String orientString = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					orientation = orientString != null ? Integer
							.parseInt(orientString)
							: ExifInterface.ORIENTATION_NORMAL;
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The sampled decode here only tests that the captured file is readable and its
				// bitmap is not kept; readImage then decodes the file again from
				// _SelectedImagePath, set by the Camera click before launch.
				if (decodeSampledBitmapFromResource(imgFile, Scrwidth,
						Scrheight) != null) {
					readImage();
					matrix.set(resetMatrix);
					matrix.postTranslate(centarWcamera, centarHcamera);
					view.setImageMatrix(matrix);
				} else {
					Toast.makeText(this,
							getString(R.string.read_from_gallery_failed),
							Toast.LENGTH_LONG).show();
				}

			}
				break;

			case 1: {
				// The picked content URI is resolved to a file path through the MediaStore DATA
				// column, because the EXIF rotation lookup needs a path. Any exception during the
				// load shows the gallery failure message.
				chosenImageUri = data.getData();

				try {
					// getPath throws when the DATA column is missing or the cursor is empty, and a
					// null path throws in checkIfImageIsURL; the catch below turns each case into
					// the failure toast.
					selectedImagePath = getPath(chosenImageUri);

					if (!checkIfImageIsURL(selectedImagePath)) {

						int orientation = 0;
						try {
							ExifInterface exif = new ExifInterface(
									selectedImagePath);
							String orientString = exif
									.getAttribute(ExifInterface.TAG_ORIENTATION);
							orientation = orientString != null ? Integer
									.parseInt(orientString)
									: ExifInterface.ORIENTATION_NORMAL;
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The picked URI, not the resolved path, is decoded, while the EXIF angle
						// comes from the selectedImagePath set just above.
						readImage(chosenImageUri);

						matrix.set(resetMatrix);
						matrix.postTranslate(centarW, centarH);
						view.setImageMatrix(matrix);
					} else {
						Toast.makeText(
								this,
								getString(R.string.read_from_gallery_failed),
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.read_from_gallery_failed),
							Toast.LENGTH_LONG).show();
				}
				break;

			}

			default:
				break;

			}

		}

		}

	}

	/**
	 * Static, so one value is shared by every Editor1 instance: 1 or 0 from the launching intent
	 * selects the gallery or camera source, and 3 marks a share for onResume.
	 */
	static int requestCode = 0;
	private RelativeLayout BannerLayout;

	/**
	 * Path of the camera file, set by the Camera click before capture or from the intent in
	 * getTheImage, and read by the no-argument readImage.
	 */
	String _SelectedImagePath;
	Intent intent;
	Uri uriPhoto;
	String selectedImagePath;
	String selectedImagePathTw = null;
	ImageView viewFrame; // the views
	ImageView view;

	RelativeLayout rootView;

	RelativeLayout Picture;

	private static final String TAG = "Touch";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	public static String albumName;
	public static Uri chosenImageUri;
	Button filters, frames; //the buttons
	/**
	 * Track which strip is open; opening one through its button hides the other, and a touch on
	 * the photo closes the frame strip.
	 */
	boolean frame_on = false;
	boolean filter_on = false;
	HorizontalListView traka_scroll, filtersScroll; 
	SharedPreferences sharedPreferences;
	/**
	 * Number of the last chosen frame, one more than its strip position, matching the big_frame_
	 * resource name.
	 */
	int IdSelectedMinFrame = 0;
	Context context;
	Animation ulaz, izlaz;

	// Vrijednosti i varijable

	DisplayMetrics displaymetrics;
	int Scrheight, Scrwidth;

	/**
	 * The scaled, upright photo before any filter; every filter run starts from it, so a new
	 * filter replaces the previous one rather than stacking on it.
	 */
	private Bitmap _Photo;

	/**
	 * Angle in degrees between the two fingers when the second went down; the zoom branch rotates
	 * by the change from it.
	 */
	float d = 0f;
	/**
	 * Set when a pinch starts; while it is null, a pinch scales without rotating.
	 */
	float[] lastEvent = null;
	public ProgressDialog pDialog;
	float newRot = 0f;
	/**
	 * Live transform of the photo view, written by the load paths and by every touch event.
	 * savedMatrix is its copy at gesture start, so each move is applied to that snapshot instead
	 * of piling up event by event.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * An identity matrix this class never changes, used to clear matrix before a new load.
	 */
	Matrix resetMatrix = new Matrix();

	Point start = new Point();
	PointF mid = new PointF(); // Midpoint
	/**
	 * Finger spacing at the start of a pinch; the zoom scale is the current spacing divided by it.
	 */
	float oldDist = 1f;

	int mode = 0;
	int modeScroll = 0;
	static final int NONE = 0; // The touch modes
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int FRAME = 3;
	static final int SCROLL = 4;
	/**
	 * Offsets that centre the gallery photo (centarW, centarH) and the camera photo
	 * (centarWcamera, centarHcamera) in the viewer; matrix is translated by them after each load.
	 */
	private float centarH;
	private float centarW;
	private float centarHcamera;
	private float centarWcamera;

	@Override
	public void onAppStartLoaded(int appStartUIPosition,
			ProviderManager publicSupportManager) {
	}

	@Override
	public void onAppStartReady(boolean appIsReady) {

	}

	@Override
	public void onAppStartAllFailed() {

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The visible strip decides what a tap means: with the frame strip shown, position p loads
		// drawable big_frame_(p+1), so the first item is big_frame_1; otherwise FilteringImage
		// runs with p as the filter index.
		if (traka_scroll.getVisibility() == View.VISIBLE) {
			readImage(getResources().getIdentifier(
					"big_frame_" + (position + 1), "drawable", getPackageName()));
			IdSelectedMinFrame = position + 1;
		} else {
			new FilteringImage(this).execute(position);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) { // --------------------------------------------------------------------------------

		switch (v.getId()) {

		// Filters and Okvir are toggles: a first press opens the strip with ulaz and hides the
		// other strip if it is visible, and a second press hides it with izlaz.
		case R.id.Filters: 
			if (filter_on == false) {
				filters.setBackgroundResource(R.drawable.button_filters_click);
				filter_on = true;
				frame_on = false;
				filtersScroll.startAnimation(ulaz);
				filtersScroll.setVisibility(View.VISIBLE);
				if (traka_scroll.getVisibility() == View.VISIBLE) {
					traka_scroll.startAnimation(izlaz);
					traka_scroll.setVisibility(View.INVISIBLE);
					frames.setBackgroundResource(R.drawable.button_frame_select);
				}
				break;
			}

			else {
				filters.setBackgroundResource(R.drawable.button_filters);
				filter_on = false;
				filtersScroll.startAnimation(izlaz);
				filtersScroll.setVisibility(View.INVISIBLE);
				break;
			}

		// ////////================CAMERA==========================-----------
		case R.id.Camera:

			// The capture target is a new empty file in the album folder; its path goes into
			// _SelectedImagePath before launch so that request 0 in onActivityResult can read it.
			// If the file cannot be created, the camera is not started.
			if (Home.hasCamera(this)) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					File f = createImageFile();
					_SelectedImagePath = f.getAbsolutePath();
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(f));
					startActivityForResult(cameraIntent, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
			}

			break;

		// ////////////========================GALLERY==================/////////////////////
		case R.id.Gallery:
			d = 0;
			if (frame_on == true)
				traka_scroll.startAnimation(izlaz);
			traka_scroll.setVisibility(View.INVISIBLE);
			frames.setBackgroundResource(R.drawable.button_frame_select);
			frame_on = false;
			filter_on = false;

			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			System.gc();
			// Request 1 brings the picked image URI back to onActivityResult.
			startActivityForResult(photoPickerIntent, 1);
			break;

		// ///**************************************SAVE***************************/////////////
		case R.id.Save:
			traka_scroll.setVisibility(View.INVISIBLE);
			frames.setBackgroundResource(R.drawable.button_frame_select);
			filtersScroll.setVisibility(View.INVISIBLE);
			filters.setBackgroundResource(R.drawable.button_filters);
			frame_on = false;
			filter_on = false;
			
			// ADD FULLSCREEN
			WAMS.getInstance().showInterstitial(
					this,
					this.getString(R.string.SaveOrShare),
					this);

			// SavePic runs right after the interstitial call, without waiting for it to close.
			SavePic();

			break;

		// ************Share

		case R.id.Share:
			traka_scroll.setVisibility(View.INVISIBLE);
			filtersScroll.setVisibility(View.INVISIBLE);
			frames.setBackgroundResource(R.drawable.button_frame_select);
			filters.setBackgroundResource(R.drawable.button_filters);
			frame_on = false;
			filter_on = false;

			Intent targetedShare = new Intent(
					Intent.ACTION_SEND);
			// Setting 3 before launching makes onResume show the SaveOrShare interstitial on
			// return; the shared image is a fresh MediaStore entry made from the current Picture
			// rendering.
			requestCode = 3;
			targetedShare.setType("image/*");
			targetedShare.putExtra(Intent.EXTRA_STREAM, getImageUri(this,
					getViewBitmap(Picture)));
			startActivityForResult(
					Intent.createChooser(targetedShare, getString(R.string.header)),
					105);

			break;

		// ***************************FRAMES*******************************///////////////////
		case R.id.Okvir:
			if (frame_on == false) {
				frames.setBackgroundResource(R.drawable.button_frame_select_click);
				frame_on = true;
				filter_on = false;
				traka_scroll.startAnimation(ulaz);
				traka_scroll.setVisibility(View.VISIBLE);
				if (filtersScroll.getVisibility() == View.VISIBLE) {
					filtersScroll.startAnimation(izlaz);
					filtersScroll.setVisibility(View.INVISIBLE);
					filters.setBackgroundResource(R.drawable.button_filters);
				}
				break;
			}

			else {
				frames.setBackgroundResource(R.drawable.button_frame_select);
				frame_on = false;
				traka_scroll.startAnimation(izlaz);
				traka_scroll.setVisibility(View.INVISIBLE);
				break;
			}

		}
	}

	/**
	 * Builds one ACTION_SEND intent for each installed activity whose lower-cased package or class
	 * name contains namePackage, attaching Global._FbText and the file at path. The first match
	 * becomes the chooser's main intent and the rest are offered through EXTRA_INITIAL_INTENTS.
	 */
	@SuppressWarnings("unused")
	private void share(String namePackage, String path) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(
						Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
				if (info.activityInfo.packageName.toLowerCase().contains(
						namePackage)
						|| info.activityInfo.name.toLowerCase().contains(
								namePackage)) {
					targetedShare.putExtra(
							Intent.EXTRA_TEXT,
							Global._FbText);
					targetedShare.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(path)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			requestCode = 3;
			startActivity(chooserIntent);
		}

	}

	/**
	 * True when any activity accepting an image/jpeg ACTION_SEND has twi in its lower-cased
	 * package or class name.
	 */
	@SuppressWarnings("unused")
	boolean IsTwitterInstalled() {
		boolean twitterInstalled = false;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		for (ResolveInfo info : resInfo) {
			Intent targetedShare = new Intent(
					Intent.ACTION_SEND);
			targetedShare.setType("image/jpeg");
			if (info.activityInfo.packageName.toLowerCase().contains("twi")
					|| info.activityInfo.name.toLowerCase().contains("twi")) {
				targetedShare.putExtra(Intent.EXTRA_TEXT,
						"Checkout my new photo! :) ");
				targetedShare.setPackage(info.activityInfo.packageName);
				targetedShareIntents.add(targetedShare);
				twitterInstalled = true;
			}
		}
		return twitterInstalled;
	}

	/**
	 * Inserts the bitmap into the MediaStore image table with empty title and description, and
	 * returns the location string it gives back, parsed as a Uri.
	 */
	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "", "");
		return Uri.parse(path);
	}

	// ------------------------------------------------------------------------------------

	@Override
	public boolean onTouch(View v, MotionEvent event) { // --------------------------------------------------------------------------------
		// Handles a one-finger drag and a two-finger zoom with rotation on the photo. Each gesture
		// starts from savedMatrix and every event ends by applying matrix to the view. Returning
		// true after ACTION_DOWN keeps the view receiving the rest of the gesture.
		ImageView view = (ImageView) v;
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // FIRST FINGER DOWN
			Log.v("ON_TOUCH_TEST", "ACTION DOWN");
			// A touch on the photo first closes the frame strip when it is open.
			if (frame_on == true) {
				Log.v("ON_TOUCH_TEST", "ACTION DOWN frame is on");
				traka_scroll.startAnimation(izlaz);
				traka_scroll.setVisibility(View.INVISIBLE);
				frames.setBackgroundResource(R.drawable.button_frame_select);
				frame_on = false;
			}
			savedMatrix.set(matrix);
			Log.d(TAG, "mode=DRAG"); // write to LogCat
			mode = DRAG;
			start.set((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP: // FIRST FINGER UP
		case MotionEvent.ACTION_POINTER_UP: // SECOND FINGER UP
			Log.v("ON_TOUCH_TEST", "ACTION UP OR POINTER UP");
			if (mode == FRAME) {
				Log.v("ON_TOUCH_TEST", "ACTION UP OR POINTER UP MODE == FRAME");
				IdSelectedMinFrame = view.getId();
				readImage(getResources().getIdentifier(
						"big_frame_" + view.getId(), "drawable",
						getPackageName()));
			}
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.v("ON_TOUCH_TEST", "ACTION POINTER DOWN ");
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Pinches starting closer than 10 px are ignored, which keeps oldDist away from tiny
			// values that would make the scale jump.
			if (oldDist > 10f) {
				Log.v("ON_TOUCH_TEST", "ACTION POINTER DOWN oldDist > 10");
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
				lastEvent = new float[4];
				lastEvent[0] = event.getX(0);
				lastEvent[1] = event.getX(1);
				lastEvent[2] = event.getY(0);
				lastEvent[3] = event.getY(1);
				d = rotation(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("ON_TOUCH_TEST", "ACTION MOVE");
			if (mode == DRAG) {
				Log.v("ON_TOUCH_TEST", "ACTION MOVE MODE == DRAG");
				matrix.set(savedMatrix);
				// Example: a finger that went down at (100, 100) and is now at (130, 90) shifts
				// the snapshot by (30, -10).
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y); // create the
										// transformation
										// in the
										// matrix of
										// points
			} else if (mode == ZOOM && event.getPointerCount() == 2) {
				Log.v("ON_TOUCH_TEST", "ACTION MOVE MODE == ZOOM");
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 200 px apart at the start and 300 px apart now give a scale
					// of 1.5 about the starting midpoint.
					float scale = (newDist / oldDist); // setting the scaling
														// of the
														// matrix...if scale >
														// 1 means
														// zoom in...if scale <
														// 1 means zoom out
					matrix.postScale(scale, scale, mid.x, mid.y);
				}

				// Rotation is the change in finger angle since the pinch began, applied about the
				// view centre rather than the finger midpoint; since matrix is rebuilt from
				// savedMatrix on each move, the angle is not added twice.
				if (lastEvent != null) {
					newRot = rotation(event);
					float r = newRot - d;
					matrix.postRotate(r, view.getMeasuredWidth() / 2,
							view.getMeasuredHeight() / 2);
				}
			} else if (mode == FRAME) {
				Log.v("ON_TOUCH_TEST", "ACTION MOVE MODE == FRAME");
				if (event.getX() - start.x > 10
						&& event.getY() - start.y > 5)
					mode = SCROLL;
			}
			break;
		}
		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	/**
	 * Angle in degrees, from -180 to 180, of the line from the second pointer to the first:
	 * pointers at (300, 200) and (100, 200) give 0, and moving the first to (100, 400) gives 90.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointers into the caller's point object instead of
	 * allocating a new one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// -------------------SAVING--------------------------------------------------------------------------
	private void SavePic() {

		// Renders the Picture layout, photo and frame together, and writes it as a full-quality
		// JPEG named PhotoFrame_ plus the current milliseconds through the FileIO writer. It then
		// registers the file with SingleMediaScanner, keeps its path in selectedImagePathTw and
		// recycles the bitmap. A FileNotFoundException or IOException shows the not-saved toast
		// instead.
		File f = Global.mAlbumStorageDirFactory
				.getAlbumStorageDir(getString(R.string.app_name));
		if (!f.exists()) {
			f.mkdirs();
		}

		Bitmap bitmap = getViewBitmap(Picture);

		FileIO files = new AndroidFileIO(this);
		try {

			String strImageName = "PhotoFrame_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";

			OutputStream outStream = files.writeFile(strImageName);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

				outStream.flush();
			} finally {
				// close runs in finally, so the stream is released even when compress or flush
				// throws, and the exception still reaches the catches below.
				outStream.close();
			}

			new SingleMediaScanner(this,
					files.returnFile(strImageName), Global.mCurrentPhotoPath);
			Toast.makeText(this, "Image saved!", Toast.LENGTH_SHORT).show();
			selectedImagePathTw = files.returnFile(strImageName)
					.getAbsolutePath();
			bitmap.recycle();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
			Toast.makeText(this, "Image not saved!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {

			e.printStackTrace();
			Toast.makeText(this, "Image not saved!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Copies what a view currently draws. The drawing cache is enabled and built with a
	 * transparent background, then copied into a new bitmap so the copy outlives
	 * destroyDrawingCache, and the cache settings are restored. A null cache returns null before
	 * that restore.
	 */
	private Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		// A cache built over a non-transparent background is discarded so the rebuild uses the
		// transparent one.
		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Works like createImageFile but also records the path in Global.mCurrentPhotoPath, which
	 * handleBigCameraPhoto checks.
	 */
	private File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		Global.mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	/**
	 * Creates an empty file in the album folder, named IMG_, a yyyyMMdd_HHmmss time stamp and an
	 * underscore, then digits chosen by createTempFile and .jpg. When getAlbumDir gives null,
	 * createTempFile uses the system temporary directory instead.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		Global.AlbumPath = getAlbumDir();
		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);
		return imageF;
	}

	/**
	 * Returns the album folder on external storage, or null when storage is not mounted or the
	 * folder neither exists nor can be made; mkdirs returns false for a folder that already
	 * exists, hence the separate exists check.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = Global.mAlbumStorageDirFactory
					.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}

		}

		return storageDir;
	}

	private String getAlbumName() {

		return getString(R.string.app_name);

	}

	/**
	 * Resolves a MediaStore content URI to a file path through the DATA column of the first row,
	 * with the cursor managed by the activity. A missing column makes getColumnIndexOrThrow throw,
	 * and an empty result makes getString throw.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void handleBigCameraPhoto() {
		if (Global.mCurrentPhotoPath != null) {
			galleryAddPic();
		}

	}

	/**
	 * Broadcasts a media scan request for the file at Global.mCurrentPhotoPath so gallery apps
	 * index it.
	 */
	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(Global.mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	// clean up if needed cache memory
	private void unbindDrawables(View view) {
		// Detaches background drawable callbacks across the view tree, depth first; children are
		// visited before removeAllViews, which would otherwise leave nothing to descend into.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	// Applying filter
	private class FilteringImage extends AsyncTask<Integer, Void, String> {
		/**
		 * Applies the filter at index args[0] of filtersList to _Photo off the main thread, behind
		 * a non-cancelable progress dialog, and shows the result in onPostExecute; index 0 shows
		 * _Photo unfiltered. The result waits in b between the two phases and is cleared once
		 * displayed.
		 */
		GPUImage gpImage;
		Bitmap b;
		Context context;

		public FilteringImage(Context con) {
			context = con;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Processing...");
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(true);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);

			view.setImageBitmap(b);

			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				pDialog = null;
			}
			b = null;
		}

		@Override
		protected String doInBackground(Integer... args) {
			if (args[0] == 0) {
				b = _Photo;
			} else {
				gpImage = new GPUImage(Editor1.this);
				gpImage.setFilter(filtersList.get(args[0]));
				b = gpImage.getBitmapWithFilterApplied(_Photo);
			}

			return null;
		}
	}

	/**
	 * Filled from FilterList.fillFiltersGroup in onCreate, before any strip tap can start
	 * FilteringImage.
	 */
	ArrayList<GPUImageFilter> filtersList;

}
