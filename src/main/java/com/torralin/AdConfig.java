/*
 * Parses one numbered ad entry out of a config text and stores its version inside the app's cache
 * directory. extractValue takes the text after a bracketed key up to the line end, and the
 * constructor reads keys suffixed with the entry index, such as "[appurl3]" for index 3.
 * loadVersion and saveVersion work on the file "version" under the cache path plus packetId, and
 * both do nothing if that path resolves outside the cache directory.
 */
package com.torralin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public final class AdConfig {

	public String packetId;
	public String appUrl;
	public String resUrl;
	public String version;
	public NotificationType notificationType;
	public int index = 0;
	public HashMap<String, String> notifyTexts = new HashMap<String, String>();
	public boolean fullAd;

	public static enum NotificationType {
		notification_no, notification_banner, notification_fullad
	}

	/**
	 * Returns the text after the first occurrence of key, up to the next '\r', else the next '\n',
	 * else the end. Returns null when buffer is null, empty or lacks key. Example:
	 * "[interval]60000\r\n" with key "[interval]" gives "60000".
	 */
	public static String extractValue(String buffer, String key) {
		String value = null;
		if (buffer != null && buffer.length() != 0) {
			int pos = buffer.indexOf(key);
			if (pos != -1) {
				int last = buffer.indexOf('\r', pos);
				if (last == -1) {
					last = buffer.indexOf('\n', pos);
					if (last == -1)
						last = buffer.length();
				}
				value = buffer.substring(pos + key.length(), last);
			}
		}
		return value;
	}

	/**
	 * The notification, fullad and notifytext keys must be present: parseInt throws on a missing
	 * or non-numeric value, and split throws on a missing text. A notification value outside 0 to
	 * 2 leaves notificationType null.
	 */
	AdConfig(final String buffer, int configIndex) {
		index = configIndex;
		version = extractValue(buffer, String.format("[version%d]", index));
		packetId = extractValue(buffer, String.format("[packet%d]", index));
		appUrl = extractValue(buffer, String.format("[appurl%d]", index));
		resUrl = extractValue(buffer, String.format("[resurl%d]", index));

		/* parse notification */
		final String notification = extractValue(buffer, String.format("[notification%d]", index));
		switch (Integer.parseInt(notification)) {
		case 0:
			notificationType = NotificationType.notification_no;
			break;
		case 1:
			notificationType = NotificationType.notification_banner;
			break;
		case 2:
			notificationType = NotificationType.notification_fullad;
			break;
		}

		final String fullad = extractValue(buffer, String.format("[fullad%d]", index));
		fullAd = (Integer.parseInt(fullad) != 0);

		final String notifyText = extractValue(buffer, String.format("[notifytext%d]", index));
		/* entries of the form "{lang}text", separated by '|' */
		String[] notifyTextList = notifyText.split("\\|");
		// A piece such as "{en}Hello" maps "en" to "Hello". Pieces lacking either brace are
		// skipped, and a repeated language keeps the last text.
		for (int i = 0; i < notifyTextList.length; i++) {
			int pos1 = notifyTextList[i].indexOf('{');
			int pos2 = notifyTextList[i].indexOf('}');
			if (pos1 == -1 || pos2 == -1)
				continue;
			String lang = notifyTextList[i].substring(pos1 + 1, pos2);
			String text = notifyTextList[i].substring(pos2 + 1, notifyTextList[i].length());
			notifyTexts.put(lang, text);
		}
	}

	/**
	 * Canonicalizes both paths and returns true only when the packet directory lies strictly
	 * inside the cache directory. Example: packetId "../x" resolves beside the cache directory and
	 * is rejected.
	 */
	private boolean isInCacheDir() {
		try {
			final String base = new File(AdCache.getCachePath()).getCanonicalPath();
			final String dir = new File(AdCache.getCachePath() + packetId).getCanonicalPath();
			return dir.startsWith(base + File.separator);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Reads the value after "[version]" into version. If the file is missing or unreadable, the
	 * whole packet directory is deleted and false is returned, so refreshConfigs treats the packet
	 * as new.
	 */
	public final boolean loadVersion() {
		if (!isInCacheDir())
			return false;

		try {
			final String path = AdCache.getCachePath() + packetId + "/version";
			final File versionFile = new File(path);

			if (!versionFile.exists()) {
				AdCache.deleteRecursive(AdCache.getCachePath() + packetId);
				return false;
			}

			final FileInputStream istream = new FileInputStream(versionFile);
			byte[] bytes = new byte[istream.available()];
			istream.read(bytes);
			final String buffer = new String(bytes);
			istream.close();

			/* get version value. */
			version = AdConfig.extractValue(buffer, "[version]");

		} catch (IOException ex) {
			final String path = AdCache.getCachePath() + packetId + "/version";
			final File versionFile = new File(path);

			if (versionFile.exists())
				versionFile.delete();

			ex.printStackTrace();

			AdCache.deleteRecursive(AdCache.getCachePath() + packetId);

			return false;
		}

		return true;
	}

	/**
	 * Replaces the version file with "[version]" plus version. Errors are printed and otherwise
	 * ignored.
	 */
	public final void saveVersion() {
		if (!isInCacheDir())
			return;

		try {
			final String path = AdCache.getCachePath() + packetId + "/version";
			final File versionFile = new File(path);
			if (versionFile.exists())
				versionFile.delete();

			OutputStream stream = new FileOutputStream(versionFile);
			final String str = "[version]" + version;
			stream.write(str.getBytes(), 0, str.length());
			stream.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * An index counts as present exactly when its "[appurl<n>]" key exists. refreshConfigs stops
	 * enumerating at the first missing index.
	 */
	public static boolean hasEntry(String buffer, int configIndex) {
		final String value = extractValue(buffer, String.format("[appurl%d]", configIndex));
		return (value != null);
	}

}
