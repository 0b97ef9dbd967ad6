/*
 * Manages on-device storage for the ad system: a per-package cache directory, a shared timestamp
 * file in the public Downloads directory, and helpers that download files, read images out of zip
 * archives and delete directory trees. init must run first, because getCachePath and the timestamp
 * methods read the static fields it sets, and those fields stay null until then. isRecent and
 * recordTimestamp share the ".torralin" file and spin until they hold an exclusive file lock on
 * it, so processes using the same file take turns reading and writing it. The file holds entries
 * made of a key, a millisecond timestamp and a '|' terminator.
 */
package com.torralin;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AdCache {

	/**
	 * Set by init. While it is null or the directory is absent, isRecent returns false and
	 * recordTimestamp does nothing.
	 */
	public static File downloadDir = null;
	/**
	 * Always ends with '/', so callers append packet ids and file names directly.
	 */
	private static String cachePath = null;

	public static final String getCachePath() {
		return cachePath;
	}

	@TargetApi(8)
	public static final void init(Context context) {
		// Example: package com.app gives /data/data/com.app/ads_cache/.
		cachePath = "/data/data/" + context.getPackageName() + "/ads_cache/";
		ensureDir(cachePath);

		downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Releases the lock and closes the channel that tryLock opened, ignoring IO errors. A null
	 * lock does nothing, so callers can pass whatever tryLock returned.
	 */
	private static void unlock(FileLock fl) {
		if (fl != null)
			try {
				fl.release();
				fl.channel().close();
			} catch (final IOException e) {
			}
	}

	private static void close(OutputStream stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (final IOException e) {
			}
	}

	/**
	 * Creates the file if it is absent, opens it read-write and tries a non-blocking exclusive
	 * lock. Returns null when another holder has the lock and closes the file in that case; on
	 * success the open channel stays with the returned lock until unlock.
	 */
	private static FileLock tryLock(final File file) throws IOException {
		if (!file.exists())
			file.createNewFile();
		final RandomAccessFile raf = new RandomAccessFile(file, "rw");
		FileLock fl = null;
		try {
			fl = raf.getChannel().tryLock();
		} finally {
			if (fl == null)
				raf.close();
		}
		return fl;
	}

	/** return true if a timestamp for the entry was recorded less than 1 hour ago */
	static boolean isRecent(String str) {
		// Finds str in the shared file and parses the digits between the end of the key and the
		// next '|'. Example: text "a5000|" with str "a" parses 5000, which is recent while the
		// current time is below 3605000.
		if (downloadDir != null && downloadDir.exists()) {
			File downloadFile = new File(downloadDir.getAbsolutePath() + "/.torralin");

			FileLock fl = null;
			// Busy-waits with a 1 ms sleep until the lock is held. Exceptions from tryLock are
			// printed and retried, so the loop never gives up.
			while (fl == null)
				try {
					fl = tryLock(downloadFile);
					Thread.sleep(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			try {
				if (!downloadFile.exists()) {
					unlock(fl);
					return false;
				}

				FileInputStream istream = new FileInputStream(downloadFile);
				byte[] bytes = new byte[istream.available()];
				istream.read(bytes);
				String text = new String(bytes);
				istream.close();

				int pos = text.indexOf(str);
				if (pos == -1) {
					unlock(fl);
					return false;
				}

				int position = text.indexOf("|", pos);
				String timestampStr = text.substring(pos + str.length(), position);
				long timeStamp = Long.parseLong(timestampStr);
				if (System.currentTimeMillis() < timeStamp + 3600000L) { /* 1 hour */
					unlock(fl);
					return true;
				}
			} catch (Exception ex) {
			}

			// Reached when the entry is an hour old or older, or when parsing threw; both cases
			// count as not recent.
			unlock(fl);
		}
		return false;
	}

	/**
	 * Replaces any entry for str with a fresh one while holding the same lock as isRecent. The
	 * file is read whole, the old "key+digits|" span is cut out, the rest is rewritten, and str,
	 * the current time and '|' are appended. Errors are printed, the stream is closed and the lock
	 * is released.
	 */
	static void recordTimestamp(String str) {
		if (downloadDir != null && downloadDir.exists()) {
			File downloadFile = new File(downloadDir.getAbsolutePath() + "/.torralin");

			FileLock fl = null;
			while (fl == null)
				try {
					fl = tryLock(downloadFile);
					Thread.sleep(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			OutputStream stream = null;
			try {
				/* remove the entry if it exists. */
				String newText = null;
				if (downloadFile.exists()) {
					FileInputStream istream = new FileInputStream(downloadFile);
					byte[] bytes = new byte[istream.available()];
					istream.read(bytes);
					newText = new String(bytes);
					istream.close();
				}

				// Opening the output stream truncates the file, so the read above has to finish
				// first.
				stream = new FileOutputStream(downloadFile);
				int pos = newText.indexOf(str);
				if (pos != -1) {
					int position = newText.indexOf("|", pos);
					// Example: text "a5|b7|" with str "b" gives pos 3 and position 5, leaving
					// "a5|" before the new entry is appended.
					newText = newText.substring(0, pos) + newText.substring(position + 1);
					stream.write(newText.getBytes(), 0, newText.length());
				} else {
					stream.write(newText.getBytes(), 0, newText.length());
				}

				String timestamp = str + System.currentTimeMillis() + "|";
				stream.write(timestamp.getBytes(), 0, timestamp.length());
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				close(stream);
			}

			unlock(fl);
		}
	}

	/**
	 * Returns the named zip entry decoded as a drawable. Returns null when the entry is absent or
	 * when opening or decoding throws.
	 */
	static BitmapDrawable loadBitmapFromZip(String zipFile, String name) {
		BitmapDrawable ret = null;
		try {
			ZipFile zFile = new ZipFile(zipFile);
			ZipEntry zip = zFile.getEntry(name);
			if (zip != null) {
				InputStream stream = zFile.getInputStream(zip);
				ret = new BitmapDrawable(stream);
				stream.close();
			}
			zFile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Fetches url with GET into fileName plus ".tmp" and renames that file to fileName only after
	 * the whole body has been written. Any existing fileName and temp file are deleted first, so
	 * if the download fails fileName is gone, the temp file is removed and the method returns
	 * false.
	 */
	public static boolean downloadFile(String url, String fileName) {
		boolean bRet = true;
		OutputStream stream = null;
		HttpURLConnection connection = null;

		try {
			/* delete downloaded files */
			File downloadFile = new File(fileName);
			if (downloadFile.exists())
				downloadFile.delete();
			downloadFile = new File(fileName + ".tmp");
			if (downloadFile.exists())
				downloadFile.delete();

			File downloadTempFile = new File(fileName + ".tmp");
			stream = new FileOutputStream(downloadTempFile);

			URL url2 = new URL(url);
			connection = (HttpURLConnection) url2.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "0");
			connection.connect();

			InputStream istream = connection.getInputStream();
			// Copies the body in 30720-byte chunks until read returns -1.
			byte[] buf = new byte[30720];
			while (true) {
				int len = istream.read(buf, 0, buf.length);
				if (len == -1)
					break;
				stream.write(buf, 0, len);
			}
			istream.close();
			stream.close();
			connection.disconnect();
			downloadTempFile.renameTo(new File(fileName));
		} catch (Exception ex) {
			ex.printStackTrace();
			close(stream);
			if (connection != null)
				connection.disconnect();
			File downloadFile = new File(fileName + ".tmp");
			downloadFile.delete();
			bRet = false;
		}

		return bRet;
	}

	public static boolean ensureDir(final String fullPath) {
		final File dir = new File(fullPath);
		// True if the directory already exists or mkdirs creates it along with any missing
		// parents.
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * Deletes children depth-first, and deletes the directory itself only if every child was
	 * removed. Returns false if path does not exist, if any child survives, or if an exception
	 * occurs. A plain file has no listing, so it is deleted directly.
	 */
	public static boolean deleteRecursive(final String path) {
		try {
			boolean result = true;
			final File f = new File(path);

			if (f.exists()) {
				final File[] files = f.listFiles();
				if (files != null)
					for (final File file : files)
						if (file.isDirectory()) {
							if (!deleteRecursive(file.getPath()))
								result = false;
						} else if (!file.delete())
							result = false;
			} else {
				result = false;
			}

			if (result)
				f.delete();
			return result;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
