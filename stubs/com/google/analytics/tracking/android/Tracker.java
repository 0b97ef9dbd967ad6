package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: it logs each view instead of sending it.
 */
public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String view) {
		Log.i("Tracker", trackingId + " view " + view);
	}
}
