/*
 * Checks what the first screen shows after start, and how the activity lifecycle reaches the GL
 * view, the full-screen ad and the background music.
 */
package com.torralin.DeathMoto2;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ProgressBar;

import com.engine.EngineActive;
import com.engine.EngineGLView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class StartTest extends GameTest {
	@Test
	public void startShowsGlViewSpinnerAndAuthorizeDialog() {
		Main main = start(Main.class);
		assertNotNull(child(main, EngineGLView2.class));
		assertNotNull(child(main, ProgressBar.class));
		// The authorize dialog is the latest dialog shown once start returns.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("No", ((Button) dlg.findViewById(R.id.enable_no_btn)).getText().toString());
		assertEquals("Accept", ((Button) dlg.findViewById(R.id.enable_accept_btn)).getText().toString());
	}

	@Test
	public void lifecycleReachesGlViewAdsAndSound() throws Exception {
		// setup takes the activity from create through visible; RecordingMain logs the native
		// calls instead of running them.
		ActivityController<RecordingMain> controller = Robolectric.buildActivity(RecordingMain.class).setup();
		idle();
		EngineActive.ShowFullSceneAd();
		// Registered before playing, so the MediaPlayer shadow accepts the file and reports it as
		// playing.
		registerMusic();
		EngineActive.playBackgroundMusic("share.jpg", true);
		idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing() && EngineActive.isBackgroundMusicPlaying());
		controller.pause().stop();
		// The native pause call may arrive from another thread, so the test polls for it instead
		// of checking at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nativeCalls.contains("pause");
			}
		});
		assertTrue(nativeCalls.contains("pause"));
		// Destroying the activity must dismiss the ad dialog and stop the music.
		controller.destroy();
		idle();
		assertFalse(ad.isShowing());
		assertFalse(EngineActive.isBackgroundMusicPlaying());
	}
}
