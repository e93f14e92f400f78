/*
 * Drives MainActivity through its first start under Robolectric and checks what each path leaves
 * behind. A start through AppHarness ends with an emptied app folder, copied assets, both start
 * flags set in prefs and the bundled index.html loaded. A bare Robolectric build shows the
 * permission page once the splash ends, requests the permission and resumes the start when it is
 * granted. Asset copying runs in an AsyncTask, so waitFor alternates main-looper idling with real
 * sleeps. lastUrl reads what the shadow WebView last loaded, which the back-key test also uses to
 * see the JavaScript event sent to the page.
 */
package com.samsung.etablet.contentcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.StoragePaths;
import testutil.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The app's working folder under external storage; the first test plants a file here to prove
	 * the first run empties it.
	 */
	private static final File APP_DIR = new File(StoragePaths.externalStoragePath, ".ETabletAuthor");

	/** Idles the main looper until the background tasks have done their part. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, so about 10 s of wall time: the sleep lets the background
		// thread progress, and idle runs whatever it posted back to the main thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Turns a timeout into a failed assertion rather than letting the test go on with
		// half-copied assets.
		assertTrue(done.getAsBoolean());
	}

	private static String lastUrl(MainActivity activity) {
		// Null when nothing was loaded, which the permission test relies on.
		return shadowOf((WebView) activity.findViewById(R.id.cordovaWebView)).getLastLoadedUrl();
	}

	@Test
	public void withStorageCreatesFoldersCopiesAssetsAndLoadsStartPage() throws Exception {
		// The stale file must exist before start so that its absence afterwards proves the folder
		// was cleared.
		File stale = new File(APP_DIR, "stale.txt");
		APP_DIR.mkdirs();
		stale.createNewFile();
		AppHarness h = AppHarness.start();
		assertFalse(stale.exists()); // first run starts from an empty .ETabletAuthor
		// Both conditions are needed: a copied file can already have bytes while the task has not
		// yet reached FINISHED.
		waitFor(() -> new File(APP_DIR, "BG/bg_01.png").length() > 0
				&& h.activity.assetTask.getStatus() == AsyncTask.Status.FINISHED);

		assertTrue(AppUtils.isAssetsCopied(h.activity.prefs));
		assertTrue(new File(APP_DIR, "TIZEN_S6/Playlist").isDirectory());
		assertTrue(new File(APP_DIR, "ADClip/BG/theme_bg_01.png").length() > 0);
		assertTrue(new File(APP_DIR, "www/font/SamsungSVDMedium_Latin.ttf").length() > 0);
		assertTrue(AppUtils.isAppInitialized(h.activity.prefs));
		assertEquals(View.GONE, h.activity.permissionPage.getVisibility());
		assertNull(h.activity.splashScreen);
		assertEquals("file:///android_asset/www/index.html", lastUrl(h.activity));
	}

	@Test
	public void withoutStorageShowsPermissionPageAfterSplash() throws Exception {
		// setup() runs create, start and resume with no storage permission granted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// At 1900 ms of looper time the splash is still up, and at 2100 ms the permission page
		// shows, so the switch happens in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.GONE, activity.permissionPage.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, activity.permissionPage.getVisibility());
		assertNull(activity.splashScreen);
		// The onRequestPermissionsResult call below must pass this same request code.
		assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(lastUrl(activity));
		assertFalse(AppUtils.isAppInitialized(activity.prefs));
		assertNull(activity.assetTask);

		// back in front, still without the permission: the page's last event stays 2
		AppHarness.Recorder events = new AppHarness(controller).exec("UtilityManagerPlugin", "7022", "");
		// Unlike a plain pause and resume, where resume sends "1" to the registered callback,
		// resuming without the permission sends nothing after the pause's "2".
		controller.pause().stop().start().resume();
		assertEquals("2", events.last().getMessage());

		// the user grants it: the start goes on, and the first run counts as done
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(View.GONE, activity.permissionPage.getVisibility());
		assertEquals("file:///android_asset/www/index.html", lastUrl(activity));
		assertTrue(AppUtils.isAppInitialized(activity.prefs));
	}

	@Test
	public void permissionPageButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());

		// A fresh activity, since the first one finished through the exit button.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Setting opens the app's system settings; back from there with the permission, the app starts again
		activity.findViewById(R.id.setting).performClick();
		// The settings screen is started for a result, and the test answers that same pending
		// request below.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// With the permission granted on return, the activity starts a new MainActivity and
		// finishes itself.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyMediaScanAndOrientationGuard() throws Exception {
		AppHarness h = AppHarness.start();
		// The back key is not handled natively; after idling it reaches the page as a backbutton
		// document event loaded as a javascript: URL.
		h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		h.idle(100);
		assertEquals("javascript:cordova.fireDocumentEvent('backbutton');", lastUrl(h.activity));

		h.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		h.idle(100);
		// The scanner broadcast only raises a flag on the AppSettings singleton, and the
		// stop/start cycle below clears it.
		assertTrue(AppSettings.getInstance().refreshNeeded);
		h.controller.pause().stop().start();
		assertFalse(AppSettings.getInstance().refreshNeeded);

		// a change away from portrait ends the app, except the first one after a change to portrait
		Configuration config = new Configuration(h.activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		h.controller.configurationChange(config);
		// ShadowProcess records the kill instead of ending the test JVM, and the record is cleared
		// before the next check.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Going to portrait first lets the following landscape change pass without a kill.
		h.controller.configurationChange(config);
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		h.controller.configurationChange(config);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
