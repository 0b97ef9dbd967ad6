/*
 * Looks up layout and view ids by name in the app's own package at runtime instead of through
 * generated constants; getIdentifier returns 0 for a name it cannot find.
 */
package com.torralin;

import android.content.Context;

public final class ResourceIds {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
