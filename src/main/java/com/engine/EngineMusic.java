/*
 * Keeps at most one prepared MediaPlayer for the background track, keyed by its asset path, and
 * remembers whether it was paused so that play and resume can tell a paused track from a fresh
 * one. Loading a different path releases the old player first. A failed load leaves neither player
 * nor path, so the later calls do nothing. The volume is held apart from the player, so it
 * survives a reload and is applied to each new player.
 */
package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The background music: one MediaPlayer at a time, for a file given as a path inside assets/.
 */
public class EngineMusic {
	private static final String TAG = "EngineMusic";

	private final Context context;
	private MediaPlayer player = null;
	private String currentPath = null;
	private boolean paused = false;
	private float volume = 0.5f;

	public EngineMusic(Context context) {
		this.context = context;
	}

	public void preloadBackgroundMusic(String path) {
		// With the same path already loaded, the player is reused, so a preload followed by play
		// prepares the file only once.
		if (currentPath == null || !currentPath.equals(path)) {
			releasePlayer();
			player = createPlayer(path);
			// The path is kept only on success, so a path that failed is tried again on the next
			// call.
			currentPath = (player != null) ? path : null;
		}
	}

	public void playBackgroundMusic(String path, boolean loop) {
		preloadBackgroundMusic(path);
		if (player == null) {
			return;
		}
		try {
			// A paused or playing track restarts from position 0; a freshly prepared one already
			// starts there.
			if (paused || player.isPlaying()) {
				player.seekTo(0);
			}
			player.setLooping(loop);
			player.start();
			paused = false;
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot play " + path, e);
		}
	}

	public void stopBackgroundMusic() {
		if (player != null) {
			player.stop();
			// a stopped player has to be prepared again before it can start
			releasePlayer();
		}
	}

	public void pauseBackgroundMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void resumeBackgroundMusic() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	public void rewindBackgroundMusic() {
		if (player != null) {
			player.seekTo(0);
			player.start();
			paused = false;
		}
	}

	public boolean isBackgroundMusicPlaying() {
		return player != null && player.isPlaying();
	}

	public float getBackgroundVolume() {
		return volume;
	}

	public void setBackgroundVolume(float volume) {
		// Clamped to 0..1; for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (player != null) {
			player.setVolume(this.volume, this.volume);
		}
	}

	public void end() {
		releasePlayer();
		// Besides dropping the player, end puts the volume back to the 0.5 default.
		volume = 0.5f;
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
		}
		player = null;
		currentPath = null;
		paused = false;
	}

	private MediaPlayer createPlayer(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(path);
			// An asset can sit at an offset inside the package file, so the descriptor's offset
			// and length select just this file.
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.prepare();
			mp.setVolume(volume, volume);
			return mp;
		} catch (Exception e) {
			Log.e(TAG, "cannot load " + path, e);
			mp.release();
			return null;
		}
	}
}
