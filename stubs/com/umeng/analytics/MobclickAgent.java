package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics SDK, which no registry here serves: it logs the sessions that it
 * is told of.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
		Log.i("MobclickAgent", "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "pause " + context.getClass().getName());
	}
}
