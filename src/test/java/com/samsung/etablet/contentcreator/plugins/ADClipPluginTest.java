/*
 * Exercises ADClipPlugin's numbered actions through AppHarness with native graphics, so saved
 * bitmaps decode to real pixels. Inputs are the red/blue bitmap from ImagePluginsTest written into
 * an adcliptest folder; outputs are checked in the app's ADClip folders and the album folder under
 * the external storage path. Actions answered from background tasks go through run, which waits
 * for a given number of results; the rest are read straight after h.exec. Slot contents persist
 * between calls, so a test that fills a slot empties it again. setUp resets the AlbumStorage
 * singleton so each test's new activity is the one it uses.
 */
package com.samsung.etablet.contentcreator.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.samsung.eauthor.adclip.fxengine.NativeFXEngine;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.lang.reflect.Field;

import app.util.AlbumStorage;
import app.util.BitmapSaver;
import app.util.StoragePaths;
import testutil.AppHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADClipPluginTest {
	/**
	 * Compared as text because status() turns the result's int status into a string.
	 */
	private static final String OK = String.valueOf(PluginResult.Status.OK.ordinal());
	private AppHarness h;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// One activity per process in the app: drop the album singleton's activity of an earlier test.
		Field instance = AlbumStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// External storage is reported mounted before the harness starts the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		h = AppHarness.start();
		dir = new File(StoragePaths.externalStoragePath, "adcliptest");
		dir.mkdirs();
	}

	/**
	 * Waits until count results have arrived, for actions whose answer comes from a background
	 * task.
	 */
	private AppHarness.Recorder run(String action, String args, int count) throws Exception {
		return ImagePluginsTest.run(h, "ADClipPlugin", action, args, count);
	}

	private static String status(AppHarness.Recorder r) {
		return String.valueOf(r.last().getStatus());
	}

	@Test
	public void themeLimitAndEstimateAreComputedFromTheirArguments() throws Exception {
		// Each argument has a fixed answer: 5 gives "12" and is kept as the minimum video seconds,
		// 90 gives "1", and 0 is refused with ERROR.
		assertEquals("12", h.exec("ADClipPlugin", "7035", "[5]").last().getMessage());
		assertEquals(5, app.util.GalleryState.getInstance().videoLimits.getMinVideoSec());
		assertEquals("1", h.exec("ADClipPlugin", "7035", "[90]").last().getMessage());
		assertEquals(String.valueOf(PluginResult.Status.ERROR.ordinal()), status(h.exec("ADClipPlugin", "7035", "[0]")));
		assertEquals("18", h.exec("ADClipPlugin", "7036", "[3,2,10]").last().getMessage());
	}

	@Test
	public void slotsOutliveEachCallAndStartRendersThemIntoOutputWithStepInfo() throws Exception {
		String video = new File(dir, "v.mp4").getPath();
		// A PNG written under an .mp4 name; the slot accepts it as an existing path.
		BitmapSaver.save(ImagePluginsTest.twoColours(), video);
		// The answer counts filled slots: clearing slot 7 with an empty path gives some count n,
		// and putting the video there gives n + 1.
		int before = Integer.parseInt(h.exec("ADClipPlugin", "7040", "[7,\"\"]").last().getMessage());
		assertEquals(String.valueOf(before + 1), h.exec("ADClipPlugin", "7040", new JSONArray().put(7).put(video).toString()).last().getMessage());

		// With no arguments the render uses the filled slots and answers with the new clip's path.
		AppHarness.Recorder r = run("7037", "[]", 1);
		assertEquals(OK, status(r));
		File clip = new File(r.last().getStrMessage());
		assertEquals(new File(StoragePaths.externalStoragePath, ".ETabletAuthor/ADClip/Output"), clip.getParentFile());
		assertTrue(clip.exists());
		assertEquals("80", h.exec("ADClipPlugin", "7048", "[]").last().getMessage());
		// Empties slot 7 again because slots outlive this test.
		h.exec("ADClipPlugin", "7040", "[7,\"\"]");

		// A path that does not exist makes the render fail with this fixed message.
		r = run("7042", new JSONArray().put(new File(dir, "missing.mp4").getPath()).toString(), 1);
		assertEquals("ADClip Failed", r.last().getStrMessage());
	}

	@Test
	public void savePutsTheClipInTheAlbumScansAndLaunchesIt() throws Exception {
		String video = new File(dir, "s.mp4").getPath();
		BitmapSaver.save(ImagePluginsTest.twoColours(), video);
		// Renders a clip from an existing file, which the save call below then stores.
		AppHarness.Recorder r = run("7042", new JSONArray().put(video).toString(), 1);
		r = run("7045", "[]", 1);
		File saved = new File(r.last().getStrMessage());
		assertEquals(new File(StoragePaths.externalStoragePath, "ExpressCC_Album"), saved.getParentFile());
		assertTrue(saved.exists());
		// The saved file is handed to the media scanner, whose shadow keeps every scanned path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		// Given a path that does not exist, the save answers a message instead of a file path.
		assertEquals("No ADClip to save", run("7045", new JSONArray().put(new File(dir, "gone.mp4").getPath()).toString(), 1).last().getStrMessage());

		// Opens the clip in a viewer through an ACTION_VIEW intent typed video/mp4.
		h.exec("ADClipPlugin", "7047", "[]");
		Intent view = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void cancelStopsTheEngineAndAnswers() throws Exception {
		run("7037", "[]", 1); // no slots: fails at once and leaves no asset task to cancel
		AppHarness.Recorder r = h.exec("ADClipPlugin", "7043", "[]");
		assertEquals(OK, status(r));
		// Cancelling also raises the engine's static cancel flag, besides answering OK.
		assertTrue(NativeFXEngine.isSummarizerCancel);
	}

	@Test
	public void createTextImageDrawsTheText() throws Exception {
		String path = new File(dir, "text.png").getPath();
		// Arguments are the text, the output path, a size of 40 and a colour string; the answer is
		// the output path.
		AppHarness.Recorder r = h.exec("ADClipPlugin", "7046", new JSONArray().put("Sale").put(path).put(40).put("#FF0000").toString());
		assertEquals(path, r.last().getStrMessage());
		Bitmap text = BitmapFactory.decodeFile(path);
		boolean red = false;
		// Both loops stop at the first pixel that is exactly Color.RED, so a single such pixel is
		// enough to pass.
		for (int x = 0; x < text.getWidth() && !red; x++) {
			for (int y = 0; y < text.getHeight() && !red; y++) {
				red = text.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);
	}

	@Test
	public void thumbCropWritesIntoCropImageWithProgress() throws Exception {
		String src = new File(dir, "t.png").getPath();
		BitmapSaver.save(ImagePluginsTest.twoColours(), src);
		// The clip rectangle x 50..100, y 0..40 on the 100x80 image is the right half's top 40
		// rows, so 50 wide and 40 high, all blue.
		JSONObject item = new JSONObject().put("SrcPath", src).put("Rotation", 0).put("ClipLeft", 50).put("ClipTop", 0)
				.put("ClipRight", 100).put("ClipBottom", 40);
		// Two copies of the same item give two results: "90" after the first and "100" at the end.
		AppHarness.Recorder r = run("7049", new JSONArray().put(new JSONObject().put("filesToCropArrs", new JSONArray().put(item).put(item))).toString(), 2);
		assertEquals(2, r.results.size());
		assertEquals("90", r.results.get(0).getStrMessage());
		assertEquals("100", r.last().getStrMessage());
		// The output is the source name t.png prefixed with 1_, in the CropImage folder.
		Bitmap cropped = BitmapFactory.decodeFile(StoragePaths.externalStoragePath + ".ETabletAuthor/ADClip/CropImage/1_t.png");
		assertEquals(50, cropped.getWidth());
		assertEquals(Color.BLUE, cropped.getPixel(0, 0));
	}

	@Test
	public void recordedVideoIsScannedOnTheCaptureResult() throws Exception {
		// Registers an activity for ACTION_VIDEO_CAPTURE so the shadow package manager resolves
		// the capture intent.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		shadowOf(h.activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
		h.exec("ADClipPlugin", "7034", "[]");
		Intent capture = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The path for the recording is chosen before capture starts and kept on the AlbumStorage
		// instance.
		String video = AlbumStorage.getInstance(h.activity).currentVideoPath;
		assertTrue(video.endsWith(".mp4"));
		// A RESULT_OK reply is what gets that path scanned.
		shadowOf(h.activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));
	}
}
