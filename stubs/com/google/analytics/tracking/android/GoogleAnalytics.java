package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v2's GoogleAnalytics, which no registry here serves: it hands out
 * trackers that only log what they are given.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
