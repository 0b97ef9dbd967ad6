/*
 * Checks the game's ad rules against GameTest's fake server, where served maps a URL to the bytes
 * it returns and requests records each URL fetched. The tests cover parsing a config entry,
 * keeping cache writes inside the cache directory, and whether the ad zip is downloaded depending
 * on version and installed packages. They also cover the branches the ad service takes on its
 * answer, closing files after timestamp and zip reads, and leaving no file behind after a failed
 * download.
 */
package com.torralin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.torralin.DeathMoto2.GameTest;
import com.torralin.DeathMoto2.Main;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class AdRulesTest extends GameTest {
	private static void write(String path, byte[] bytes) throws Exception {
		// Parent directories are made first so that writes into a fresh cache subdirectory
		// succeed.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		out.write(bytes);
		out.close();
	}

	@Test
	public void configParsingAndCacheDirRule() throws Exception {
		AdCache.init(RuntimeEnvironment.getApplication());
		String text = new String(config("3", 1, 0));
		// The config text built here has an entry 1 but no entry 2, and the first argument of
		// config shows up as the parsed version.
		assertTrue(AdConfig.hasEntry(text, 1));
		assertFalse(AdConfig.hasEntry(text, 2));
		AdConfig ad = new AdConfig(text, 1);
		// The four fields are compared as one list so that a mismatch shows all of them.
		assertEquals(Arrays.asList("com.other.game", "market://details?id=com.other.game", ZIP, "3"),
				Arrays.asList(ad.packetId, ad.appUrl, ad.resUrl, ad.version));
		assertEquals(AdConfig.NotificationType.notification_banner, ad.notificationType);
		assertTrue(ad.fullAd);
		assertEquals("Try Other Game", ad.notifyTexts.get("en"));
		assertEquals("other", ad.notifyTexts.get("zh"));

		// A packet name of ../escape would point the version file outside the cache. The test
		// requires saveVersion to write nothing there and loadVersion to report false.
		AdConfig escape = new AdConfig(text.replace("[packet1]com.other.game", "[packet1]../escape"), 1);
		escape.saveVersion();
		assertFalse(new File(AdCache.getCachePath() + "../escape/version").exists());
		assertFalse(escape.loadVersion());
	}

	@Test
	public void versionsSameKeptNewDownloadedInstalledSkipped() throws Exception {
		AdCache.init(RuntimeEnvironment.getApplication());
		String dir = AdCache.getCachePath() + "com.other.game/";
		write(AdCache.getCachePath() + "remote", config("3", 2, 1));
		// The cached version equals the served one and the zip is already present, so the first
		// start is expected to fetch only the config and be able to show a full ad.
		write(dir + "version", "[version]3".getBytes());
		serveAd(PRIMARY, config("3", 2, 1));
		write(dir + "ad.zip", served.get(ZIP));
		Main main = start(Main.class);
		awaitAdThread();
		assertEquals(Arrays.asList(PRIMARY), requests);
		assertTrue(TorralinAd.ShowFullAd(main, false));

		requests.clear();
		// Serving version 4 makes the next start fetch the zip as well and store [version]4.
		serveAd(PRIMARY, config("4", 2, 1));
		start(Main.class);
		awaitAdThread();
		assertEquals(Arrays.asList(PRIMARY, ZIP), requests);
		assertEquals("[version]4", read(dir + "version"));

		requests.clear();
		// The static field outlives each start, so it is set back to 0 before the third start.
		// Once com.other.game is installed, only the config is fetched and no full ad shows.
		ReflectionHelpers.setStaticField(EngineInGame.class, "selectedAdId", 0);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.other.game";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		serveAd(PRIMARY, config("5", 2, 1));
		main = start(Main.class);
		awaitAdThread();
		assertEquals(Arrays.asList(PRIMARY), requests);
		assertFalse(TorralinAd.ShowFullAd(main, false));
	}

	@Test
	public void adServiceIntervalAndForceadBranches() throws Exception {
		Main main = start(Main.class);
		awaitAdThread();
		// With the config's interval replaced by 0, no zip is fetched, and the first field of
		// adtime must be within a minute of now.
		served.put(SERVICE, new String(config("3", 1, 0)).replace("[interval]3600000", "[interval]0").getBytes());
		connect(main, "1,1000,1");
		assertFalse(requests.contains(ZIP));
		long lastTime = Long.parseLong(read(main.getFilesDir() + "/adtime").split(",")[0]);
		assertTrue(System.currentTimeMillis() - lastTime < 60000);

		requests.clear();
		serveAd(SERVICE, config("3", 1, 0));
		long now = System.currentTimeMillis();
		connect(main, now + ",0,1");
		assertFalse(requests.contains(ZIP));

		// The expected adtime line is 7200001,3600000,2, which is 1 plus twice 3600000, then
		// 3600000, then 2.
		connect(main, "1,1000,2");
		assertFalse(requests.contains(ZIP));
		assertEquals((1 + 2 * 3600000) + ",3600000,2", read(main.getFilesDir() + "/adtime"));

		serveAd(SERVICE, config("3", 1, 1));
		// The zip served is not a readable archive. The test still expects the zip request, one
		// notification and a fresh time in adtime.
		served.put(ZIP, "unreadable".getBytes());
		connect(main, "1,1000,2");
		assertTrue(requests.contains(ZIP));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		lastTime = Long.parseLong(read(main.getFilesDir() + "/adtime").split(",")[0]);
		assertTrue(System.currentTimeMillis() - lastTime < 60000);
	}

	@Test
	public void timestampsAndZipsCloseTheirFilesAndSkipBrokenEntries() throws Exception {
		AdCache.init(RuntimeEnvironment.getApplication());
		AdCache.downloadDir.mkdirs();
		// A .torralin file holding com.bad.game12 must not make com.bad.game count as recent.
		write(AdCache.downloadDir + "/.torralin", "com.bad.game12".getBytes());
		assertFalse(AdCache.isRecent("com.bad.game"));
		AdCache.recordTimestamp("com.other.game");
		assertTrue(AdCache.isRecent("com.other.game"));
		serveAd(PRIMARY, config("3", 2, 1));
		write(AdCache.getCachePath() + "closed.zip", served.get(ZIP));
		assertNotNull(AdCache.loadBitmapFromZip(AdCache.getCachePath() + "closed.zip", "icon.png"));
		String open = "";
		// Reads the link target of each of this process's open descriptors under /proc/self/fd;
		// entries that cannot be read are skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open += Files.readSymbolicLink(fd.toPath()) + "\n";
			} catch (IOException e) {
			}
		}
		// Neither the timestamp file nor the zip may still be open after the reads above.
		assertFalse(open, open.contains(".torralin") || open.contains("closed.zip"));
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		AdCache.init(RuntimeEnvironment.getApplication());
		String path = AdCache.getCachePath() + "missing.zip";
		write(path, "old".getBytes());
		// This download is expected to fail, and afterwards neither the old file nor its .tmp may
		// exist.
		assertFalse(AdCache.downloadFile("http://res.ads.example/missing.zip", path));
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".tmp").exists());
	}
}
