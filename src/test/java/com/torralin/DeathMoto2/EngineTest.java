/*
 * Exercises the static EngineActive entry points on a started Main and checks their Android
 * effects through Robolectric shadows: dialogs, a toast, started intents, the loading spinner,
 * music and effects, sensors, device facts and quitting. RecordingMain is used where the test
 * needs the native calls. GameTest collects them as text in nativeCalls, possibly from another
 * thread, so awaitCall waits for a given call and fails with the whole list if it never arrives.
 */
package com.torralin.DeathMoto2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.engine.EngineActive;
import com.engine.EngineGLView2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

public class EngineTest extends GameTest {
	/**
	 * The store link for this package, which the default share texts are expected to end with.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.torralin.DeathMoto2";

	private static Intent nextStarted(Main main) {
		// Pops the oldest started intent not yet checked, so each call sees the next one; it
		// returns null when there is none.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String sharedText(Main main) {
		Intent chooser = nextStarted(main);
		// share wraps the send intent in a chooser, so the send intent is read from EXTRA_INTENT,
		// and the attached image file must exist.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static void awaitCall(final String call) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nativeCalls.contains(call);
			}
		});
		// Asserting again after the wait gives a message listing every recorded call when the wait
		// ran out.
		assertTrue(nativeCalls + " lacks " + call, nativeCalls.contains(call));
	}

	@Test
	public void engineDialogsTipsLinkAndStore() {
		Main main = start(Main.class);
		EngineActive.showMessageBox("Title", "Body");
		// idle() follows each call so that any work queued on the main looper has run before the
		// check.
		idle();
		AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Body", ((TextView) box.findViewById(android.R.id.message)).getText().toString());
		EngineActive.ShowTips("tip");
		idle();
		assertEquals("tip", ShadowToast.getTextOfLatestToast());
		EngineActive.ShowLink("http://game.example/x");
		idle();
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://game.example/x", view.getDataString());
		EngineActive.ShowPayStore();
		idle();
		AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Is not opening...", ((TextView) store.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void sharingFromCoverScoreAndTools() {
		Main main = start(Main.class);
		EngineActive.ShowShareFromCover();
		idle();
		// The cover share holds the label and the store link, while the score share puts the
		// score, here 42, between them.
		assertEquals("I'm playing DeathMoto2, " + STORE, sharedText(main));
		EngineActive.ShowShareFromScore("42");
		idle();
		assertEquals("I'm playing DeathMoto2, I got new score :42 , " + STORE, sharedText(main));

		// Once the package is installed, hasShareTool is true and the fixed-tool share goes to it
		// directly, so the started intent is the send itself rather than a chooser.
		install("com.tool.share");
		assertTrue(EngineActive.hasShareTool("com.tool.share"));
		EngineActive.ShareAppFixTool("com.tool.share");
		idle();
		Intent send = nextStarted(main);
		assertEquals("com.tool.share", send.getPackage());
		assertEquals("I'm playing DeathMoto2, " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
		EngineActive.ShareAppFixToolUrl("com.tool.share", "http://game.example/s");
		idle();
		// The URL variant puts the given link in place of the store link.
		assertEquals("I'm playing DeathMoto2, http://game.example/s", nextStarted(main).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareRulesChineseTextAndMissingTool() {
		Main main = start(Main.class);
		assertFalse(EngineActive.hasShareTool("com.tool.missing"));
		EngineActive.ShareAppFixTool("com.tool.missing");
		idle();
		// For a package that is not installed, nothing is started.
		assertNull(nextStarted(main));

		install("com.tool.share");
		// Under a Chinese default locale a different text is expected. The finally block restores
		// Locale.US so that later code sees English.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			EngineActive.ShareAppFixToolUrl("com.tool.share", "http://game.example/s");
			idle();
		} finally {
			Locale.setDefault(Locale.US);
		}
		assertEquals("一起来玩 DeathMoto2, http://game.example/s", nextStarted(main).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loadingSpinnerShowsAndHides() {
		Main main = start(Main.class);
		ProgressBar spinner = child(main, ProgressBar.class);
		EngineActive.ShowLoading();
		idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		EngineActive.HideLoading();
		idle();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void backgroundMusicAndEffects() {
		start(Main.class);
		registerMusic();
		EngineActive.preloadBackgroundMusic("share.jpg");
		// share.jpg is the asset used here for both the music and the effects.
		EngineActive.playBackgroundMusic("share.jpg", false);
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		EngineActive.pauseBackgroundMusic();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.resumeBackgroundMusic();
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		EngineActive.setBackgroundMusicVolume(0.25f);
		// The delta is 0 because 0.25 lies inside 0..1 and is stored unchanged.
		assertEquals(0.25f, EngineActive.getBackgroundMusicVolume(), 0f);
		EngineActive.stopBackgroundMusic();
		// Stopping releases the player, so nothing reports as playing afterwards.
		assertFalse(EngineActive.isBackgroundMusicPlaying());

		EngineActive.preloadEffect("share.jpg");
		int stream = EngineActive.playEffect("share.jpg", true);
		// A stream id of 0 would mean the pool could not start a stream.
		assertTrue(stream != 0);
		EngineActive.pauseEffect(stream);
		EngineActive.resumeEffect(stream);
		EngineActive.setEffectRate(stream, 1.5f);
		EngineActive.setEffectsVolume(0.75f);
		assertEquals(0.75f, EngineActive.getEffectsVolume(), 0f);
		EngineActive.stopEffect(stream);
		EngineActive.unloadEffect("share.jpg");
		// An asset that does not exist is logged and yields 0.
		assertEquals(0, EngineActive.playEffect("missing.ogg", false));
		EngineActive.end();
		// end puts the effects volume back to 0.5 from the 0.75 set above.
		assertEquals(0.5f, EngineActive.getEffectsVolume(), 0f);
	}

	@Test
	public void musicLoopsAndRewindsAndEffectsPauseAndResumeAll() {
		start(Main.class);
		registerMusic();
		EngineActive.playBackgroundMusic("share.jpg", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After 1.5 s of looper time the non-looping track is expected to have ended, while the
		// looping one is still expected to play after 2.5 s.
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		EngineActive.rewindBackgroundMusic();
		assertTrue(EngineActive.isBackgroundMusicPlaying());
		EngineActive.playBackgroundMusic("share.jpg", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(EngineActive.isBackgroundMusicPlaying());

		int stream = EngineActive.playEffect("share.jpg", false);
		EngineActive.pauseAllEffects();
		EngineActive.resumeAllEffects();
		EngineActive.stopAllEffects();
		// After stopAllEffects, the next play is expected to return the same stream id as the one
		// before.
		assertEquals(stream, EngineActive.playEffect("share.jpg", false));
	}

	@Test
	public void accelerometerReadingReachesTheEngine() throws Exception {
		RecordingMain main = start(RecordingMain.class);
		ShadowSensorManager sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		EngineActive.enableAccelerometer();
		// Enabling registers exactly one listener, and disabling leaves none.
		assertEquals(1, sensors.getListeners().size());
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {1f, 2f, 9.5f}).build());
		// The numbers line up with EngineEvent's fields in order: type 1, action 0, pointer 0,
		// then x 1.0, y 2.0 and z 9.5.
		awaitCall("event 1 0 0 1.0 2.0 9.5");
		EngineActive.disableAccelerometer();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void touchesDrawingAndPauseReachTheEngine() throws Exception {
		RecordingMain main = start(RecordingMain.class);
		EngineGLView2 view = child(main, EngineGLView2.class);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		// Touch down at (10, 20) gives type 0, action 0 and pointer 0, with z left at 0.0.
		awaitCall("event 0 0 0 10.0 20.0 0.0");
		nativeCalls.clear();
		// The renderer is read from GLSurfaceView's private mRenderer field and called on the test
		// thread, so the calls happen in a known order.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		// The first surface size goes to initGL and later sizes go to resize, through the
		// renderer's initialized flag.
		assertEquals("[initGL 800x480, resize 480x800, draw]", nativeCalls.toString());
		main.onPause();
		// Pause and resume reach the engine through queued events, hence the waits.
		awaitCall("pause");
		main.onResume();
		awaitCall("resume");
	}

	@Test
	public void deviceFacts() throws Exception {
		start(Main.class);
		assertEquals(Locale.getDefault().getLanguage(), EngineActive.getCurrentLanguage());
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		// The first line of /proc/meminfo is the total in kB, and dividing by 1024 gives MB; for
		// example 2048000 kB gives 2000.
		long kb = Long.parseLong(meminfo.readLine().split("\\s+")[1]);
		meminfo.close();
		assertEquals(kb / 1024, EngineActive.GetDeviceMemory());
		// The device id is read only after READ_PHONE_STATE is granted, and the shadow returns the
		// id set here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) EngineActive.engineActive.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", EngineActive.GetDeviceID());
		assertEquals("googleplay", EngineActive.GetPublishPlatform());
		assertEquals("com.torralin.DeathMoto2", EngineActive.getAppPackageName());
	}

	@Test
	public void quitAppStopsSoundAndKillsTheProcess() {
		start(Main.class);
		registerMusic();
		EngineActive.playBackgroundMusic("share.jpg", true);
		EngineActive.quitApp();
		assertFalse(EngineActive.isBackgroundMusicPlaying());
		// quitApp must stop the music, and the shadow records the kill of this process instead of
		// ending it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
