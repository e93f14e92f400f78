/*
 * Robolectric tests for the preview screen. Each test sends a JSON list of elements through the
 * preview plugin of a started app, builds the preview activity from the intent the plugin starts,
 * and checks the views it lays out. Image, analog clock and media RSS elements are checked through
 * layout, shown bitmaps and lifecycle steps (new intent, recreate, destroy). RSS feeds come from a
 * loopback HTTP server while the test drives the main looper by hand. The feed parser, the clock
 * angle mapping and the conversion of JSON settings to properties are also tested directly.
 */
package com.samsung.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.samsung.player.element.clock.AnalogClockView;
import com.samsung.player.element.image.view.EffectImageTextureView;
import com.samsung.player.element.lfd.mrss.parser.MediaRssParser;
import com.samsung.player.element.lfd.mrss.view.MediaRssNewsItem;
import com.samsung.player.element.lfd.mrss.view.MediaRssView;
import com.samsung.player.element.player.PlayerType;
import com.samsung.player.element.prop.ElementProperties;
import com.samsung.player.element.prop.ImageElementProperties;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import app.util.LFDPreviewActivity;
import stubs.FileHost;
import testutil.AppHarness;
import util.ImageLruCache;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created on the first call and reused after that, so several calls in one test go through the
	 * same MainActivity.
	 */
	private AppHarness app;

	/** The page calls the plugin; the screen that it starts is built from the started intent. */
	private Intent call(String content) throws Exception {
		if (app == null) {
			app = AppHarness.start();
		}
		// The plugin runs on the test thread. The intent it starts is then taken off the shadow's
		// queue, and the component check makes the test fail if some other screen was started.
		app.exec("LFDPreviewPlugin", "preview", content);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(LFDPreviewActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ViewGroup screen(ActivityController<LFDPreviewActivity> preview) {
		// The first child of the content view is the preview's root. Each element sits in its own
		// container beneath it.
		return (ViewGroup) ((ViewGroup) preview.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private File png(String name, int width, int height) throws Exception {
		File file = tmp.newFile(name);
		// Only the size matters: the pixels are left at their default black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static Bitmap shown(View view) throws Exception {
		// The private field is read by reflection. Field.get throws unless the view is an
		// EffectImageTextureView or a subclass of it, so the clock test depends on that type too.
		Field field = EffectImageTextureView.class.getDeclaredField("currentBitmap");
		field.setAccessible(true);
		return (Bitmap) field.get(view);
	}

	@Test
	public void imageIsFittedReplacedKeptOnRotationAndRemovedOnLeaving() throws Exception {
		File wide = png("wide.png", 400, 200), tall = png("tall.png", 100, 200);
		// A single-quoted JSON template for one image element; %s receives the file path.
		String element = "{'type':'IMAGE','x':10,'y':20,'width':100,'height':100,'fillType':'LOCK_ASPECT_RATIO','file':'%s'}";
		ActivityController<LFDPreviewActivity> preview = Robolectric
				.buildActivity(LFDPreviewActivity.class, call("[" + String.format(element, wide) + "]")).setup();
		RelativeLayout layout = (RelativeLayout) screen(preview).getChildAt(0);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(10, place.leftMargin);
		assertEquals(20, place.topMargin);
		View image = layout.getChildAt(0);
		RelativeLayout.LayoutParams fit = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// Fitting 400x200 into 100x100 with the aspect ratio kept scales by 100/400 = 0.25. That
		// gives 100x50, centred vertically with (100 - 50) / 2 = 25 on top and 0 on the left.
		assertEquals(100, fit.width);
		assertEquals(50, fit.height);
		assertEquals(25, fit.topMargin);
		assertEquals(0, fit.leftMargin);
		// The bitmap in memory is 200 wide, half the file's 400, so it is not held at the file's
		// full width.
		assertEquals(200, shown(image).getWidth());

		// A new intent replaces the content of the running activity. Idling runs the work it posts
		// before the check.
		preview.newIntent(call("[" + String.format(element, tall) + "]"));
		shadowOf(Looper.getMainLooper()).idle();
		// The same view object now holds the tall picture, so the view was reused rather than
		// rebuilt.
		assertEquals(200, shown(image).getHeight());

		// Recreate builds a new activity instance. The view is looked up again, and height 200
		// shows that the last intent's picture survived, not the first one.
		preview.recreate();
		View restored = ((ViewGroup) screen(preview).getChildAt(0)).getChildAt(0);
		assertEquals(200, shown(restored).getHeight());

		preview.pause().stop().destroy();
		// After destroy the root holds no element containers.
		assertEquals(0, screen(preview).getChildCount());
	}

	@Test
	public void imageWithNoFileOpensEmpty() throws Exception {
		ActivityController<LFDPreviewActivity> preview = Robolectric.buildActivity(LFDPreviewActivity.class,
				call("[{'type':'IMAGE','width':100,'height':100,'fillType':'LOCK_ASPECT_RATIO'}]")).setup();
		View image = ((ViewGroup) screen(preview).getChildAt(0)).getChildAt(0);
		assertTrue(image instanceof EffectImageTextureView);
		assertNull(shown(image));
	}

	@Test
	public void clockDrawsItsAssetImages() throws Exception {
		ActivityController<LFDPreviewActivity> preview = Robolectric.buildActivity(LFDPreviewActivity.class,
				call("[{'type':'ANALOG_CLOCK','width':200,'height':100,'timeZoneString':'Asia/Seoul','daylightSavingTime':1,"
						+ "'clockBgPath':'clock/clock_dial.png','clockHourPath':'clock/clock_hour.png',"
						+ "'clockMinPath':'clock/clock_min.png','clockSecPath':'clock/clock_sec.png'}]")).setup();
		View clock = ((ViewGroup) screen(preview).getChildAt(0)).getChildAt(0);
		assertTrue(clock instanceof AnalogClockView);
		// Drawing the clock is what makes it load its images, so the checks below come after it.
		clock.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
		assertNotNull(shown(clock));
		for (String hand : new String[] {"clock_dial", "clock_hour", "clock_min", "clock_sec"}) {
			// The cache keys are the asset paths exactly as given in the element JSON.
			assertNotNull(hand, ImageLruCache.getInstance().memoryCache.get("clock/" + hand + ".png"));
		}
	}

	/** Display cycle 0 shows the fetched feed at once; a positive cycle through the display pool. */
	@Test
	public void mediaRssShowsPlaceholderThenFeedItemsInTurn() throws Exception {
		File folder = tmp.newFolder("host");
		png("host/a.img", 64, 32);
		com.sun.net.httpserver.HttpServer host = FileHost.start(folder, 0);
		// The single image item is pointed at the server by absolute URL. A second item with a
		// video that the server does not hold is appended.
		byte[] body = feed(1).replace("'/a.img'", "'http://127.0.0.1:" + host.getAddress().getPort() + "/a.img'")
				.replace("</channel>", "<item><media:content url='/v.mp4' medium='video'/></item></channel>")
				.getBytes(StandardCharsets.UTF_8);
		// A one-slot array lets the handler lambda see the new latch that each pass of the loop
		// puts there.
		CountDownLatch[] feedSent = new CountDownLatch[1];
		host.createContext("/feed.xml", exchange -> { // the feed is held back until the placeholder was seen
			try {
				// This runs on the server's thread and holds the response back, so the view is
				// seen before any feed arrives.
				feedSent[0].await();
			} catch (InterruptedException e) {
				// HttpHandler.handle may throw only IOException, so the interruption is wrapped.
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		try {
			// Runs once with display cycle 0 and once with cycle 1. Both must show the same
			// sequence.
			for (int cycle = 0; cycle < 2; cycle++) {
				feedSent[0] = new CountDownLatch(1);
				ActivityController<LFDPreviewActivity> preview = Robolectric.buildActivity(LFDPreviewActivity.class,
						call("[{'type':'MRSS','width':300,'height':200,'reloadDurationValue':5,'displayCycleValue':" + cycle
								+ ",'mediaRssUrl':'127.0.0.1:" + host.getAddress().getPort() + "/feed.xml'}]")).setup();
				MediaRssView view = (MediaRssView) ((ViewGroup) screen(preview).getChildAt(0)).getChildAt(0);
				// While the feed is pending, the view shows a RelativeLayout placeholder.
				assertTrue(view.getChildAt(0) instanceof RelativeLayout);
				feedSent[0].countDown();
				Bitmap shown = awaitPicture(view);
				assertEquals(1, view.getChildCount());
				assertNotNull(shown);
				assertEquals(64, shown.getWidth()); // the served picture, not an empty one
				assertEquals(32, shown.getHeight());
				// Five seconds matches the image item's duration='5', so the next item, the video,
				// takes over.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				assertEquals(1, view.getChildCount());
				assertTrue(view.getChildAt(0) instanceof VideoView);
				preview.pause().stop().destroy();
				assertEquals(0, screen(preview).getChildCount());
			}
		} finally {
			// The server is stopped even when an assertion fails, so its port and thread are
			// released.
			host.stop(0);
		}
	}

	/**
	 * Feeds with channel-level media, a fractional duration, an image without duration and an item
	 * without media play without a crash.
	 */
	@Test
	public void mediaRssPlaysOddFeeds() throws Exception {
		File folder = tmp.newFolder("odd");
		png("odd/a.img", 64, 32);
		com.sun.net.httpserver.HttpServer host = FileHost.start(folder, 0);
		String image = "http://127.0.0.1:" + host.getAddress().getPort() + "/a.img";
		// Feed 0 puts media at channel level in place of the title, uses a 0.5 s duration and ends
		// with a video item. Feed 1 has an image with no duration and a link-only item. Feed 2 has
		// a 1 s image and a link-only item.
		String[] feeds = {
				feed(1).replace("<title>t</title>", "<media:content url='/c.img' medium='image' duration='9'/><media:thumbnail url='/c.png'/>")
						.replace("duration='5'", "duration='0.5'")
						.replace("</channel>", "<item><media:content url='/v.mp4' medium='video'/></item></channel>"),
				feed(1).replace(" duration='5'", "").replace("</channel>", "<item><link>x</link></item></channel>"),
				feed(1).replace("duration='5'", "duration='1'").replace("</channel>", "<item><link>x</link></item></channel>")};
		// A holder array, so the single handler serves whichever feed the loop has set.
		byte[][] body = new byte[1][];
		host.createContext("/feed.xml", exchange -> {
			exchange.sendResponseHeaders(200, body[0].length);
			exchange.getResponseBody().write(body[0]);
			exchange.close();
		});
		try {
			for (int i = 0; i < feeds.length; i++) {
				body[0] = feeds[i].replace("'/a.img'", "'" + image + "'").getBytes(StandardCharsets.UTF_8);
				ActivityController<LFDPreviewActivity> preview = Robolectric.buildActivity(LFDPreviewActivity.class,
						call("[{'type':'MRSS','width':300,'height':200,'reloadDurationValue':5,'displayCycleValue':0,"
								+ "'mediaRssUrl':'127.0.0.1:" + host.getAddress().getPort() + "/feed.xml'}]")).setup();
				MediaRssView view = (MediaRssView) ((ViewGroup) screen(preview).getChildAt(0)).getChildAt(0);
				Bitmap shown = awaitPicture(view);
				assertEquals(i + ": the served picture", 64, shown.getWidth());
				// One second covers feed 0's half-second image. Sixty seconds is far past any
				// duration in the other feeds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 0 ? 1 : 60));
				if (i == 0) {
					assertTrue(view.getChildAt(0) instanceof VideoView); // half a second later
				} else if (i == 1) {
					assertTrue(view.getChildAt(0) instanceof ImageView); // with no duration the image stays
				} else {
					assertEquals(0, view.getChildCount()); // an item without media shows nothing
				}
				preview.pause().stop().destroy();
			}
		} finally {
			host.stop(0);
		}
	}

	/** Runs the main looper for up to 10 s until the view shows a picture, and gives its bitmap. */
	private static Bitmap awaitPicture(MediaRssView view) throws Exception {
		// The picture arrives through network threads, so the deadline is in wall-clock time.
		// Idling only drains the work already posted to the main thread.
		long end = System.currentTimeMillis() + 10000;
		while (!(view.getChildAt(0) instanceof ImageView) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the background download time to progress between drains.
			Thread.sleep(50);
		}
		// If the deadline passes without an ImageView, the cast or getDrawable fails here rather
		// than a later assertion.
		return ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
	}

	/**
	 * Builds an RSS 2.0 feed in the media namespace. Item i has link l<i>, media title T<i>, and
	 * identical values in every other field.
	 */
	private static String feed(int items) {
		StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<rss version='2.0' xmlns:media='http://search.yahoo.com/mrss/'><channel><title>t</title>");
		for (int i = 0; i < items; i++) {
			// The description is entity-escaped twice. The test's expected value "Hi 'x'" shows
			// that the parser strips the tag and turns the inner &quot; into a single quote.
			feed.append("<item><link>l").append(i).append("</link><pubDate>d</pubDate><media:title>T").append(i)
					.append("</media:title><media:description>&lt;b&gt;Hi&lt;/b&gt; &amp;quot;x&amp;quot;</media:description>")
					.append("<media:credit>me</media:credit><media:content url='/a.img' medium='image' duration='5'")
					.append(" type='image/png' width='64' height='32' fileSize='9'/><media:thumbnail url='/t.png'/></item>");
		}
		return feed.append("</channel></rss>").toString();
	}

	private static List<MediaRssNewsItem> parse(String feed) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the SAX events for media: elements carry the namespace URI and
		// local names that the parser receives.
		factory.setNamespaceAware(true);
		MediaRssParser parser = new MediaRssParser();
		factory.newSAXParser().parse(new InputSource(new StringReader(feed)), parser);
		return parser.getItemarrayList();
	}

	@Test
	public void feedItemsKeepTheirFieldsUpToTwenty() throws Exception {
		List<MediaRssNewsItem> items = parse(feed(25));
		// Twenty-five items go in and twenty come out: the parser keeps at most twenty.
		assertEquals(20, items.size());
		MediaRssNewsItem last = new MediaRssNewsItem();
		last.setLink("l19");
		last.setDate("d");
		last.setMediaTitle("T19");
		last.setMediaDescription("Hi 'x'");
		last.setMediaCredit("me");
		last.setMediaUrl("/a.img");
		last.setMediaMedium("image");
		last.setMediaDuration("5");
		last.setMediaType("image/png");
		last.setMediaWidth("64");
		last.setMediaHeight("32");
		last.setMediaFileSize("9");
		last.setMediaThumbnailUrl("/t.png");
		// Compares the whole item at index 19, the last one kept, field by field through equals.
		assertEquals(last, items.get(19));
		// A one-item feed yields one item, so the limit applies only above twenty.
		assertEquals(1, parse(feed(1)).size());
	}

	@Test
	public void clockAnglesFollowTheDialShape() throws Exception {
		Method calibrate = AnalogClockView.class.getDeclaredMethod("calibrateAngle", double.class, double.class,
				double.class);
		calibrate.setAccessible(true);
		AnalogClockView view = new AnalogClockView(RuntimeEnvironment.getApplication());
		// With equal first two arguments the angle passes through unchanged.
		assertEquals(30.0, (double) calibrate.invoke(view, 100.0, 100.0, 30.0), 1e-9);
		// With 200 and 100, the tangent of the result is twice the input's: 45° gives atan(2) =
		// 63.435°. 225° lands in the opposite half, at 180 + 63.435.
		assertEquals(63.435, (double) calibrate.invoke(view, 200.0, 100.0, 45.0), 1e-3);
		assertEquals(180 + 63.435, (double) calibrate.invoke(view, 200.0, 100.0, 225.0), 1e-3);
		// tan 300° = -1.732, doubled to -3.464. Its arctangent is -73.898°, which becomes 286.102°
		// in the fourth quadrant.
		assertEquals(286.102, (double) calibrate.invoke(view, 200.0, 100.0, 300.0), 1e-3);
		// At 90° the tangent is undefined, and the right angle maps to itself.
		assertEquals(90.0, (double) calibrate.invoke(view, 200.0, 100.0, 90.0), 1e-9);
	}

	@Test
	public void contentSettingsBecomeProperties() throws Exception {
		ImageElementProperties image = (ImageElementProperties) LFDPreviewActivity.buildProperties(PlayerType.IMAGE,
				new JSONObject("{'width':8,'height':9,'buttonMode':'1','bitmapRotation':90,'settings':{'inEffect':'fade',"
						+ "'direction':'left','duration':'00:01:02','clipLeft':'12.7','clipEnd':'00:05',"
						+ "'opacityType':'2','fillOpacity':'50','opacity':'10','rotation':'45.9'}}"));
		assertNull(image.getFile());
		assertEquals(90, image.getBitmapRotation());
		// Without an out effect the out-effect delay reads -1.
		assertEquals(-1, image.getOutEffectDelayMillis());
		// A duration of '00:01:02' is 62 seconds, which is 62000 ms.
		assertEquals(62000, image.getElementEffectParams().getInEffect().getDurationMillis());
		assertNull(image.getElementEffectParams().getOutEffect().getName());
		// '12.7' becomes 12 (fraction dropped), and the time-formatted clipEnd '00:05' becomes 0.
		assertEquals(12, image.getElementClipParams().getClipLeft());
		assertEquals(0, image.getElementClipParams().getClipEnd());
		// Fill opacity '50' is taken as a percentage of 255: 0.5 × 255 = 127.5.
		assertEquals(127.5f, image.getFillOpacity(), 1e-3);
		assertEquals(255f, image.getOpacity(), 1e-3);
		// '45.9' becomes 45, fraction dropped.
		assertEquals(45, image.getRotationAngle());
		ElementProperties rss = LFDPreviewActivity.buildProperties(PlayerType.MRSS,
				new JSONObject("{'width':8,'height':9,'mediaRssUrl':'u','fillType':'ORIGINAL_SIZE','settings':{'opacity':'50'}}"));
		assertEquals(ElementProperties.FILL_IN_TYPE.ORIGINAL_SIZE, rss.getFillType());
		// The MRSS element maps opacity '50' to 127.5 as well, while fillType is read from the top
		// level rather than from settings.
		assertEquals(127.5f, rss.getOpacity(), 1e-3);
	}
}
