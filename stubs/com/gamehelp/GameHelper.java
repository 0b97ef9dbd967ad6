package com.gamehelp;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for the Google Play games sign-in helper: the sign-in service is not rebuilt, so a
 * user-initiated sign-in succeeds at once and hands out a games client that keeps what it is given.
 */
public class GameHelper {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private GameHelperListener listener;
	private GamesClient gamesClient;
	private boolean signedIn = false;

	public GameHelper(Activity activity) {
	}

	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes) {
		this.listener = listener;
		gamesClient = new GamesClient();
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void beginUserInitiatedSignIn() {
		// Succeeds at once, unlike the real helper, which connects first.
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public void onStart(Activity activity) {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}
}
