/*
 * Runs the periodic ad check on a background thread. start2 loads the saved timing state and
 * starts a worker when mode is non-zero and none is running. The worker chooses config URLs by
 * locale country and, once the interval since lastTime has passed, downloads the remote config and
 * compares each entry's version with the cached one. It drops apps already installed, downloads
 * each remaining entry's resources and posts a notification for it. The worker then clears
 * instance and arms a one-shot Timer that calls start2 again, so the cycle repeats while the
 * process lives.
 */
package com.torralin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.RemoteViews;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.torralin.AdConfig.NotificationType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class AdService extends Thread {

	static Context appContext;
	public static String configUrl;
	public static String configBackupUrl;
	/**
	 * Non-null while a worker exists. start2 refuses to create a second one, and run clears it
	 * before scheduling the next check.
	 */
	static AdService instance = null;
	/**
	 * The pending one-shot timer, or null. scheduleNext creates one only when none is pending, and
	 * the task clears it before restarting.
	 */
	static Timer timer = null;

	/**
	 * Set in run to the cache path plus "remote". The downloaded config is stored there and read
	 * back on the next cycle as the local copy.
	 */
	private String localConfigPath = "";
	private static GoogleAnalytics analytics;
	private static Tracker tracker;

	/**
	 * Keyed by packetId and filled by refreshConfigs. A new AdService is built for each run, so
	 * these start empty every cycle.
	 */
	private HashMap<String, AdConfig> sameConfigs = new HashMap<String, AdConfig>();
	private HashMap<String, AdConfig> newConfigs = new HashMap<String, AdConfig>();

	private AdService(Context context) {
		AdService.appContext = context;
	}

	/**
	 * The delay is AdTimes.interval in milliseconds. Example: 600000 schedules the next check ten
	 * minutes later.
	 */
	private void scheduleNext() {
		if (timer == null) {
			timer = new Timer();
			long m = AdTimes.interval;
			/* intervals under two minutes fall back to four hours */
			if (m < 120 * 1000)
				m = 240 * 60 * 1000;
			timer.schedule(new TimerTask() {
				@Override
				public final void run() {
					timer = null;
					AdService.start2(appContext);
				}
			}, m);
		}
	}

	public static void start2(final Context context) {
		// Locks the interned string literal, which every caller in the process shares, so
		// concurrent start2 calls cannot both create a worker.
		synchronized ("TORRALIN") {
			/** 1. init the paths */
			AdCache.init(context);

			if (context != null) {
				/** 2. init the Google Analytics reporting tools */
				analytics = GoogleAnalytics.getInstance(context);
				if (tracker == null)
					tracker = analytics.getTracker("UA-XXXXXXXX-1");
			}

			/** 3. load the time of the last run */
			AdTimes.loadTimes(context);

			// Mode 0 is the default while no "adtime" file has been read, and it disables the
			// worker entirely.
			if (AdTimes.mode != 0 && AdService.instance == null) {
				try {
					/** 4. start the worker thread */
					AdService.instance = new AdService(context);
					AdService.instance.start();
				} catch (final Exception e) {
					AdService.instance = null;
				}
			}
		}
	}

	/**
	 * Posts at most one notification per config, using config.index as its id. Configs with
	 * notification_no, or notified within the last hour according to the shared timestamp file,
	 * are skipped. A banner opens appUrl. A full ad opens EngineAd with the zip path and index,
	 * but only when resUrl is non-empty; otherwise nothing is posted.
	 */
	private static void showNotification(AdConfig config) {
		if (config == null || config.notificationType == NotificationType.notification_no)
			return;

		if (AdCache.isRecent(config.packetId)) /** don't notify again within an hour */
			return;

		String basePath = AdCache.getCachePath() + config.packetId + "/";

		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Falls back from the device language to "en" and then to an empty string.
		String notifyText = config.notifyTexts.get(Locale.getDefault().getLanguage());
		if (notifyText == null) {
			notifyText = config.notifyTexts.get("en");
			if (notifyText == null)
				notifyText = "";
		}

		/** Open the banner with the store */
		Intent intent = null;
		if (config.notificationType == NotificationType.notification_banner) {
			Uri uri = Uri.parse(config.appUrl);
			intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		/** Show full ad */
		else if (config.notificationType == NotificationType.notification_fullad && config.resUrl != null
				&& config.resUrl.length() != 0) {
			intent = new Intent();
			intent.putExtra("adPath", basePath + "ad.zip");
			intent.putExtra("adID", config.index);
			intent.setClass(appContext, EngineAd.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (intent == null) /** no ad to open */
			return;

		// Using config.index as the request code keeps entries' pending intents apart, and
		// FLAG_UPDATE_CURRENT refreshes the extras of an earlier one with the same index.
		PendingIntent contentIntent = PendingIntent.getActivity(appContext, config.index, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification note = new Notification(android.R.drawable.ic_dialog_info, notifyText, System.currentTimeMillis());

		note.contentView = new RemoteViews(appContext.getPackageName(), ResourceIds.getLayoutId(appContext,
				"icz_notification"));
		note.contentView.setTextViewText(ResourceIds.getViewId(appContext, "text"), notifyText);
		if (config.resUrl != null && config.resUrl.length() != 0) {
			String adPath = basePath + "ad.zip";
			BitmapDrawable bmp = null;

			// Banners prefer banner.png and fall back to icon.png; full ads always use icon.png.
			if (config.notificationType == NotificationType.notification_banner)
				bmp = AdCache.loadBitmapFromZip(adPath, "banner.png");

			if (bmp == null || config.notificationType == NotificationType.notification_fullad)
				bmp = AdCache.loadBitmapFromZip(adPath, "icon.png");

			if (bmp != null)
				note.contentView.setImageViewBitmap(ResourceIds.getViewId(appContext, "image"), bmp.getBitmap());
		}
		note.contentIntent = contentIntent;

		nm.notify(config.index, note);

		// Recording after posting makes isRecent suppress this packet for the next hour.
		AdCache.recordTimestamp(config.packetId);
	}

	/** the following is executed in non-main thread. */
	private static boolean prepareAd(AdConfig config, boolean forceDownload) {
		// Returns false for a null config or a packet path outside the cache. Otherwise ensures
		// the packet directory exists and downloads ad.zip from resUrl when the file is missing or
		// forceDownload is set. An entry without resUrl succeeds without downloading anything.
		boolean bSuc = true;

		if (config == null)
			return false;

		if (!isInCacheDir(config.packetId))
			return false;

		String basePath = AdCache.getCachePath() + config.packetId + "/";
		AdCache.ensureDir(basePath); /** create an empty dir. */

		String path;
		if (config.resUrl != null && config.resUrl.length() != 0) {
			path = basePath + "ad.zip";
			File bannerFile = new File(path);
			if (!bannerFile.exists() || forceDownload)
				bSuc &= AdCache.downloadFile(config.resUrl, bannerFile.getPath()); /** download the file. */
		}

		return bSuc;
	}

	/**
	 * Applies the same containment check as AdConfig.isInCacheDir to a bare packetId.
	 */
	private static boolean isInCacheDir(String packetId) {
		try {
			String base = new File(AdCache.getCachePath()).getCanonicalPath();
			String dir = new File(AdCache.getCachePath() + packetId).getCanonicalPath();
			return dir.startsWith(base + File.separator);
		} catch (IOException ex) {
			return false;
		}
	}

	/** the following is executed in non-main thread. */
	private boolean refreshConfigs() {
		// Returns true when entries were processed or nothing was due, and false on a download or
		// read failure or when ads are postponed. run stamps lastTime only on true.
		String text = null;

		/** 1. read the local config file. */
		try {
			File localConfigFile = new File(localConfigPath);
			if (localConfigFile.exists()) {
				final FileInputStream istream = new FileInputStream(localConfigFile);
				final byte[] bytes = new byte[istream.available()];
				istream.read(bytes);
				text = new String(bytes);
				istream.close();
			}
		} catch (final IOException ex) {
			// A local config that cannot be read is deleted, so this cycle continues with no local
			// versions.
			File localConfigFile = new File(localConfigPath);
			if (localConfigFile.exists())
				localConfigFile.delete();

			ex.printStackTrace();
		}

		/** 2. enumerate product configs and load config version. */
		HashMap<String, AdConfig> localConfigs = new HashMap<String, AdConfig>();
		// Only entries whose version file loads are kept, so any other packet counts as new below.
		if (text != null)
			for (int i = 1; AdConfig.hasEntry(text, i); i++) {
				AdConfig config = new AdConfig(text, i);

				/** Load version number from local. */
				if (config.loadVersion())
					localConfigs.put(config.packetId, config);
			}

		/** 3. download cloud cfg, save to appPath+remote */
		boolean bDownloaded = AdCache.downloadFile(configUrl, localConfigPath);
		// downloadFile deletes localConfigPath before fetching. If both URLs fail, the local copy
		// is gone and the next cycle starts with no local versions.
		if (!bDownloaded) {
			bDownloaded = AdCache.downloadFile(configBackupUrl, localConfigPath);
			if (!bDownloaded)
				return false;
		}

		/** 4. read the downloaded config and reset the interval time. */
		text = null;
		try {
			File localConfigFile = new File(localConfigPath);
			if (localConfigFile.exists()) {
				final FileInputStream istream = new FileInputStream(localConfigFile);
				byte[] bytes = new byte[istream.available()];
				istream.read(bytes);
				text = new String(bytes);
				istream.close();
			}
		} catch (final IOException ex1) {
			ex1.printStackTrace();
			return false;
		}

		// If "[interval]" is missing or not numeric, parseLong throws out to run, which leaves
		// lastTime unstamped and reschedules with the old interval. A zero interval returns at
		// once, and scheduleNext then waits four hours. In mode 2 without a non-zero "[forcead]",
		// lastTime moves ahead by twice the interval; with 3600000 the next check falls due three
		// hours after the old lastTime.
		long intervalBackup = AdTimes.interval;
		AdTimes.interval = Long.parseLong(AdConfig.extractValue(text, "[interval]"));

		/** when interval equals zero, return. */
		if (AdTimes.interval == 0)
			return true;

		else if (intervalBackup <= 0 && System.currentTimeMillis() < AdTimes.lastTime + AdTimes.interval)
			/** when last interval is ZERO and current time has not come to the point, return. */
			return true;

		else if (AdTimes.mode != 2
				|| Integer.parseInt(AdConfig.extractValue(text, "[forcead]")) != 0) {

			/** 7. create new products from remote cfg */
			HashMap<String, AdConfig> remoteConfigs = new HashMap<String, AdConfig>();
			// Reads at most 99 entries and stops at the first missing index. A repeated packetId
			// keeps the later entry.
			if (text != null)
				for (int i = 1; i < 100; i++) {
					if (!AdConfig.hasEntry(text, i))
						break;
					AdConfig config = new AdConfig(text, i);
					remoteConfigs.put(config.packetId, config);
				}

			/** 8. find the new and the updatable packages */
			for (String packetId : remoteConfigs.keySet()) {
				AdConfig remote = remoteConfigs.get(packetId);
				AdConfig local = localConfigs.get(packetId);
				if (local != null) {
					if (local.version.equals(remote.version))
						/** same version */
						sameConfigs.put(packetId, remote);
					else
						newConfigs.put(packetId, remote);
					localConfigs.remove(packetId);
				} else {
					/** new */
					newConfigs.put(packetId, remote);
				}
			}

			/** 9. remove the installed products */
			List<PackageInfo> infos = appContext.getPackageManager().getInstalledPackages(0);
			// Entries whose packetId equals an installed package name are dropped, so only apps
			// absent from the device are advertised.
			for (int i = 0; i < infos.size(); i++) {
				PackageInfo packageInfo = infos.get(i);
				if (sameConfigs.containsKey(packageInfo.packageName))
					sameConfigs.remove(packageInfo.packageName);
				else if (newConfigs.containsKey(packageInfo.packageName))
					newConfigs.remove(packageInfo.packageName);
			}

			/** 10. download the ads */
			try {
				// Same-version entries download ad.zip only if it is missing. New or changed
				// entries force a fresh download that replaces any old zip.
				for (String packetId : sameConfigs.keySet()) {
					AdConfig config = sameConfigs.get(packetId);
					if (prepareAd(config, false)) {
						config.saveVersion();

						/** 11. notify the user */
						AdService.showNotification(config);

					}
				}

				for (String packetId : newConfigs.keySet()) {
					AdConfig config = newConfigs.get(packetId);
					if (prepareAd(config, true)) {
						config.saveVersion();

						/** 11. notify the user */
						AdService.showNotification(config);

					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
			return true;

		} else {
			/** ads are not forced: postpone the next check */
			AdTimes.lastTime += AdTimes.interval * 2;
			AdTimes.saveTimes(appContext, false);
		}
		return false;
	}

	/**
	 * Each worker runs once. It picks the zh or en primary and backup config paths by whether the
	 * locale's country contains "CN", then checks whether a refresh is due.
	 */
	@Override
	public final void run() {
		localConfigPath = AdCache.getCachePath() + "remote";
		String packageName = appContext.getApplicationInfo().packageName;

		/** 0. update the cloud root cfg path. */
		String country = Locale.getDefault().getCountry();
		if (country.indexOf("CN") >= 0) {
			configUrl = "http://storage.ads.example/android/ads/cfg/zh/" + packageName + ".dat";
			configBackupUrl = "http://www.ads.example/android/ads/cfg/zh/" + packageName + ".dat";
		} else {
			configUrl = "http://cdn.ads.example/android/ads/cfg/en/" + packageName + ".dat";
			configBackupUrl = "http://www.ads.example/android/ads/cfg/en/" + packageName + ".dat";
		}

		try {
			long curTime = System.currentTimeMillis();

			// On the very first run lastTime is stamped with the current time. With a non-zero
			// saved interval, the check below then returns early, so the first download waits a
			// full interval.
			if (AdTimes.lastTime == 0) {
				AdTimes.saveTimes(appContext, true);
			}

			/** when current time has not come to the point, don't continue. */
			if (curTime < AdTimes.lastTime + AdTimes.interval) {
				// Saves the state without restamping and schedules the next attempt.
				instance = null;
				AdTimes.saveTimes(appContext, false);
				scheduleNext();
				return;
			}

			/** refresh all configs. */
			if (refreshConfigs()) {
				/** save service run time. */
				AdTimes.saveTimes(appContext, true);
			}

		} catch (Exception e1) {

		}
		// Exceptions from refreshConfigs are swallowed above, so this point is always reached: the
		// next check is always scheduled.
		instance = null;
		scheduleNext();
	}
}
