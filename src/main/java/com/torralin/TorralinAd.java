/*
 * Gives the host app static entry points that forward to EngineInGame, except that ShowQuit ends
 * the process itself when no quit dialog could be shown.
 */
package com.torralin;

import android.content.Context;

public class TorralinAd extends EngineInGame {

	TorralinAd(Context context) {
		super(context);
	}
	public static void OnCreate(Context ctx) {
		EngineInGame.Start(ctx);
	}
	public static void ShowQuit(Context ctx) {
		if (!EngineInGame.ShowQuitAd(ctx)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	public static boolean ShowFullAd(Context ctx, boolean random) {
		return EngineInGame.ShowFullAd(ctx, random);
	}
	public static long GetVersionTime() {
		return EngineInGame.GetVersionTime();
	}
}
