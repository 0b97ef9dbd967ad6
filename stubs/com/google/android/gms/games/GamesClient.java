package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for Google Play games' GamesClient: no games server is reached; it keeps the best score
 * of each leaderboard and the achievements that are unlocked or incremented.
 */
public class GamesClient {
	public static final String PACKAGE = "com.google.android.gms";

	public final HashMap<String, Long> bestScores = new HashMap<String, Long>();
	public final HashSet<String> unlocked = new HashSet<String>();
	public final HashMap<String, Integer> steps = new HashMap<String, Integer>();

	public void submitScore(String leaderboardId, long score) {
		Long best = bestScores.get(leaderboardId);
		// Higher always wins here; real leaderboards may rank lower first.
		if (best == null || score > best) {
			bestScores.put(leaderboardId, score);
		}
	}

	public void unlockAchievement(String id) {
		unlocked.add(id);
	}

	public void incrementAchievement(String id, int numSteps) {
		Integer done = steps.get(id);
		steps.put(id, (done == null ? 0 : done) + numSteps);
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(PACKAGE + ".games.VIEW_LEADERBOARDS").setPackage(PACKAGE);
	}

	public Intent getAchievementsIntent() {
		return new Intent(PACKAGE + ".games.VIEW_ACHIEVEMENTS").setPackage(PACKAGE);
	}
}
