package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

/**
 * Keeps the game's ads: the banners sit hidden in the activity's layout until shown, and a
 * full-screen ad is taken from the first full ad, in the order added, that has one loaded.
 */
public class AdMgr {
	/**
	 * Counts only shows made by showFullAd(true); a call that finds no full ad loaded leaves it
	 * unchanged.
	 */
	public int fullAdShowTimes = 0;

	private final ArrayList<AdmobBanner> bannerAds = new ArrayList<AdmobBanner>();
	private final ArrayList<View> bannerViews = new ArrayList<View>();
	private final ArrayList<FullAd> fullAds = new ArrayList<FullAd>();
	private FullAd openFullAd = null;
	private Tracker tracker = null;

	public void AddBannerAd(AdmobBanner banner) {
		bannerAds.add(banner);
	}

	public void AddFullAd(FullAd ad) {
		fullAds.add(ad);
	}

	/**
	 * Call after every AddBannerAd, since only banners already added get a view in the layout. A
	 * null analyticsKey leaves the tracker null, and then no view is ever sent.
	 */
	public void Init(Activity activity, RelativeLayout layout, EngineGLView2 glView, String analyticsKey) {
		if (analyticsKey != null) {
			tracker = GoogleAnalytics.getInstance(activity).getTracker(analyticsKey);
		}
		for (AdmobBanner banner : bannerAds) {
			View view = banner.getView(activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Banners start hidden; showAd makes them visible.
			view.setVisibility(View.GONE);
			layout.addView(view, params);
			bannerViews.add(view);
		}
	}

	public void showAd() {
		for (View view : bannerViews) {
			view.setVisibility(View.VISIBLE);
			// bringToFront keeps the banner drawn above its siblings in the layout.
			view.bringToFront();
		}
	}

	public void hideAd() {
		for (View view : bannerViews) {
			view.setVisibility(View.GONE);
		}
	}

	public void topAd() {
		alignBanners(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	public void bottomAd() {
		alignBanners(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP);
	}

	/**
	 * Only one edge rule is ever set. The other is cleared to 0 first, so a banner never holds
	 * both top and bottom at once.
	 */
	private void alignBanners(int verb, int oldVerb) {
		for (View view : bannerViews) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.addRule(oldVerb, 0);
			params.addRule(verb, RelativeLayout.TRUE);
			// Setting the params again requests a new layout, so the changed rule takes effect.
			view.setLayoutParams(params);
		}
	}

	public void startFullAd() {
		for (FullAd ad : fullAds) {
			ad.load();
		}
	}

	/**
	 * true shows the first full ad that has one loaded and counts it; false closes the one open.
	 */
	public void showFullAd(boolean show) {
		if (!show) {
			if (openFullAd != null) {
				openFullAd.close();
			}
			return;
		}
		// The first ad loaded wins, in the order the ads were added; later ads are tried only when
		// earlier ones have nothing loaded.
		for (FullAd ad : fullAds) {
			if (ad.isLoaded()) {
				// Remembered so that showFullAd(false) can close it.
				openFullAd = ad;
				ad.show();
				fullAdShowTimes++;
				if (tracker != null) {
					tracker.sendView(ad.getClass().getSimpleName() + ".ShowFullAd");
				}
				return;
			}
		}
	}

	/**
	 * Called by a full ad when its ad closes; it loads the next one.
	 */
	public void fullAdClosed(FullAd ad) {
		// Only the remembered ad is forgotten, so a different ad closing leaves the open one in
		// place. Every closed ad loads again for the next show.
		if (openFullAd == ad) {
			openFullAd = null;
		}
		ad.load();
	}

	public void OnStart() {
		for (FullAd ad : fullAds) {
			ad.onStart();
		}
	}

	public void OnStop() {
		for (FullAd ad : fullAds) {
			ad.onStop();
		}
	}

	public void OnDestroy() {
		for (FullAd ad : fullAds) {
			ad.onDestroy();
		}
		for (AdmobBanner banner : bannerAds) {
			banner.destroy();
		}
	}
}
