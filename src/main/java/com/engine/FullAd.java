package com.engine;

/**
 * A full-screen ad network as AdMgr drives it.
 */
public interface FullAd {
	/**
	 * AdMgr calls load again after each close, through fullAdClosed.
	 */
	void load();
	boolean isLoaded();
	void show();
	void close();
	void onStart();
	void onStop();
	void onDestroy();
}
