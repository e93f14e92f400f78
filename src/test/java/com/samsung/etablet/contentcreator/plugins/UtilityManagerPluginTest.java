/*
 * Tests UtilityManagerPlugin's numbered actions through AppHarness: settings pages, callbacks kept
 * for Wi-Fi and lifecycle events, values kept in AppSettings, archive extraction, firmware check
 * and download, design element installation and a TLS probe. Network cases talk to local servers
 * on loopback (FileHost, FirmwareService, raw sockets, an HttpServer and TlsPeer); those made
 * through the helpers or a sockets list are closed in tearDown, and the firmware service address
 * is passed through the firmware.service.url system property. Many actions answer from background
 * threads, so until polls the main looper until the last result text is one of the expected final
 * answers. Free space comes from StatFs stats registered for the external storage root, and zero
 * stats make downloads and installs answer 8024.
 */
package com.samsung.etablet.contentcreator.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.samsung.etablet.contentcreator.R;

import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.StoragePaths;
import stubs.FileHost;
import stubs.FirmwareService;
import stubs.TlsPeer;
import testutil.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class UtilityManagerPluginTest {
	private static final String P = "UtilityManagerPlugin";
	private AppHarness h;
	private File root;
	/**
	 * Everything added here is closed in tearDown, including the lambdas wrapping HttpServer.stop.
	 */
	private final List<AutoCloseable> servers = new ArrayList<>();

	@Before
	public void setUp() {
		h = AppHarness.start();
		root = Environment.getExternalStorageDirectory();
		// Registers 100000 blocks in total, free and available so the free-space checks pass by
		// default.
		ShadowStatFs.registerStats(root, 100000, 100000, 100000);
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so a later test does not reach a service stopped in tearDown.
		System.clearProperty("firmware.service.url");
		for (AutoCloseable server : servers) server.close();
	}

	private static String msg(PluginResult r) {
		// Falls back to getMessage for results not built from a string.
		return r.getStrMessage() != null ? r.getStrMessage() : r.getMessage();
	}

	/** Runs the main looper until a result in finals arrives; returns every result text. */
	private List<String> until(AppHarness.Recorder r, String... finals) throws InterruptedException {
		// A 20 s wall-clock limit, since background threads work in real time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> texts = new ArrayList<>();
			// Background threads add results, so the texts are copied under the list's lock before
			// being checked.
			synchronized (r.results) {
				for (PluginResult p : r.results) texts.add(msg(p));
			}
			// Only the last text has to be final; earlier progress texts stay in the returned list
			// so callers can check the sequence.
			if (!texts.isEmpty() && Arrays.asList(finals).contains(texts.get(texts.size() - 1))) return texts;
			Thread.sleep(20);
		}
		throw new AssertionError("no result among " + Arrays.toString(finals) + ": " + r.results.size());
	}

	/**
	 * Arguments alternate entry name and text, e.g. ("Res/a.txt", "A") gives one entry holding the
	 * byte A.
	 */
	private static File zip(File file, String... namesAndTexts) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
			}
		}
		return file;
	}

	private String host(File folder) throws Exception {
		// Port 0 picks a free port; the URL uses the real bound port and ends with / so callers
		// append file names.
		HttpServer server = FileHost.start(folder, 0);
		servers.add(() -> server.stop(0));
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private File firmwareService(String name, int size) throws Exception {
		// A firmware file of size zero bytes with the given name, served by the stub service whose
		// address is published through the system property.
		File fw = new File(Files.createTempDirectory("fw").toFile(), name);
		Files.write(fw.toPath(), new byte[size]);
		HttpServer server = FirmwareService.start(fw, 0);
		servers.add(() -> server.stop(0));
		System.setProperty("firmware.service.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/lms/ag/SVCGW");
		return fw;
	}

	@Test
	public void settingsPagesOpen() throws Exception {
		// Drops activities started earlier, so the next started activity is the one from the
		// action.
		shadowOf(h.activity).clearNextStartedActivities();
		h.exec(P, "7012", "");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(h.activity).getNextStartedActivity().getAction());
		h.exec(P, "7021", "");
		Intent store = shadowOf(h.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is opened with the app's own package id in the URL.
		assertTrue(store.getDataString().contains("id=com.samsung.etablet.contentcreator"));
	}

	@Test
	public void wifiStateNowAndOnEachChange() throws Exception {
		((WifiManager) h.activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		AppHarness.Recorder r = h.exec(P, "7014", "");
		// With Wi-Fi off the answer is "0"; the broadcast then sends "1" to the same callback.
		assertEquals("0", msg(r.last()));
		h.activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", msg(r.last()));
		// The callback is kept, so it keeps receiving later Wi-Fi changes.
		assertTrue(r.last().getKeepCallback());
	}

	@Test
	public void eventBridgeGetsLifecycleEvents() throws Exception {
		AppHarness.Recorder r = h.exec(P, "7022", "");
		// Registering answers nothing at once; pause sends "2" and resume sends "1".
		assertTrue(r.results.isEmpty());
		h.controller.pause();
		assertEquals("2", msg(r.last()));
		h.controller.resume();
		assertEquals("1", msg(r.last()));
		assertTrue(r.last().getKeepCallback());
	}

	@Test
	public void manufacturerCheckAndKeyboard() throws Exception {
		ShadowBuild.setManufacturer("SAMSUNG");
		// The answer follows the manufacturer string set just before the call, "false" for
		// "other".
		assertEquals("true", msg(h.exec(P, "7026", "").last()));
		ShadowBuild.setManufacturer("other");
		assertEquals("false", msg(h.exec(P, "7026", "").last()));
		assertEquals("true", msg(h.exec(P, "7027", "").last()));
	}

	@Test
	public void applicationModeIsKeptWhereItIsRead() throws Exception {
		// The mode is echoed and stored as playerType on the AppSettings singleton.
		assertEquals("4", msg(h.exec(P, "7020", "\"4\"").last()));
		assertEquals(4, AppSettings.getInstance().playerType);
		// the next start reads it back and opens the quick start page
		AppHarness next = AppHarness.start();
		assertEquals("file:///android_asset/www/quickstart/QuickStart.html?path=" + StoragePaths.externalStoragePath,
				shadowOf((WebView) next.activity.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());
	}

	@Test
	public void resourceArchiveCheckAndExtract() throws Exception {
		// Only checks whether the archive exists in resourceDir: "false" before it is written,
		// "true" after.
		assertEquals("false", msg(h.exec(P, "7024", "\"res.zip\"").last()));
		zip(new File(StoragePaths.resourceDir, "res.zip"), "Res/a.txt", "A");
		assertEquals("true", msg(h.exec(P, "7024", "\"res.zip\"").last()));
		// Extraction answers a single "true" and writes the entries under resourceDir; a missing
		// archive gives a single "false".
		assertEquals(Arrays.asList("true"), until(h.exec(P, "7023", "\"res.zip\""), "true", "false"));
		assertTrue(new File(StoragePaths.resourceDir, "Res/a.txt").isFile());
		assertEquals(Arrays.asList("false"), until(h.exec(P, "7023", "\"none.zip\""), "true", "false"));
	}

	@Test
	public void templateUnzipThenWaitAnswersItsResult() throws Exception {
		File templates = new File(StoragePaths.externalStoragePath, ".ETabletAuthor/FreeTemplates");
		// T2/T2: a file named like its folder
		zip(new File(templates, "t.zip"), "T1/template.lfd", "<lfd/>", "T2/T2", "<lfd/>");
		// Unzipping answers "true", places both entries and removes the archive.
		assertEquals("true", until(h.exec(P, "7015", ""), "true", "false").get(0));
		assertTrue(new File(templates, "T1/template.lfd").isFile());
		assertTrue(new File(templates, "T2/T2").isFile());
		assertFalse(new File(templates, "t.zip").exists());
		AppHarness.Recorder wait = h.exec(P, "7025", "");
		for (int i = 0; i < 200 && wait.results.isEmpty(); i++) {
			// idleFor advances the looper clock by 100 ms each round so delayed posts run while
			// waiting for the answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals("true", msg(wait.last()));
		assertTrue(AppUtils.isAssetsCopied(h.activity.prefs));
	}

	@Test
	public void firmwareCheckThenDownload() throws Exception {
		// The offered version is the file name without .bin, T-1.0.2, for 30000 bytes.
		firmwareService("T-1.0.2.bin", 30000);
		h.exec(P, "7020", "2");
		// A check with an older version answers the offered version first, then 8016.
		assertEquals(Arrays.asList("T-1.0.2", "8016"), until(h.exec(P, "7016", "[\"T-1.0.1\",\"P1\",\"PT\"]"), "8016"));
		List<String> download = until(h.exec(P, "7017", ""), "8011", "8012", "8024");
		assertEquals("8011", download.get(download.size() - 1));
		// The progress text before the final answer has a first number from 0 to 50, and the total
		// 29 KB is 30000 / 1024 rounded down.
		assertTrue(download.get(download.size() - 2).matches("(\\d|[1-4]\\d|50)>>>>\\d+ K?B/29 KB"));
		// Named from the protocol type and version in mode 2's folder; in mode 5 the cancel test
		// expects TIZEN_S5/Firmware and a _swuimage.bem name instead.
		File saved = new File(root, ".ETabletAuthor/RHE/Firmware/PT_T-1.0.2_upgrade.msd");
		assertEquals(30000, saved.length());
		assertEquals(saved.getAbsolutePath(), AppUtils.getFirmwarePath(h.activity.prefs));
		// the same version again is already downloaded; the current version is no update
		assertEquals("8017", until(h.exec(P, "7016", "[\"T-1.0.1\",\"P1\",\"PT\"]"), "8017", "8016").get(1));
		// The lower-case t-1.0.2 still counts as the offered version.
		assertEquals("8014", until(h.exec(P, "7016", "[\"t-1.0.2\",\"P1\",\"PT\"]"), "8014").get(1));
	}

	@Test
	public void firmwareCheckErrorsAndUnreachableService() throws Exception {
		firmwareService("T-2.bin", 10);
		// An empty second argument answers only 8014.
		assertEquals(Arrays.asList("8014"), until(h.exec(P, "7016", "[\"T-1\",\"\",\"PT\"]"), "8014"));
		// Port 9 on loopback has no listener here, so the check answers only 8012.
		System.setProperty("firmware.service.url", "http://127.0.0.1:9/lms/ag/SVCGW");
		assertEquals(Arrays.asList("8012"), until(h.exec(P, "7016", "[\"T-1\",\"P1\",\"PT\"]"), "8012"));
	}

	@Test
	public void firmwareDownloadFailures() throws Exception {
		firmwareService("T-3.bin", 5000);
		// The check runs first so a download URL is known.
		until(h.exec(P, "7016", "[\"T-1\",\"P1\",\"PT\"]"), "8016");
		h.exec(P, "7020", "0");
		// In mode 0 the download answers 8012 at once.
		assertEquals("8012", until(h.exec(P, "7017", ""), "8011", "8012", "8024").get(0));
		h.exec(P, "7020", "4");
		ShadowStatFs.registerStats(root, 0, 0, 0);
		// In mode 4 with zero free space, the download answers only 8024.
		assertEquals(Arrays.asList("8024"), until(h.exec(P, "7017", ""), "8011", "8012", "8024"));
		// a host that takes the request and never answers: failure once the 10 s without data have passed
		ShadowStatFs.registerStats(root, 100000, 100000, 100000);
		// Backlog 5 lets connections be accepted by the system while nothing ever answers.
		java.net.ServerSocket silent = new java.net.ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		servers.add(silent);
		// The download URL is set directly on AppSettings, skipping the check.
		AppSettings.getInstance().firmwareUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/fw.bin";
		AppHarness.Recorder stalled = h.exec(P, "7017", "");
		for (int i = 0; i < 100 && stalled.results.isEmpty(); i++) {
			h.idle(10000);
			Thread.sleep(20);
		}
		// Exactly one answer, so the stall does not also produce a second failure.
		assertEquals(1, stalled.results.size());
		assertEquals("8012", msg(stalled.last()));
	}

	@Test
	public void cancelStopsTheFirmwareDownload() throws Exception {
		// Counted down once half the body has left the server, so the cancel is sent mid-download.
		java.util.concurrent.CountDownLatch halfSent = new java.util.concurrent.CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/fw.bin", exchange -> {
			// Announces 4000 bytes, sends 2000, then waits up to 5 s for the cancelled flag before
			// sending the rest.
			exchange.sendResponseHeaders(200, 4000);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[2000]);
				out.flush();
				halfSent.countDown();
				for (int i = 0; i < 500 && !AppSettings.getInstance().cancelled; i++) Thread.sleep(10);
				out.write(new byte[2000]);
			} catch (Exception e) {
				// client closed
			}
		});
		slow.start();
		servers.add(() -> slow.stop(0));
		AppSettings settings = AppSettings.getInstance();
		settings.firmwareUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/fw.bin";
		// Version and protocol type are set directly, with no check call.
		settings.version = "T-9";
		settings.protocolType = "PT";
		h.exec(P, "7020", "5");
		AppHarness.Recorder r = h.exec(P, "7017", "");
		assertTrue(halfSent.await(10, java.util.concurrent.TimeUnit.SECONDS));
		// The cancel comes only after half the body has arrived.
		h.exec(P, "7019", "");
		List<String> results = until(r, "8011", "8012");
		assertEquals("8012", results.get(results.size() - 1));
		// A cancelled download leaves no firmware file.
		assertFalse(new File(root, ".ETabletAuthor/TIZEN_S5/Firmware/PT_T-9_swuimage.bem").exists());
	}

	@Test
	public void designElementsDownloadAndInstall() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		zip(new File(site, "pack.zip"), "Elements/e1.png", "png", "Elements/sub/e2.txt", "x");
		// The argument is the archive URL and the target folder joined by >>>>.
		List<String> results = until(h.exec(P, "7018", "\"" + host(site) + "pack.zip>>>>DE/Pack\""), "8021", "8022", "8020");
		// The last three answers are "100", "8019" and "8021".
		assertEquals(Arrays.asList("100", "8019", "8021"), results.subList(results.size() - 3, results.size()));
		assertTrue(new File(root, "DE/Pack/Elements/sub/e2.txt").isFile());
		// Entries are installed under the target folder, nested folders included, and the
		// downloaded archive is removed.
		assertFalse(new File(root, "DE/Pack/pack.zip").exists());
	}

	@Test
	public void designElementsFailures() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		// The second entry's name climbs two folders above wherever it is extracted.
		zip(new File(site, "evil.zip"), "ok.txt", "1", "../../outside.txt", "2");
		String url = host(site);
		// Without the >>>> folder part, and for an archive the host lacks, the only answer is
		// 8020.
		assertEquals(Arrays.asList("8020"), until(h.exec(P, "7018", "\"" + url + "evil.zip\""), "8020"));
		assertEquals(Arrays.asList("8020"), until(h.exec(P, "7018", "\"" + url + "missing.zip>>>>DE/M\""), "8020"));
		List<String> install = until(h.exec(P, "7018", "\"" + url + "evil.zip>>>>DE/Evil\""), "8021", "8022");
		assertEquals("8022", install.get(install.size() - 1));
		// The install ends with 8022 and nothing is written above root.
		assertFalse(new File(root, "outside.txt").exists());
		ShadowStatFs.registerStats(root, 0, 0, 0);
		// With zero free space the only answer is 8024.
		assertEquals(Arrays.asList("8024"), until(h.exec(P, "7018", "\"" + url + "evil.zip>>>>DE/Evil\""), "8024"));
	}

	@Test
	public void tlsProbeOfHostOnPort58443() throws Exception {
		javax.net.ssl.SSLServerSocket peer = TlsPeer.start(TlsPeer.PORT);
		try {
			assertEquals(Arrays.asList("8029"), until(h.exec(P, "7013", "\"127.0.0.1\""), "8029", "8030"));
		} finally {
			peer.close();
		}
		assertEquals(Arrays.asList("8030"), until(h.exec(P, "7013", "\"127.0.0.1\""), "8029", "8030"));
	}
}
