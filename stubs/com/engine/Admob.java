package com.engine;

import android.app.Activity;

/**
 * Stand-in for an AdMob full-screen (interstitial) ad: a placeholder, see PlaceholderFullAd.
 */
public class Admob extends PlaceholderFullAd {
	public Admob(String adUnitId, AdMgr mgr, Activity activity) {
		super("Admob", mgr, activity);
	}
}
