package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.samsung.etablet.contentcreator.MainActivity;

import app.util.StoragePaths;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does and calls its plugins the way Cordova's bridge calls them. */
public final class AppHarness {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;

	public AppHarness(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Grants the storage permission, starts the activity and waits out the splash. */
	public static AppHarness start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		// StoragePaths keeps the storage root of the first test run in this JVM; Environment is
		// pointed at the same folder so that code reading either one agrees.
		File storage = new File(StoragePaths.externalStoragePath);
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		AppHarness harness = new AppHarness(Robolectric.buildActivity(MainActivity.class).setup());
		harness.idle(2500);
		return harness;
	}

	public void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public CordovaWebView appView() {
		try {
			Field field = CordovaActivity.class.getDeclaredField("appView");
			field.setAccessible(true);
			return (CordovaWebView) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public CordovaPlugin plugin(String featureName) {
		return appView().getPluginManager().getPlugin(featureName);
	}

	/** Runs one action with raw JSON argument text, as the bridge does, and returns the recorder. */
	public Recorder exec(String featureName, String action, String rawArgs) throws Exception {
		Recorder recorder = new Recorder(appView());
		plugin(featureName).execute(action, rawArgs, recorder);
		return recorder;
	}

	/** A CallbackContext that records every result sent to it. */
	public static final class Recorder extends CallbackContext {
		public final List<PluginResult> results = new ArrayList<>();

		public Recorder(CordovaWebView webView) {
			super("test-callback", webView);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			synchronized (results) {
				results.add(result);
				results.notifyAll();
			}
		}

		public PluginResult last() {
			synchronized (results) {
				return results.isEmpty() ? null : results.get(results.size() - 1);
			}
		}

		/** Waits up to timeoutMs of real time for at least count results (for background threads). */
		public PluginResult await(int count, long timeoutMs) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMs;
			synchronized (results) {
				while (results.size() < count && System.currentTimeMillis() < end) {
					results.wait(50);
				}
				return results.size() < count ? null : results.get(count - 1);
			}
		}
	}
}
