/*
 * Home screen activity that lets the user take a photo with the camera or pick one from the
 * gallery, then opens Editor1 with the image path, request code and URI. On Android M and later,
 * both storage permissions are checked first; a missing grant records the chosen action in
 * MODE_SELECTED so it can be retried from onRequestPermissionsResult. The camera output path is
 * set before launch and kept across recreation through onSaveInstanceState and onCreate. A loading
 * overlay, two timers and the WAMS callbacks coordinate through showAppStart, inFocus and
 * resumeCounter to decide when the start interstitial appears. Banner, native and exit ads are
 * handled in the same callbacks.
 */
package com.alvilio.tsua.photo.frames;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alvilio.tsua.photo.frames.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Home extends WAMSActivity implements View.OnClickListener{

	/**
	 * Which action to run once permissions are granted; set in onClick and read in
	 * onRequestPermissionsResult.
	 */
	private static final int MODE_CAMERA = 0;
	private static final int MODE_GALLERY = 1;
	private static String[] PERMISSION_LIST={
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static int PERMISSION_REQUEST = 0;

	/**
	 * True once both storage permissions are held, or always below Android M; onClick checks it
	 * before opening the camera or gallery.
	 */
	private boolean appIsUsable;

	float d = 0;
	String selectedImagePath;
	static Uri chosenImageUri;
	public static Context context;
	private Uri _ChosenImageUri;
	/**
	 * Absolute path the camera writes to; it must survive activity recreation because the capture
	 * result carries no path of its own.
	 */
	private String _SelectedImagePath;
	RelativeLayout rootView,BannerHolder,NativeHolder;
	public static ProgressDialog progress;
	public static ImageView Gallery,Camera,MoreApps;
	ImageLoader imageLoader;
	NativeAd nativeAd;
	CountDownTimer mCountDownTimer;
	CountDownTimer mCountDownTimerSecond = null;
	ProviderManager mProviderManager;
	AVLoadingIndicatorView avi;
	LinearLayout loadingHolder;



	/**
	 * Stays true while the loading overlay still waits for a start interstitial; cleared by either
	 * timer or by onAppStartLoaded.
	 */
	boolean showAppStart = true;
	/**
	 * Set on the first onPause so onResume only touches the timers after the activity has actually
	 * been paused once.
	 */
	boolean resumeCounter = false;
	boolean inFocus = true;

	private int MODE_SELECTED = MODE_CAMERA;

	/**
	 * If the system says a rationale should be shown for either permission, a dialog is shown
	 * first and its OK button makes the request; otherwise the request is made directly. Either
	 * way the answer arrives in onRequestPermissionsResult.
	 */
	private void requestPermissions () {
		if (ActivityCompat.shouldShowRequestPermissionRationale(Home.this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
			ActivityCompat.shouldShowRequestPermissionRationale(Home.this,
				Manifest.permission.READ_EXTERNAL_STORAGE)){
			AlertDialog.Builder adb = new AlertDialog.Builder(Home.this);
			adb.setTitle(getString(R.string.permission_have_to));
			adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(Home.this,
						PERMISSION_LIST,
						PERMISSION_REQUEST);
				}
			});
			AlertDialog dialogA = adb.create();
			dialogA.show();
		} else {
			ActivityCompat.requestPermissions(Home.this,
				PERMISSION_LIST,
				PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSION_REQUEST) {
			// Denial branch, taken if either of the two permissions was refused.
			if (grantResults.length == 2 &&
				(grantResults[0] == PackageManager.PERMISSION_DENIED ||
					grantResults[1] == PackageManager.PERMISSION_DENIED)) {
				appIsUsable = false;
				// When the rationale is suppressed for both permissions, the system dialog will
				// not appear again, so the user is offered the app settings page instead.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Home.this,
					permissions[0]) &&
					!ActivityCompat.shouldShowRequestPermissionRationale(Home.this,
						permissions[1])) {
					AlertDialog.Builder adb = new AlertDialog.Builder(Home.this);
					adb.setTitle(getString(R.string.permission_have_to));

					adb.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent settingsIntent = new Intent();
							settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The "package:" scheme makes the settings screen open this app's own
							// details page.
							settingsIntent.setData(Uri.parse("package:" + getPackageName()));
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(settingsIntent);
						}
					});

					adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog dialogA = adb.create();
					dialogA.show();
				}
			} else if (grantResults.length == 2 &&
				(grantResults[0] == PackageManager.PERMISSION_GRANTED ||
					grantResults[1] == PackageManager.PERMISSION_GRANTED))
			{
				Log.v("PERMISSION_TEST", "wams instantiate 1");
				// Retries the action the user tapped before the permission prompt.
				appIsUsable = true;

				if (MODE_SELECTED == MODE_CAMERA){
					openCamera();
				}
				else {
					openGalleryForImage();
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path so a capture result delivered after recreation still
		// finds the file.
		if (savedInstanceState != null) {
			_SelectedImagePath = savedInstanceState.getString("selectedImagePath");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Global.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			Global.mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}

		setContentView(R.layout.home);
		NativeHolder = (RelativeLayout)findViewById(R.id.main_native_ad_holder);
		BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);

		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

		WAMS.getInstance().init(this, this, Home.this);

		WAMS.getInstance().setShowLog(true);

		// Runtime permissions only exist from Android M; below it, install-time grants are enough.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ActivityCompat.checkSelfPermission(Home.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(Home.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED) {
				appIsUsable = true;
			}else{
				appIsUsable = false;
			}
		}else {
			appIsUsable = true;
		}

		context = getApplicationContext();
		rootView = (RelativeLayout) findViewById(R.id.rootView);

		initImageLoader();

		Global.counter = 0;
		DisplayMetrics displaymetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		Gallery = (ImageView) findViewById(R.id.Gallery);
		Gallery.setOnClickListener(this);
		Camera = (ImageView) findViewById(R.id.Camera);
		Camera.setOnClickListener(this);
		MoreApps = (ImageView) findViewById(R.id.Apps);
		MoreApps.setOnClickListener(this);
		// The has_more_apps resource value 0 hides the button; onClick handles the values 1 and 2.
		if(Integer.parseInt(getString(R.string.has_more_apps)) == 0)
		{
			MoreApps.setVisibility(View.GONE);
		}else{
			MoreApps.setVisibility(View.VISIBLE);
		}

		initLoading();
	}

	/**
	 * The main timer runs for loading_time_ms and, if no start interstitial took over, fades the
	 * overlay out. The one-second second timer is created here but only started from onResume.
	 * When it fires, it shows the interstitial that onAppStartLoaded stored, or just hides the
	 * overlay.
	 */
	private void initLoading(){
		avi = (AVLoadingIndicatorView)findViewById(R.id.avi);
		avi.show();
		loadingHolder = (LinearLayout)findViewById(R.id.loading_holder);
		mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				showAppStart = false;
				avi.hide();
				// Fades over 500 ms, then sets GONE at the end of the animation so the invisible
				// overlay leaves the layout.
				loadingHolder.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						loadingHolder.setVisibility(View.GONE);
					}
				});
				Log.e("TICK", "FINISH");
			}
		}.start();
		mCountDownTimerSecond = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				avi.hide();
				if (mProviderManager != null) {
					WAMS.getInstance().showInterstitialAtStart(Home.this, Home.this, mProviderManager);
				}else{
					loadingHolder.setVisibility(View.GONE);
				}
				showAppStart = false;
			}
		};
	}
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, and the weak memory cache lets cached bitmaps
	 * be collected; createNativeAd uses this loader for the ad icon.
	 */
	private void initImageLoader() {

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Plain substring test, so any path that contains "http" anywhere counts as a URL, for example
	 * "/sdcard/http_pics/a.jpg".
	 */
	private boolean checkIfImageIsURL(String imagePath){
		boolean result=false;
		if(imagePath.contains("http"))
		{
			result=true;
		}
		return result;
	}


	/**
	 * Reads the DATA column of the media row for the URI. Any exception, such as a null cursor, a
	 * missing column or an empty result where getString fails, falls back to the URI's own path
	 * component.
	 */
	public String getPath(Uri uri) {

		String rez;


		try{
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			rez = cursor.getString(column_index);
		}catch(Exception e){
			rez=  uri.getPath();
		}
		return rez;
	}

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * Only builds the File object; the camera app creates the file when it writes to it. The
	 * result of mkdirs is not checked.
	 */
	private File createImageFile() throws IOException {
		// Create an image file in the public pictures directory
		File path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		String fileName = createFileName();
		path.mkdirs();
		File image = new File(path, fileName);
		return image;
	}

	public static boolean hasCamera(Context context){
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	/**
	 * Walks the view tree depth-first, detaching background drawables from their views before each
	 * group's children are removed.
	 */
	private void unbindDrawables(View view) {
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

	/**
	 * Yields names like IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second produce the
	 * same name.
	 */
	public static String createFileName() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;
	}

	private void openCamera(){

		if (hasCamera(this)){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File f = createImageFile();
				_SelectedImagePath = f.getAbsolutePath();
				Uri contentUri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					contentUri = FileProvider.getUriForFile(Home.this,
						getString(R.string.app_id_string),
						f);
				} else {
					contentUri = Uri.fromFile(f);
				}
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
				startActivityForResult(cameraIntent, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request code 1 selects the gallery branch in onActivityResult.
	 */
	private void openGalleryForImage(){
		d=0;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1);
	}

	@Override
	public void onClick(View v) {

		// Without permissions, the chosen mode is remembered so a grant resumes this exact action.
		switch (v.getId()) {

			case R.id.Camera:
				if (appIsUsable) {
					openCamera();
				} else {
					MODE_SELECTED = MODE_CAMERA;
					requestPermissions();
				}
				break;

			case R.id.Gallery:

				if (appIsUsable) {
					openGalleryForImage();
				} else {
					MODE_SELECTED = MODE_GALLERY;
					requestPermissions();
				}
				break;

			case R.id.Apps:

				// 1 opens the in-app PromoWall and 2 opens the link_to_channel URL; any other
				// value does nothing.
				if(Integer.parseInt(getString(R.string.has_more_apps)) == 1)
				{
					Intent more = new Intent(this, PromoWall.class);
					startActivity(more);
				}
				else if(Integer.parseInt(getString(R.string.has_more_apps)) == 2)
				{
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel)));
					startActivity(in);
				}
				break;

			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Cancelled or failed results are ignored entirely.
			if (resultCode == RESULT_OK) {
				switch (requestCode){
					case 0:
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.messageSaved), Toast.LENGTH_LONG).show();
						// The media scan broadcast makes the new photo visible in the gallery
						// before the editor opens.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File f = new File(_SelectedImagePath);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						sendBroadcast(mediaScanIntent);
						Intent i = new Intent(Home.this, Editor1.class);
						i.putExtra("selectedImagePath",_SelectedImagePath);
						i.putExtra("imageUri", _ChosenImageUri);
						i.putExtra("requestCode",requestCode);
						startActivity(i);
						break;
					case 1:
						// The picked image's content URI; getPath turns it into a file path, and
						// paths that look like URLs are rejected with a toast.
						chosenImageUri = data.getData();
						try {
							selectedImagePath = getPath(chosenImageUri);
							if(!checkIfImageIsURL(selectedImagePath)){

								Intent j = new Intent(this, Editor1.class);
								j.putExtra("selectedImagePath",selectedImagePath);
								j.putExtra("requestCode",requestCode);
								j.putExtra("imageUri",chosenImageUri);
								startActivity(j);
							}
							else
							{
								Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
	}
	@Override
	public void onBackPressed() {
		// If WAMS shows the exit interstitial, finishing waits for onInterstitialClose with the
		// Exit action; otherwise the bitmap and view tree are released and the activity finishes
		// here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit), this)){
			if(Global.bmp!=null)
			{
				Global.bmp.recycle();
			}
			unbindDrawables(rootView);
			WAMS.getInstance().finish();
			finish();
		}
	}

	@Override
	public void onAppStartAllFailed() {
	}

	/**
	 * Loads the start interstitial; the loaded result arrives in onAppStartLoaded.
	 */
	@Override
	public void onAppStartReady(boolean b) {
		if (b)
			WAMS.getInstance().loadInterstitialAtStart(this, this);
	}

	@Override
	public void onWAMSReady(boolean b) {

	}

	/**
	 * Shows the ad at once only while the overlay is still waiting and the activity has focus,
	 * cancelling the main timer so its fade-out does not also run. Otherwise the provider manager
	 * is kept for the second timer to use.
	 */
	@Override
	public void onAppStartLoaded(int i, ProviderManager providerManager) {
		if (showAppStart && inFocus) {
			avi.hide();
			WAMS.getInstance().showInterstitialAtStart(Home.this, Home.this, providerManager);
			mCountDownTimer.cancel();
			showAppStart = false;
		}else{
			mProviderManager = providerManager;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedImagePath", _SelectedImagePath);
	}

	/**
	 * The native ad view is rebuilt on each resume from the last received ad. After a pause, if
	 * the start ad is still pending, the main timer is cancelled and the one-second timer decides
	 * the overlay. Otherwise the main timer is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		createNativeAd(nativeAd);
		Log.e("TAG", "On Resume");
		Log.e("TAG", "resumeCounter: " + resumeCounter);
		Log.e("TAG", "showAppStart: " + showAppStart);
		inFocus = true;
		if (showAppStart && resumeCounter){
			Log.e("TAG", "Second Counter Started");
			mCountDownTimer.cancel();
			mCountDownTimerSecond.start();
		}else if (mCountDownTimer != null && resumeCounter) {
			mCountDownTimer.resume();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the main timer and flags that onResume must handle it.
		inFocus = false;
		Log.e("TAG", "On Pause");
		if (mCountDownTimer != null){
			mCountDownTimer.pause();
			resumeCounter = true;
		}
	}

	@Override
	public void onWAMSBannerReady(String s) {
		// Replaces any previous banner so repeated ready callbacks never stack views.
		View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
		if (banner != null) {
			BannerHolder.removeAllViews();
			BannerHolder.addView(banner);
		}
	}

	@Override
	public void onWAMSNativeReady(String s) {
		Log.v("NATIVE_TEST", "native ready");
		nativeAd =  WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
		createNativeAd(nativeAd);
	}

	/**
	 * Inflates the ad layout, loads the icon and fills the title and button text. The icon and
	 * call-to-action holder are registered as the clickable views. When no ad is available, the
	 * holder is hidden instead.
	 */
	private void createNativeAd(NativeAd nativeAd){
		if(nativeAd != null && NativeHolder != null){

			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout nativeContainer = (RelativeLayout) inflater.inflate(R.layout.main_native_ad, null);

			ImageView nativeIcon = (ImageView)nativeContainer.findViewById(R.id.main_native_icon);
			try{
				imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
			}
			catch (Exception e){
				Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
			}
			TextView nativeText = (TextView)nativeContainer.findViewById(R.id.main_native_title);
			String titleText = nativeAd.getAdTitle();
			// Titles over 30 characters keep 27 plus "...", so a 40-character title becomes
			// exactly 30.
			if (titleText.length() > 30){
				titleText = titleText.substring(0, 27) + "...";
			}
			nativeText.setText(titleText);
			TextView nativeButton = (TextView)nativeContainer.findViewById(R.id.main_native_cta_text);
			String buttonText = nativeAd.getAdCallToAction();
			// Button text over 25 characters keeps 22 plus "...", giving 25.
			if (buttonText.length() > 25){
				buttonText = buttonText.substring(0, 22) + "...";
			}
			nativeButton.setText(buttonText);

			RelativeLayout nativeAdCallToAction = (RelativeLayout) nativeContainer.findViewById(R.id.main_native_cta_holder);
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(nativeIcon);
			clickableViews.add(nativeAdCallToAction);
			RelativeLayout nativeAdClick = (RelativeLayout) nativeContainer.findViewById(R.id.main_native_click);
			nativeAd.registerViewForInteraction(nativeAdClick, clickableViews);

			AdChoicesView nativeChoiseView = new AdChoicesView(this, nativeAd, true);
			RelativeLayout chView = (RelativeLayout)nativeContainer.findViewById(R.id.choise_holder);
			if (nativeChoiseView != null) {
				chView.removeAllViews();
				chView.addView(nativeChoiseView);
			}

			NativeHolder.removeAllViews();
			NativeHolder.setVisibility(View.VISIBLE);
			NativeHolder.addView(nativeContainer);
		}
		else
		{
			if (NativeHolder != null){
				NativeHolder.setVisibility(View.GONE);
			}
			Log.v("NATIVE_TEST", "object NOT received");
		}
	}

	@Override
	public void onInterstitialClose(String actionId) {
		// Action ids are compared without case against the Start and Exit strings; Start just
		// hides the overlay, while Exit shuts down WAMS and finishes.
		if (actionId.equalsIgnoreCase(getString(R.string.Start))){
			loadingHolder.setVisibility(View.GONE);
		}
		else if (actionId.equalsIgnoreCase(getString(R.string.Exit))) {
			WAMS.getInstance().finish();
			System.gc();
			Runtime.getRuntime().gc();
			finish();
		}
	}
}
