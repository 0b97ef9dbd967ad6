package com.torralin.DeathMoto2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.engine.EngineEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torralin.AdCache;
import com.torralin.AdService;
import com.torralin.AdTimes;
import com.torralin.EngineInGame;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the game as Android does, with the engine's native calls recorded, and serves the ad
 * hosts from 127.0.0.1 through a proxy setting: each URL answers what a test put in served, or 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Filled by RecordingMain with one string per native call, in call order, for example "initGL
	 * 480x800". The list is synchronized because other threads may add to it while the test thread
	 * reads it.
	 */
	static final List<String> nativeCalls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keys are whole URLs such as PRIMARY, because a client that talks to an HTTP proxy sends the
	 * absolute URL as the request URI.
	 */
	protected static final Map<String, byte[]> served = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/**
	 * Every URL the handler received, in arrival order and including those answered 404, so tests
	 * can check the fetch order with requests.get(i).
	 */
	protected static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Static and created only once, so the server and its port outlive each test within the JVM;
	 * only the proxy selector is set again for every test.
	 */
	private static HttpServer server;

	/** Main with the engine's native calls recorded; all else is Main's own. */
	public static class RecordingMain extends Main {
		/**
		 * Each override only logs and never calls super, so no native engine code runs.
		 */
		@Override public void nativeInitGL(int w, int h) { nativeCalls.add("initGL " + w + "x" + h); }
		@Override public void nativeResize(int w, int h) { nativeCalls.add("resize " + w + "x" + h); }
		@Override public void nativeDrawIteration() { nativeCalls.add("draw"); }
		@Override public void nativeOnPause() { nativeCalls.add("pause"); }
		@Override public void nativeOnResume() { nativeCalls.add("resume"); }
		@Override public void nativeSendEvent(EngineEvent ev) {
			// Logs the event's fields separated by spaces, as in "event type action pointer x y
			// z".
			nativeCalls.add("event " + ev.type + " " + ev.action + " " + ev.pointer + " " + ev.x + " " + ev.y + " " + ev.z);
		}
	}

	@Before
	public void serveAdHosts() throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port, which is read back through getAddress
			// below; a backlog of 0 means the system default.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					String url = ex.getRequestURI().toString();
					requests.add(url);
					byte[] body = served.get(url);
					// A length of -1 sends the 404 with no body; for a 200 the exact length is
					// declared so the client reads body.length bytes.
					ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					OutputStream out = ex.getResponseBody();
					if (body != null) {
						out.write(body);
					}
					// Closing the stream ends the exchange, and this is needed for a 404 as well,
					// or the client keeps waiting.
					out.close();
				}
			});
			server.start();
		}
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
		// The selector is replaced for every test, so any URL connection that uses the default
		// selector goes to the local server whatever host it names. connectFailed is left empty,
		// so failures are neither retried nor logged.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// These lists and the AdTimes and EngineInGame statics keep their values between tests, so
		// they are reset by hand before each test runs.
		served.clear();
		requests.clear();
		nativeCalls.clear();
		AdTimes.mode = 0;
		AdTimes.lastTime = 0;
		AdTimes.interval = 0;
		AdTimes.pendingTime = 0;
		// selectedAdId is not public, so it is reset through reflection.
		ReflectionHelpers.setStaticField(EngineInGame.class, "selectedAdId", 0);
	}

	@After
	public void removeAdCache() throws Exception {
		// Waits first so the ad thread does not write into the cache while it is being deleted.
		awaitAdThread();
		// The path is null when the cache was never set up, and then there is nothing to remove.
		if (AdCache.getCachePath() != null) {
			AdCache.deleteRecursive(AdCache.getCachePath());
			// then /data/data/<package>, /data/data and /data, where the cache made them and they are empty
			for (File dir = new File(AdCache.getCachePath()).getParentFile(); dir.getParentFile() != null; dir = dir.getParentFile()) {
				// delete fails on a directory that is not empty, so only empty directories go. The
				// loop stops below the root, because only the root's parent is null.
				dir.delete();
			}
		}
	}

	/**
	 * Takes the activity through create, start, resume and visible, then runs the main looper so
	 * posted work, such as showing a dialog, is done before the activity is returned.
	 */
	protected static <T extends Main> T start(Class<T> cls) {
		T main = Robolectric.buildActivity(cls).create().start().resume().visible().get();
		idle();
		return main;
	}

	/**
	 * The tests show that the game asks PRIMARY first and BACKUP after it for the config, that
	 * SERVICE is fetched on the notification path, and that ZIP is the resurl1 that config gives.
	 */
	protected static final String PRIMARY = "http://cdn.gamestudio.example/gamestudio/android/ads/cfg/en/com.torralin.DeathMoto2.dat";
	protected static final String BACKUP = "http://www.gamestudio.example/gamestudio/android/ads/cfg/en/com.torralin.DeathMoto2.dat";
	protected static final String SERVICE = "http://cdn.ads.example/android/ads/cfg/en/com.torralin.DeathMoto2.dat";
	protected static final String ZIP = "http://res.ads.example/other/ad.zip";

	/** An ad config as the ad servers give it, with one ad: com.other.game. */
	protected static byte[] config(String version, int notification, int forcead) {
		// Each line is "[key]value" ended by CRLF, and the keys ending in 1 describe the one ad.
		// For example, config("3", 2, 1) yields [version1]3, [notification1]2 and [forcead]1.
		// notifytext1 holds language-tagged texts separated by |.
		return ("[interval]3600000\r\n[versionTime]1765500000\r\n[forcead]" + forcead + "\r\n"
				+ "[appurl1]market://details?id=com.other.game\r\n[packet1]com.other.game\r\n"
				+ "[resurl1]" + ZIP + "\r\n[version1]" + version + "\r\n[notification1]" + notification
				+ "\r\n[fullad1]1\r\n[notifytext1]{en}Try Other Game|{zh}other\r\n").getBytes();
	}

	/** Serves config at url and the ad's zip (ad.jpg, banner.png, icon.png). */
	protected static void serveAd(String url, byte[] config) throws IOException {
		// The config goes under the given url, but the zip always goes under ZIP and replaces any
		// zip served before.
		served.put(url, config);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : new String[] {"ad.jpg", "banner.png", "icon.png"}) {
			zip.putNextEntry(new ZipEntry(name));
			// Each entry is a 40x30 red bitmap, encoded as JPEG for ad.jpg and as PNG otherwise.
			// compress writes straight into the zip entry that is open, and PNG ignores the
			// quality of 90.
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.RED);
			bitmap.compress(name.endsWith("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, zip);
		}
		// Closing writes the zip's central directory, so the bytes must be taken only after this.
		zip.close();
		served.put(ZIP, bytes.toByteArray());
	}

	/** Saves the ad times (lastTime,interval,mode), then reports a connected Wi-Fi and waits for AdService. */
	protected static void connect(Main main, String times) throws Exception {
		// Writes the adtime file in the app's private files directory (mode 0 is MODE_PRIVATE),
		// with text such as "1,1000,1".
		FileOutputStream out = main.openFileOutput("adtime", 0);
		out.write(times.getBytes());
		out.close();
		// A CONNECTIVITY_ACTION broadcast carrying a connected Wi-Fi NetworkInfo; idle delivers it
		// to the app's receivers.
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(intent);
		idle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits while AdService's static instance is set, for up to five seconds.
				return ReflectionHelpers.getStaticField(AdService.class, "instance") == null;
			}
		});
	}

	/** Waits for the ad thread that the start began. */
	protected static void awaitAdThread() throws Exception {
		// Polls until EngineInGame's static instance is null. After five seconds it returns
		// without failing, and later asserts then report the problem.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getStaticField(EngineInGame.class, "instance") == null;
			}
		});
	}

	/** Lets Robolectric's MediaPlayer play any file, as the host would hold it: one second long. */
	static void registerMusic() {
		// Every data source is given a duration of 1000 ms and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	protected static String read(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		// The buffer is sized by available(), which is the file's remaining byte count, and the
		// text is decoded with the platform's default charset.
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		in.close();
		return new String(bytes);
	}

	/** The last view of that class in the game's layout, or null. */
	static <V> V child(Main main, Class<V> cls) {
		// The first child of the content view is taken to be the game's own layout, a ViewGroup.
		ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		V found = null;
		// Scans every direct child without stopping, so the last match wins; nested views are not
		// searched.
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (cls.isInstance(layout.getChildAt(i))) {
				found = cls.cast(layout.getChildAt(i));
			}
		}
		return found;
	}

	protected static void idle() {
		// Runs every task that is due now on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done answers true, for five seconds at most. */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Checks done before each sleep, so it returns at once if done is already true. The limit
		// is 500 rounds of 10 ms, about five seconds, and on timeout it returns without throwing.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
