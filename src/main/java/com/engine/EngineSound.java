/*
 * Loads each effect once into a SoundPool of up to 8 streams, remembering its sound id by asset
 * path. Every stream id that play returns is recorded under the same path. Those per-path lists
 * let unloadEffect, stopAllEffects and setEffectsVolume reach the streams they act on, and
 * stopEffect removes a stream from whichever list holds it. end releases the pool, starts a fresh
 * one and forgets all ids.
 */
package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sound effects: one SoundPool, each effect a file given as a path inside assets/, loaded once
 * and played as many streams as asked.
 */
public class EngineSound {
	private static final String TAG = "EngineSound";
	private static final int MAX_STREAMS = 8;

	private final Context context;
	private SoundPool pool;
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private final HashMap<String, ArrayList<Integer>> streamIds = new HashMap<String, ArrayList<Integer>>();
	private float volume = 0.5f;

	public EngineSound(Context context) {
		this.context = context;
		pool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public void preloadEffect(String path) {
		loadSound(path);
	}

	private Integer loadSound(String path) {
		// A cached id means the file is not loaded again. On failure nothing is cached, so null is
		// returned and a later call retries.
		Integer soundId = soundIds.get(path);
		if (soundId == null) {
			try {
				AssetFileDescriptor fd = context.getAssets().openFd(path);
				soundId = pool.load(fd, 1);
				fd.close();
				soundIds.put(path, soundId);
			} catch (Exception e) {
				Log.e(TAG, "cannot load " + path, e);
			}
		}
		return soundId;
	}

	public void unloadEffect(String path) {
		// The path's streams are stopped before its sound is unloaded, and the path leaves both
		// maps.
		ArrayList<Integer> streams = streamIds.remove(path);
		if (streams != null) {
			stopStreams(streams);
		}
		Integer soundId = soundIds.remove(path);
		if (soundId != null) {
			pool.unload(soundId);
		}
	}

	/**
	 * Returns the stream id, 0 when the effect could not be played.
	 */
	public int playEffect(String path, boolean loop) {
		Integer soundId = loadSound(path);
		if (soundId == null) {
			return 0;
		}
		// A loop count of -1 repeats forever, 0 plays once, and a rate of 1.0 is normal speed.
		// SoundPool returns 0 when it could not start a stream, and that id is not recorded.
		int streamId = pool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
		if (streamId != 0) {
			ArrayList<Integer> streams = streamIds.get(path);
			if (streams == null) {
				streams = new ArrayList<Integer>();
				streamIds.put(path, streams);
			}
			streams.add(streamId);
		}
		return streamId;
	}

	public void stopEffect(int streamId) {
		pool.stop(streamId);
		for (ArrayList<Integer> streams : streamIds.values()) {
			// Integer.valueOf makes this remove the id by value rather than by index; with stream
			// 5, remove(5) on an int would remove the sixth element instead.
			streams.remove(Integer.valueOf(streamId));
		}
	}

	public void pauseEffect(int streamId) {
		pool.pause(streamId);
	}

	public void resumeEffect(int streamId) {
		pool.resume(streamId);
	}

	public void pauseAllEffects() {
		// autoPause and autoResume act on every stream in the pool, not only the recorded ones.
		pool.autoPause();
	}

	public void resumeAllEffects() {
		pool.autoResume();
	}

	public void stopAllEffects() {
		for (ArrayList<Integer> streams : streamIds.values()) {
			stopStreams(streams);
		}
		// Only the stream ids are forgotten; the loaded sounds stay cached in soundIds.
		streamIds.clear();
	}

	private void stopStreams(ArrayList<Integer> streams) {
		for (int streamId : streams) {
			pool.stop(streamId);
		}
	}

	public void setEffectRate(int streamId, float rate) {
		pool.setRate(streamId, rate);
	}

	public float getEffectsVolume() {
		return volume;
	}

	public void setEffectsVolume(float volume) {
		// Clamped to 0..1 and applied to every recorded stream, as well as to later plays.
		this.volume = Math.max(0.0f, Math.min(1.0f, volume));
		for (ArrayList<Integer> streams : streamIds.values()) {
			for (int streamId : streams) {
				pool.setVolume(streamId, this.volume, this.volume);
			}
		}
	}

	public void end() {
		pool.release();
		// A released pool cannot be used again, so a new one with the same settings replaces it.
		pool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundIds.clear();
		streamIds.clear();
		volume = 0.5f;
	}
}
