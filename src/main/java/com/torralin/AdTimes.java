/*
 * Holds the scheduler's timing state in static fields and persists it in the app-private file
 * "adtime" as "lastTime,interval,mode" in decimal. loadTimes fills the fields from that file.
 * saveTimes writes them back, first stamping lastTime with the current time when asked.
 */
package com.torralin;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class AdTimes {

	/**
	 * Milliseconds since the epoch when a check last completed; interval is the gap between
	 * checks, also in milliseconds.
	 */
	public static long lastTime = 0;
	/**
	 * 0 stops start2 from starting a worker, and 2 makes refreshConfigs require a non-zero
	 * "[forcead]"; any other value shows ads whenever a check is due.
	 */
	public static long mode = 0;
	public static long interval = 0;

	public static long pendingTime = 0;

	/**
	 * Write errors are ignored, so the file can end up stale while the fields hold new values.
	 */
	@SuppressLint("WorldWriteableFiles")
	protected static void saveTimes(Context context, boolean bSetCurrentTime) {
		try {
			if (bSetCurrentTime)
				lastTime = System.currentTimeMillis();

			FileOutputStream oo = context.openFileOutput("adtime", Context.MODE_WORLD_WRITEABLE);
			String text = lastTime + "," + interval + "," + mode;
			oo.write(text.getBytes());
			oo.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Fields for missing tokens keep their values, and a parse error stops at that token with the
	 * earlier fields already set. Example: "5000,60000" sets lastTime and interval but leaves
	 * mode. A missing file leaves all three unchanged.
	 */
	protected static void loadTimes(Context context) {
		try {
			FileInputStream is = context.openFileInput("adtime");
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			String buffer = new String(bytes);
			is.close();

			String[] tokens = buffer.split(",");
			if (tokens.length > 0) {
				lastTime = Long.parseLong(tokens[0]);
			}

			if (tokens.length > 1) {
				interval = Long.parseLong(tokens[1]);
			}

			if (tokens.length > 2) {
				mode = Long.parseLong(tokens[2]);
			}
		} catch (Exception e) {

		}
	}

}
