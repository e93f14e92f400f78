/*
 * Tests the crop and rotation jobs of ImageManipulationPlugin, the screenshot and Base64 save of
 * Canvas2ImagePlugin, and CryptoPlugin, all through AppHarness with native graphics. Each source
 * is the 100x80 bitmap from twoColours, red on the left half and blue on the right, written into
 * an imagetest folder; outputs are decoded and checked for size and for colour at chosen points.
 * Batch jobs are built by crop and wrapped by asJsString into the single quoted JSON string the
 * page sends. run and twoColours are package-visible because ADClipPluginTest reuses them.
 */
package com.samsung.etablet.contentcreator.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.Base64;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.util.BitmapSaver;
import app.util.StoragePaths;
import testutil.AppHarness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePluginsTest {
	private AppHarness h;
	private File dir;

	@Before
	public void setUp() {
		h = AppHarness.start();
		dir = new File(StoragePaths.externalStoragePath, "imagetest");
		dir.mkdirs();
	}

	/** A 100x80 PNG: left half red, right half blue. */
	static Bitmap twoColours() {
		// The rectangles split at x = 50, so x 0..49 is red and x 50..99 is blue, on every row.
		Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(Color.RED);
		c.drawRect(0, 0, 50, 80, p);
		p.setColor(Color.BLUE);
		c.drawRect(50, 0, 100, 80, p);
		return b;
	}

	private String source(String name) throws Exception {
		String path = new File(dir, name).getPath();
		// The file extension comes only from the name; the same bitmap is saved for .png and .bmp
		// names.
		BitmapSaver.save(twoColours(), path);
		return path;
	}

	private String out(String name) {
		// Only builds a path; no file is created.
		return new File(dir, name).getPath();
	}

	/** Runs an action and waits, idling the main looper, until count results arrived (AsyncTasks). */
	static AppHarness.Recorder run(AppHarness h, String feature, String action, String args, int count) throws Exception {
		// At most 200 rounds of 25 ms, about 5 s; no assertion here, so on timeout the caller's
		// own count and status checks fail.
		AppHarness.Recorder r = h.exec(feature, action, args);
		for (int i = 0; i < 200 && r.results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The extra wait and idle catch a result posted after count was reached, so tests
		// expecting exactly one result would see a second one.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return r;
	}

	/** The page passes the job object as one JSON string; the plugin strips the escapes. */
	private static String asJsString(String key, JSONObject... items) throws Exception {
		// For example key k with one item gives {"k":[{...}]}, which quote turns into one string
		// literal with every inner quote escaped.
		return JSONObject.quote(new JSONObject().put(key, new JSONArray(java.util.Arrays.asList(items))).toString());
	}

	private static JSONObject crop(String src, String dest, int rotation, int left, int top, int right, int bottom) throws Exception {
		// Every value is text: rotation as "90" and clip edges as "40.0", so the plugin must parse
		// numbers from strings.
		return new JSONObject().put("SrcPath", src).put("DestPath", dest).put("Rotation", String.valueOf(rotation))
				.put("ClipLeft", left + ".0").put("ClipTop", top + ".0").put("ClipRight", right + ".0").put("ClipBottom", bottom + ".0");
	}

	@Test
	public void saveCropCutsTheClipRectangleRotatesAndCopiesRepeatedSources() throws Exception {
		String a = source("a.png"), b = source("b.png"), c = source("c.bmp");
		// Four jobs in one batch: a and b are cropped, a is cropped again under another name, and
		// c has a right edge of 200, past the image.
		AppHarness.Recorder r = run(h, "ImageManipulationPlugin", "saveCrop", asJsString("filesToCropArrs",
				crop(a, out("a1.png"), 0, 40, 10, 100, 50),
				crop(b, out("b1.png"), 90, 0, 0, 40, 30),
				crop(a, out("a2.png"), 90, 0, 0, 10, 10),
				crop(c, out("c1.png"), 0, 40, 10, 200, 50)), 1);
		// The whole batch answers once.
		assertEquals(1, r.results.size());
		assertEquals(PluginResult.Status.OK.ordinal(), r.last().getStatus());

		Bitmap a1 = BitmapFactory.decodeFile(out("a1.png"));
		assertEquals(60, a1.getWidth());
		assertEquals(40, a1.getHeight());
		// Pixel x 5 of the crop is source x 45, still red, and x 15 is source x 55, blue.
		assertEquals(Color.RED, a1.getPixel(5, 5));
		assertEquals(Color.BLUE, a1.getPixel(15, 5));

		Bitmap b1 = BitmapFactory.decodeFile(out("b1.png"));
		// The 40x30 clip turned by 90 becomes 30 wide and 40 high.
		assertEquals(30, b1.getWidth());
		assertEquals(40, b1.getHeight());

		// The second job on a.png yields the same bytes as the first, even though its own
		// rectangle is 0..10.
		assertArrayEquals(Files.readAllBytes(new File(out("a1.png")).toPath()), Files.readAllBytes(new File(out("a2.png")).toPath()));

		// not jpeg/png: fully decoded, and the rectangle is clamped to the image
		Bitmap c1 = BitmapFactory.decodeFile(out("c1.png"));
		// Right edge 200 is cut to the width 100, so the crop is 100 − 40 = 60 wide and 50 − 10 =
		// 40 high.
		assertEquals(60, c1.getWidth());
		assertEquals(40, c1.getHeight());
	}

	@Test
	public void saveCropAndSaveRotationAnswerErrors() throws Exception {
		AppHarness.Recorder r = run(h, "ImageManipulationPlugin", "saveCrop",
				asJsString("filesToCropArrs", crop(out("none.png"), out("x.png"), 0, 0, 0, 10, 10)), 1);
		assertEquals(1, r.results.size());
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());

		r = run(h, "ImageManipulationPlugin", "saveRotation",
				asJsString("filesToRotateArrs", crop(out("none.png"), out("y.png"), 90, 0, 0, 0, 0)), 1);
		assertEquals(1, r.results.size());
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());

		// a job object without the file list
		r = run(h, "ImageManipulationPlugin", "saveCrop", JSONObject.quote("{}"), 1);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());
		r = run(h, "ImageManipulationPlugin", "saveRotation", JSONObject.quote("{}"), 1);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());

		// a Rotation that is no integer: execute answers false, which the bridge sends as INVALID_ACTION
		JSONObject bad = crop(out("none.png"), out("z.png"), 0, 0, 0, 10, 10).put("Rotation", "half");
		// A Recorder made directly lets the test see execute's return value, which exec does not
		// show.
		r = new AppHarness.Recorder(h.appView());
		assertFalse(h.plugin("ImageManipulationPlugin").execute("saveCrop", asJsString("filesToCropArrs", bad), r));
		assertTrue(r.results.isEmpty());
	}

	@Test
	public void saveRotationTurnsTheImage() throws Exception {
		String a = source("r.png");
		AppHarness.Recorder r = run(h, "ImageManipulationPlugin", "saveRotation",
				asJsString("filesToRotateArrs", crop(a, out("r90.png"), 90, 0, 0, 0, 0)), 1);
		assertEquals(PluginResult.Status.OK.ordinal(), r.last().getStatus());
		Bitmap turned = BitmapFactory.decodeFile(out("r90.png"));
		// 100x80 turned by 90 is 80x100; red at the top and blue at the bottom means the turn is
		// clockwise, as the red left half lands on top.
		assertEquals(80, turned.getWidth());
		assertEquals(100, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(40, 10));
		assertEquals(Color.BLUE, turned.getPixel(40, 90));
	}

	@Test
	public void captureScreenShotWritesSmallAndLargePng() throws Exception {
		String shot = out("shot");
		AppHarness.Recorder r = run(h, "Canvas2ImagePlugin", "captureScreenShot",
				new JSONArray().put(shot).put("captured").put(0).put(0).put(100).put(200).toString(), 1);
		assertEquals("captured", r.last().getStrMessage());
		Bitmap small = BitmapFactory.decodeFile(shot);
		// Two files are written: the small one at the given path and the large one at the same
		// path with .PNG appended.
		Bitmap big = BitmapFactory.decodeFile(shot + ".PNG");
		assertEquals(200, small.getWidth());
		assertEquals(450, big.getWidth());

		r = run(h, "Canvas2ImagePlugin", "captureScreenShot",
				new JSONArray().put(out("no/such/shot")).put("captured").put(0).put(0).put(100).put(200).toString(), 1);
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());
	}

	@Test
	public void saveImageDataToLibraryWritesThePngOrAnswersError() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		twoColours().compress(Bitmap.CompressFormat.PNG, 100, png);
		// NO_WRAP keeps the Base64 text on one line.
		String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		AppHarness.Recorder r = h.exec("Canvas2ImagePlugin", "saveImageDataToLibrary",
				new JSONArray().put("file://" + out("saved.png")).put("saved").put(data).toString());
		assertEquals(PluginResult.Status.OK.ordinal(), r.last().getStatus());
		// A width of 100 shows the original bitmap came back intact.
		assertEquals(100, BitmapFactory.decodeFile(out("saved.png")).getWidth());

		// An empty data string is refused with a message before anything is written.
		r = h.exec("Canvas2ImagePlugin", "saveImageDataToLibrary", new JSONArray().put(out("e.png")).put("m").put("").toString());
		assertEquals("Missing base64 string", r.last().getStrMessage());

		String unwritable = new File(dir, "no/such/dir.png").getPath();
		r = h.exec("Canvas2ImagePlugin", "saveImageDataToLibrary", new JSONArray().put(unwritable).put("m").put(data).toString());
		assertEquals(PluginResult.Status.ERROR.ordinal(), r.last().getStatus());
		// A failed write leaves no file behind.
		assertFalse(new File(unwritable).exists());
	}

	@Test
	public void cryptoRoundTripsWithTheDeviceKeyAndRefusesOtherActions() throws Exception {
		AppHarness.Recorder r = h.exec("CryptoPlugin", "doEncryption", "[\"secret text\"]");
		String cipher = r.last().getStrMessage();
		// The cipher text only has to differ from the input; decryption of it must give the input
		// back.
		assertNotEquals("secret text", cipher);
		r = h.exec("CryptoPlugin", "doDecryption", new JSONArray().put(cipher).toString());
		assertEquals("secret text", r.last().getStrMessage());
		r = h.exec("CryptoPlugin", "doHash", "[\"x\"]");
		// An action the plugin does not know answers INVALID_ACTION, and only once.
		assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), r.last().getStatus());
		assertTrue(r.results.size() == 1);
	}
}
