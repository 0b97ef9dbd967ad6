package com.engine;

import android.app.Activity;

/**
 * Stand-in for a PlayHaven full-screen ad placement: a placeholder, see PlaceholderFullAd.
 */
public class Playheaven extends PlaceholderFullAd {
	public Playheaven(String token, String secret, String placement, AdMgr mgr, Activity activity) {
		super("Playheaven", mgr, activity);
	}
}
