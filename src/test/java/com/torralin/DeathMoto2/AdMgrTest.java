/*
 * Drives the ad calls through EngineActive's static methods on a started Main, running idle()
 * after each call so that work queued on the main looper has run. It then checks the banner's
 * visibility and layout rules, which full ad dialog is showing, and the show count.
 */
package com.torralin.DeathMoto2;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.EngineActive;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdMgrTest extends GameTest {
	private static String openAd() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
		// Returns the text of the first child of the content's first child in the latest dialog,
		// or null once that dialog is no longer showing.
		return dialog.isShowing() ? ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString() : null;
	}

	@Test
	public void bannerShowsHidesAndMovesTopAndBottom() {
		Main main = start(Main.class);
		View banner = child(main, TextView.class);
		// The banner starts as GONE, as AdMgr.Init adds it.
		assertEquals(View.GONE, banner.getVisibility());
		EngineActive.ShowAd();
		EngineActive.TopAd();
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		// Moving the banner to the top must clear the bottom rule to 0, and moving it back does
		// the reverse.
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		EngineActive.BottomAd();
		idle();
		rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		EngineActive.HideAd();
		idle();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void fullSceneAdShowsHidesAndCounts() {
		start(Main.class);
		EngineActive.ShowFullSceneAd();
		idle();
		assertEquals("Playheaven ad", openAd());
		assertEquals(1, EngineActive.FullSceneAdShowTimes());
		// After the ad is hidden, showing again opens the same first ad and the count becomes 2.
		EngineActive.HideFullSceneAd();
		idle();
		assertNull(openAd());
		EngineActive.ShowFullSceneAd();
		idle();
		assertEquals("Playheaven ad", openAd());
		assertEquals(2, EngineActive.FullSceneAdShowTimes());
	}

	@Test
	public void fullAdsInOrderOfAddingThenNoneLoadedThenNoManager() {
		start(Main.class);
		EngineActive.ShowFullSceneAd();
		idle();
		// The second show opens the next ad in the order added. The third opens nothing, so the
		// same dialog stays and the count remains 2.
		EngineActive.ShowFullSceneAd();
		idle();
		assertEquals("Admob ad", openAd());
		EngineActive.ShowFullSceneAd();
		idle();
		assertEquals("Admob ad", openAd());
		assertEquals(2, EngineActive.FullSceneAdShowTimes());
		EngineActive.engineActive.admgr = null;
		// With no ad manager the count reads 0.
		assertEquals(0, EngineActive.FullSceneAdShowTimes());
	}
}
