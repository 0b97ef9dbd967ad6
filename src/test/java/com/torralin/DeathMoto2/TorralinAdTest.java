/*
 * Tests the game's own ads: the consent dialog and the choice it saves, fetching the config from
 * PRIMARY and then BACKUP, downloading and caching the ad zip, and the full-screen, quit,
 * notification and more-games screens. Each test serves ad data through GameTest's local proxy,
 * and several read back the saved adtime file.
 */
package com.torralin.DeathMoto2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.view.ViewGroup;

import com.engine.EngineActive;
import com.torralin.AdCache;
import com.torralin.AdTimes;
import com.torralin.EngineAd;
import com.torralin.EngineMoreGames;
import com.torralin.FullAdView;
import com.torralin.TorralinAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

public class TorralinAdTest extends GameTest {
	/**
	 * The saved ad times as text, "lastTime,interval,mode".
	 */
	private static String savedTimes(Main main) throws Exception {
		return read(main.getFilesDir() + "/adtime");
	}

	@Test
	public void authorizeDialogNoAndAcceptSaveTheChoice() throws Exception {
		Main main = start(Main.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.enable_no_btn).performClick();
		// No saves mode 2 as the last field, and Accept later saves mode 1.
		assertTrue(savedTimes(main).endsWith(",2"));
		// Resets the mode and deletes the file so the next start asks again.
		AdTimes.mode = 0;
		main.deleteFile("adtime");
		main = start(Main.class);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.enable_accept_btn).performClick();
		assertFalse(dlg.isShowing());
		assertTrue(savedTimes(main).endsWith(",1"));
		AdTimes.mode = 0;
		// On the third start, mode 1 is loaded from the file and no new dialog appears, so the
		// latest dialog is still the Accept one.
		start(Main.class);
		assertEquals(1, AdTimes.mode);
		assertSame(dlg, ShadowDialog.getLatestDialog());
	}

	@Test
	public void adThreadTakesBackupConfigDownloadsAdAndSelectsIt() throws Exception {
		// Only BACKUP is served, so PRIMARY answers 404 and the game falls back.
		serveAd(BACKUP, config("3", 2, 1));
		Main main = start(Main.class);
		awaitAdThread();
		assertEquals(PRIMARY, requests.get(0));
		assertEquals(BACKUP, requests.get(1));
		assertEquals(ZIP, requests.get(2));
		assertTrue(new File(AdCache.getCachePath() + "com.other.game/ad.zip").exists());
		assertEquals(1765500000L, TorralinAd.GetVersionTime());
		// The saved interval matches the config's [interval]3600000.
		assertTrue(savedTimes(main).contains(",3600000,"));
		assertTrue(TorralinAd.ShowFullAd(main, false));
	}

	@Test
	public void fullAdShowsImageAndCloseAndOpensTheAppUrl() throws Exception {
		serveAd(PRIMARY, config("3", 2, 1));
		Main main = start(Main.class);
		awaitAdThread();
		// Only PRIMARY is served, so exactly two requests happen: the config and then the zip.
		assertEquals(1, requests.size() - 1);
		assertTrue(TorralinAd.ShowFullAd(main, false));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		// The view with id 1 sits in a parent whose child 0 is the ad image and child 1 the close
		// button.
		ViewGroup root = (ViewGroup) dlg.findViewById(1).getParent();
		FullAdView ad = (FullAdView) root.getChildAt(0);
		assertNotNull(ad.getDrawable());
		assertNotNull(((ImageButton) root.getChildAt(1)).getDrawable());
		// Clicking the image opens appurl1, and after idle the dialog has closed.
		ad.performClick();
		assertEquals("market://details?id=com.other.game", shadowOf(main).getNextStartedActivity().getDataString());
		idle();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void quitShowsRateDialogOrQuitAd() throws Exception {
		// Nothing is served at first, so there is no ad and the quit call shows the Rate/Quit
		// dialog; the second start, with an ad served, shows the quit ad instead.
		Main main = start(Main.class);
		awaitAdThread();
		EngineActive.ShowQuitAd();
		idle();
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Rate", rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Quit", rate.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		rate.dismiss();

		serveAd(PRIMARY, config("3", 2, 1));
		main = start(Main.class);
		awaitAdThread();
		EngineActive.ShowQuitAd();
		idle();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) quit.findViewById(R.id.quit_image)).getDrawable());
		assertNotNull(quit.findViewById(R.id.quit_yes_btn));
		quit.findViewById(R.id.quit_more_btn).performClick();
		// The More button starts the EngineMoreGames activity.
		assertEquals("com.torralin.EngineMoreGames", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		quit.findViewById(R.id.quit_cancel_btn).performClick();
		idle();
		assertFalse(quit.isShowing());
	}

	@Test
	public void notificationAdOpensEngineAdOnceAnHour() throws Exception {
		// The public Downloads directory is created before the service runs.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		// Served at SERVICE with forcead 0.
		serveAd(SERVICE, config("3", 2, 0));
		Main main = start(Main.class);
		awaitAdThread();
		// Saved times of lastTime 1, interval 1000 and mode 1.
		connect(main, "1,1000,1");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.icz_notification, note.contentView.getLayoutId());
		// getSavedIntent returns the intent wrapped in the notification's PendingIntent.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		EngineAd ad = Robolectric.buildActivity(EngineAd.class, open).create().start().resume().get();
		ImageView image = (ImageView) ad.findViewById(R.id.imageBtn);
		assertNotNull(image.getDrawable());
		image.performClick();
		assertEquals("market://details?id=com.other.game", shadowOf(ad).getNextStartedActivity().getDataString());
		assertTrue(ad.isFinishing());
		// A fresh instance is created, and its close button finishes it too.
		ad = Robolectric.buildActivity(EngineAd.class, open).create().get();
		ad.findViewById(R.id.ad_close_btn).performClick();
		assertTrue(ad.isFinishing());
		// With the cached "remote" file deleted, EngineAd finishes as soon as it is created.
		new File(AdCache.getCachePath() + "remote").delete();
		assertTrue(Robolectric.buildActivity(EngineAd.class, open).create().get().isFinishing());

		nm.cancelAll();
		// A second connect with the same saved times posts no new notification.
		connect(main, "1,1000,1");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void moreGamesLoadsHomeAndRoutesLinks() throws Exception {
		Main main = start(Main.class);
		EngineActive.ShowMoreGames();
		Intent intent = shadowOf(main).getNextStartedActivity();
		EngineMoreGames more = Robolectric.buildActivity(EngineMoreGames.class, intent).create().start().resume().get();
		// Child 1 of the activity's root layout is the WebView.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(EngineMoreGames.homeUrl, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Market links are taken over and started as an activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.other.game"));
		assertEquals("market://details?id=com.other.game", shadowOf(more).getNextStartedActivity().getDataString());
		// "close:" starts no activity.
		client.shouldOverrideUrlLoading(web, "close:");
		assertNull(shadowOf(more).getNextStartedActivity());
		// The http link is started later, from outside this call, so the callable keeps polling
		// and stores the intent it finds in started[0].
		client.shouldOverrideUrlLoading(web, "http://game.example/page");
		final ShadowActivity shadow = shadowOf(more);
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadow.getNextStartedActivity()) != null;
			}
		});
		assertEquals("http://game.example/page", started[0].getDataString());

		// A Chinese default locale loads homeUrlCn. The finally block restores Locale.US so other
		// tests see the English locale.
		Locale.setDefault(Locale.CHINA);
		try {
			more = Robolectric.buildActivity(EngineMoreGames.class, intent).create().get();
			web = (WebView) ((ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
			assertEquals(EngineMoreGames.homeUrlCn, shadowOf(web).getLastLoadedUrl());
		} finally {
			Locale.setDefault(Locale.US);
		}
	}
}
