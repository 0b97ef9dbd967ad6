/*
 * Builds an ACTION_SEND intent whose text is the format string filled with the app's label, a link
 * and a message, and attaches the image when one is given. share offers the intent through the
 * system chooser, with the app's store page as the link. fixtoolshare and fixtoolshareurl send it
 * straight to one installed package, the latter with a link the caller gives, and they only log
 * when that package is missing.
 */
package com.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Shares a text about the game, with an image, through ACTION_SEND. The text is
 * String.format(format, app label, link, msg).
 */
public class ShareUtil {
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	public static boolean hasShareTool(Context context, String pkgName) {
		try {
			// Any installed package counts; the lookup throws NameNotFoundException for an unknown
			// name.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void share(Activity activity, String format, String msg, File image) {
		Intent intent = buildIntent(activity, format, storeLink(activity), msg, image);
		start(activity, Intent.createChooser(intent, null));
	}

	public static void fixtoolshare(String pkgName, Activity activity, String format, String msg, File image) {
		fixtoolshareurl(pkgName, storeLink(activity), activity, format, msg, image);
	}

	public static void fixtoolshareurl(String pkgName, String url, Activity activity, String format, String msg,
			File image) {
		if (!hasShareTool(activity, pkgName)) {
			Log.w("ShareUtil", pkgName + " is not installed");
			return;
		}
		Intent intent = buildIntent(activity, format, url, msg, image);
		// setPackage limits the intent to that one app, so no chooser is shown.
		intent.setPackage(pkgName);
		start(activity, intent);
	}

	private static String storeLink(Context context) {
		return STORE_URL + context.getPackageName();
	}

	private static Intent buildIntent(Activity activity, String format, String link, String msg, File image) {
		String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Arguments are positional and String.format ignores extra ones; with the format "%s: %s",
		// label Game and link L, the text is "Game: L" and msg is unused.
		intent.putExtra(Intent.EXTRA_TEXT, String.format(format, label, link, msg));
		if (image != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		return intent;
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("ShareUtil", "no activity for " + intent, e);
		}
	}
}
