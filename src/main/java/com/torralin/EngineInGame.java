/*
 * Drives the in-game ads: Start sets up the cache, analytics and stored times, may ask the user
 * with a consent dialog, and launches one background thread. That thread downloads the remote
 * config, compares it with the saved versions, drops ads for apps already installed, downloads the
 * zip for a new or randomly chosen cached full-screen ad, and stores its entry index in the static
 * selectedAdId. ShowFullAd and ShowQuitAd create short-lived instances that reread the same cached
 * config and show a dialog for that index. All state these paths share is static (context,
 * tracker, selectedAdId, URLs), so a full-screen ad can appear only after a background run has
 * chosen one, and before that the quit path shows a plain rate dialog.
 */
package com.torralin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EngineInGame extends Thread {

	/**
	 * Every constructor overwrites this, so the dialogs and the thread all use the context from
	 * the most recently created engine.
	 */
	static Context context;
	/**
	 * The running background thread, or null when none runs; run() clears it at the end so a later
	 * Start can launch another.
	 */
	static EngineInGame instance = null;
	static Tracker tracker;
	
	/**
	 * Both config URLs are set by initUrls from the device country and tried in order by
	 * loadAdConfig.
	 */
	public static String primaryConfigUrl;
	public static String backupConfigUrl;
	
	/**
	 * 1-based index of the config entry that loadAdConfig prepared; 0 means no ad has been chosen
	 * yet.
	 */
	private static int selectedAdId = 0;
	private static GoogleAnalytics analytics;
	/**
	 * Empty until initUrls points it at the "remote" file in the cache directory.
	 */
	private String configPath = "";
	/**
	 * Remote entries whose version equals the locally saved one, keyed by packetId; pendingAds
	 * holds remote entries that are new or changed.
	 */
	private HashMap<String, AdConfig> cachedAds = new HashMap<String, AdConfig> ();
	private HashMap<String, AdConfig> pendingAds   = new HashMap<String, AdConfig> ();
	
	EngineInGame(Context context) {
		EngineInGame.context = context;
	}
	
	
	/**
	 * Returns AdTimes.pendingTime, which loadAdConfig updates from the config's "[versionTime]"
	 * value.
	 */
	public static long GetVersionTime() {
		return AdTimes.pendingTime;
	}
	
	/**
	 * The new instance only hosts the dialog; which ad to show comes from the static selectedAdId.
	 */
	public static boolean ShowFullAd(Context ctx, boolean random) {
		EngineInGame engine = new EngineInGame(ctx);
		return engine.showFullAd();
	}
	
	public static boolean ShowQuitAd(Context ctx)
	{
		EngineInGame engine = new EngineInGame(ctx);
		return engine.showQuitAd() ;
	}

	public static void Start(Context ctx) {
		
		// String literals are interned, so every caller locks the same object and concurrent Start
		// calls run one at a time.
		synchronized ("ADENGINE")
		{
			AdCache.init(ctx);
			
			if (ctx != null) {
			
				analytics = GoogleAnalytics.getInstance(ctx);
				
				if(tracker == null) {
					tracker = analytics.getTracker("UA-XXXXXXXX-1");
				}				
				
			}

			AdTimes.loadTimes(ctx);
			final Context context = ctx;
			// The dialog cannot be cancelled and only records a choice: "No" stores mode 2 and
			// "Accept" stores mode 1. show() does not wait for a choice, so execution goes
			// straight on to the thread start below.
			if (AdTimes.mode == 0) {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctx);
				dlgBuilder.setCancelable(false);
				final AlertDialog dlg = dlgBuilder.create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(ResourceIds.getLayoutId(ctx, "icz_authorize_dlg"));
				Button btnNo = (Button) window.findViewById(ResourceIds.getViewId(ctx, "enable_no_btn"));
				btnNo.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						AdTimes.mode = 2;
						AdTimes.saveTimes(context, false);
						dlg.dismiss();
						
						// By the time the user taps, the thread started below may have finished
						// and cleared instance, and in that case another fetch starts here.
						if (instance == null) {
							try {
								instance = new EngineInGame(context);
								instance.start();
							} catch (Exception e) {
								instance = null;
							}
						}
					}
				});
				Button btnAccept = (Button) window.findViewById(ResourceIds.getViewId(ctx, "enable_accept_btn"));
				btnAccept.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						AdTimes.mode = 1;
						AdTimes.saveTimes(context, false);
						dlg.dismiss();
					}
				});
			}

			// When AdTimes.lastTime is still 0, the times are saved with the true flag; run()
			// repeats the same check.
			if (AdTimes.lastTime == 0) {
				AdTimes.saveTimes(ctx, true);
			}
			
			if (instance == null) {
				// If starting fails, instance is reset so a later Start can try again.
				try {
					instance = new EngineInGame(ctx);
					instance.start();
				} catch (Exception e) {
					instance = null;
				}
			}
		}
	}
	/**
	 * Returns true when the ad's folder is inside the cache and either there is nothing to
	 * download, the zip already exists and cleanup is false, or the download succeeds; cleanup
	 * true forces a fresh download. A null config or a folder outside the cache gives false.
	 */
	private static boolean prepareAd(AdConfig config, boolean cleanup) {
		boolean result = true;
		String basePath;
	
		if (config == null)
	 		return false;
		
		basePath = AdCache.getCachePath() + config.packetId + "/";
		// packetId comes from downloaded data, so a value such as "../x" whose folder would
		// resolve outside the cache is rejected here before any directory is created.
		if (!isInsideCacheDir(basePath)) {
			return false;
		}
		AdCache.ensureDir(basePath);
		
		// nothing to download counts as prepared
		if (config.resUrl == null || config.resUrl.length() == 0) {
			return result;
		}
		
		File zipFile = new File(basePath + "ad.zip");
	    if (!zipFile.exists() || cleanup) {
			result &= AdCache.downloadFile(config.resUrl, zipFile.getPath());
	    }
	    
	    return result;
	}
	
	/**
	 * Both paths are canonicalized, which resolves ".." and symbolic links, before the prefix
	 * test.
	 */
	private static boolean isInsideCacheDir(String path) {
		try {
			String base = new File(AdCache.getCachePath()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops sibling folders from matching: with base "/a/cache",
			// the path "/a/cache2/x" fails the test, while "/a/cache/x" passes.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void initUrls() {
		configPath = AdCache.getCachePath() + "remote";
		
		String pkg = context.getApplicationInfo().packageName;
		
		// getCountry returns the country code, for example "CN"; any code containing "CN" selects
		// the Chinese config URLs.
		String defaultLocale = Locale.getDefault().getCountry();
		if (defaultLocale.indexOf("CN") >= 0) {
			primaryConfigUrl = "http://s3.gamestudio.example/gamestudio/android/ads/cfg/zh/" + pkg + ".dat";
			backupConfigUrl  = "http://www.gamestudio.example/gamestudio/android/ads/cfg/zh/" + pkg + ".dat";
		} else {
			primaryConfigUrl = "http://cdn.gamestudio.example/gamestudio/android/ads/cfg/en/" + pkg + ".dat";
			backupConfigUrl  = "http://www.gamestudio.example/gamestudio/android/ads/cfg/en/" + pkg + ".dat";
		}
	}
    
	/**
	 * Returns false only when a selected ad's config cannot be read, and TorralinAd.ShowQuit then
	 * ends the process. With no ad selected, a rate-or-quit dialog is shown instead and the method
	 * returns true.
	 */
	private boolean showQuitAd() {

		if (selectedAdId == 0) {
			
		    String pkg = context.getPackageName();
		    final String appUrl = "market://details?id=" + pkg;
		    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
		 	builder.setTitle("")
		 	.setMessage("Do you like this game? Can you support this app in Google Play?")
		 	.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int whichButton) {
		 		    try{
		 		    	Intent gotoMarket = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
		 		    	context.startActivity(gotoMarket);
		 		    }catch(Exception e){
		 		    	e.printStackTrace();
		 		    }
		 			dialog.dismiss();
		 		}
		 	}).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int whichButton) {
		 			dialog.dismiss();
		 			// Ends the whole app process right after the dialog closes.
		 			android.os.Process.killProcess(android.os.Process.myPid());
		 		}
	 		}).create().show();

		} else {
			initUrls();
			String configData = null;
			try {
				File configFile = new File(configPath);
				if(configFile.exists()) {
					FileInputStream fis = new FileInputStream(configFile);
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					configData = new String(buffer);
					fis.close();
				}
			} catch (IOException e) {
				return false;
			}
			
			if (configData == null) {
				return false;
			}
	    	
	    	final AdConfig config = new AdConfig(configData, selectedAdId);
			String basePath = AdCache.getCachePath() + config.packetId + "/";
			
			// without ad resources no dialog is shown, but the quit is still handled
			if (config.resUrl == null || config.resUrl.length() == 0) {
				return true;
			}
	    	
			// The same path prepareAd downloads into: the cache folder, the packetId folder, then
			// "ad.zip".
			String resPath = basePath + "ad.zip";
			
			// The dialog is shown first and its window content replaced afterwards, because
			// AlertDialog installs its own layout when first shown and that would cover content
			// set earlier.
			AlertDialog dlgShow  = new AlertDialog.Builder(context).create();
			dlgShow.show();
			Window window = dlgShow.getWindow();
			window.setContentView(ResourceIds.getLayoutId(context, "icz_quit_dlg"));
			
			ImageView quit_image = (ImageView) window.findViewById(ResourceIds.getViewId(context, "quit_image"));
			BitmapDrawable drawable = AdCache.loadBitmapFromZip(resPath, "ad.jpg");
			quit_image.setImageDrawable(drawable);
			quit_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The same fallback as the ad activity: any failure to open appUrl opens the
					// Play Store web page for the packetId, and the click is reported after either
					// path.
					boolean failed = false;
					try {
		        		 Uri uri = Uri.parse(config.appUrl);
		        		 Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
		        		 gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		 context.startActivity(gotoMarket);
					} catch (Exception e) {
						failed = true;
					}
					if (failed) {
			       		 String marketUrl = "https://play.google.com/store/apps/details?id=" + config.packetId;
			       		 Uri uri = Uri.parse(marketUrl);
			       		 Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
			       		 gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			       		 context.startActivity(gotoMarket);
					}
                    if (tracker != null) {
                        tracker.sendView(String.valueOf(config.packetId) + ".ClickAdEvent");
                    }

				}
			});
			
			Button btnYes = (Button)window.findViewById(ResourceIds.getViewId(context, "quit_yes_btn"));
			btnYes.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					// The quit dialog's "yes" button ends the process immediately; the cancel
					// button below only closes the dialog.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
				
			Button btnCancel = (Button)window.findViewById(ResourceIds.getViewId(context, "quit_cancel_btn"));
			btnCancel.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					dlgShow.cancel();
				}
			});
			
			Button btnMoreGames = (Button)window.findViewById(ResourceIds.getViewId(context, "quit_more_btn"));
			btnMoreGames.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setClass(context, EngineMoreGames.class);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

            if (tracker != null) {
				tracker.sendView(String.valueOf(config.packetId) + ".ShowAdEvent");
			}
		}
		return true;
	}
	
	/**
	 * Returns false when no ad has been selected or the config cannot be read. Otherwise it shows
	 * a dialog that cannot be cancelled, holding a FullAdView centred at the top with a close
	 * button over its top-right corner.
	 */
	private boolean showFullAd() {
		if (selectedAdId == 0) {
			return false;
		}
		
		initUrls();
	
		String configData = null;
		try {
			File configFile = new File(configPath);
			if(configFile.exists()) {
				FileInputStream fis = new FileInputStream(configFile);
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				configData = new String(buffer);
				fis.close();
			}
		} catch (IOException e) {
			return false;
		}
		
		if (configData == null) {
			return false;
		}
		
		final AdConfig config = new AdConfig(configData, selectedAdId);
		String basePath = AdCache.getCachePath() + config.packetId + "/";
		String resPath = basePath + "ad.zip";
		
		AlertDialog.Builder builder  = new AlertDialog.Builder(EngineInGame.context);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		RelativeLayout rootLayout = new RelativeLayout(EngineInGame.context);

		FullAdView ad = new FullAdView(EngineInGame.context, config, resPath, dialog);
		// A fixed id lets the close button's layout rules below refer to the ad view through
		// ad.getId().
		ad.setId(1);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rootLayout.addView(ad, params1);
		
		ImageButton closeButton = new ImageButton(EngineInGame.context);
		// A fully transparent background leaves only the close icon visible.
		closeButton.getBackground().setAlpha(0);
		Resources rs = EngineInGame.context.getResources();
		// The drawable is looked up by name at runtime in the host app's package, so the host must
		// provide one named "icz_ad_close".
		int iconId = rs.getIdentifier("icz_ad_close", "drawable", EngineInGame.context.getPackageName());
		closeButton.setImageResource(iconId);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// The button is sized to the icon's intrinsic width and height.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(closeButton.getDrawable().getIntrinsicWidth(), closeButton.getDrawable().getIntrinsicHeight());
		params2.addRule(RelativeLayout.ALIGN_TOP, ad.getId());
		params2.addRule(RelativeLayout.ALIGN_RIGHT, ad.getId());
		rootLayout.addView(closeButton, params2);
		
		window.setContentView(rootLayout);
		
		return true;
	}
	

	/**
	 * Parses the saved local config, downloads the new one over the same file, sorts the remote
	 * entries into cached and pending by version, and picks one full-screen ad to prepare. Returns
	 * false on a read failure after the download or on an exception while preparing; run() ignores
	 * the result.
	 */
	private boolean loadAdConfig() {
		
		String configData = null;
		try {
			File configFile = new File(configPath);
			if(configFile.exists()) {
				FileInputStream fis = new FileInputStream(configFile);
				int length = fis.available();
				byte[] buffer = new byte[length];
				fis.read(buffer);
				configData = new String(buffer);
				fis.close();
			}
		} catch (IOException ex) {
	    	// An unreadable local file is deleted and treated as absent, so every remote entry
	    	// then counts as pending.
	    	File configFile = new File(configPath);
			if(configFile.exists()) {
				configFile.delete();
			}
			ex.printStackTrace();
		}
		
		HashMap<String, AdConfig> localAds = new HashMap<String, AdConfig>();
		if (configData != null) {
			// Entries are numbered from 1 without gaps, so parsing stops at the first missing id;
			// only entries whose loadVersion returns true are kept.
			for (int id = 1; AdConfig.hasEntry(configData, id); id++) {
				
				AdConfig adConfig = new AdConfig(configData, id);
				if (adConfig.loadVersion()) {
					localAds.put(adConfig.packetId, adConfig);
				}
			}
		}
		
		String configData2 = null;
		// The backup URL is tried only when the primary download fails; both write to configPath,
		// which replaces the local copy, so that copy had to be parsed first.
		if (AdCache.downloadFile(primaryConfigUrl, configPath) ||
			AdCache.downloadFile(backupConfigUrl, configPath)) {
			try {
				File configFile = new File(configPath);
				if(configFile.exists()) {
					FileInputStream fis = new FileInputStream(configFile);
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					configData2 = new String(buffer);
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		HashMap<String, AdConfig> remoteAds = new HashMap<String, AdConfig>();
		if (configData2 != null) {
			// At most 99 remote entries are read.
			for (int id = 1; id < 100; id++) {
				if( !AdConfig.hasEntry(configData2, id) ) {
					break;
				}
				
				AdConfig adConfig = new AdConfig(configData2, id);
				
				// When two entries share a packetId, the later one replaces the earlier.
				remoteAds.put(adConfig.packetId, adConfig);
			}

			// "[interval]" is required: parseLong throws on a null or non-numeric value, which
			// ends this method early and is swallowed in run(), leaving selectedAdId as it was.
			// "[versionTime]" is optional.
			AdTimes.interval = Long.parseLong(AdConfig.extractValue(configData2, "[interval]"));
			String extractValue = AdConfig.extractValue(configData2, "[versionTime]");
			if (extractValue != null) {
				AdTimes.pendingTime = Long.parseLong(extractValue);
			}
			AdTimes.saveTimes(context, false);
		}
		
    	// An entry whose version matches the saved one goes to cachedAds; a different version or
    	// no local entry sends it to pendingAds. Entries found only locally are not carried
    	// further.
    	Set<String> keys = remoteAds.keySet();
	    for (String key : keys) {	    	
	    	AdConfig remote = remoteAds.get(key);
	    	AdConfig local = localAds.get(key);
	    	if (local != null) {
	    		if (local.version.equals(remote.version)) {
	    			cachedAds.put(key, remote);
	    		} else {
	    			pendingAds.put(key, remote);
	    		}
	    		localAds.remove(key);
	    	} else {
    			pendingAds.put(key, remote);
	    	}
	    }
		
	    // Ads for any package already installed on the device are removed from both maps.
	    PackageManager pm = context.getPackageManager();
	    List<PackageInfo> packages = pm.getInstalledPackages(0);
	    for (int i = 0; i < packages.size(); i++) {
	    	PackageInfo packageInfo = packages.get(i);
	    	if (cachedAds.containsKey(packageInfo.packageName)) {
	    		cachedAds.remove(packageInfo.packageName);
	    	} else if (pendingAds.containsKey(packageInfo.packageName)) {
    			pendingAds.remove(packageInfo.packageName);
	    	}
	    }
	    
	    try {
			// Pending ads come first: each one is downloaded again and its version saved when that
			// succeeds, and the first full-screen one to succeed is selected and ends the loop.
			// Cached ads are considered only when nothing is pending at all.
			if (pendingAds.size() > 0) {
				for (String key : pendingAds.keySet()) {
		 			AdConfig config = pendingAds.get(key);
					boolean done = prepareAd(config, true);
					if (done) {
						config.saveVersion();
						if (config.fullAd) {
							selectedAdId = config.index;
							break;
						}
					}
				}
			} else if (cachedAds.size() > 0) {
				HashMap<String, AdConfig> fullAds = new HashMap<String, AdConfig>();
				keys = cachedAds.keySet();
				for (String key : keys) {
					AdConfig ad = cachedAds.get(key);
					if (ad.fullAd) {
						fullAds.put(key, ad);
					}
				}
				
				// The cast binds before %, so a random value in [0, 10000) is truncated and then
				// reduced. For example, with 3 full ads and rand 4567.8: 4567 % 3 = 1, the first
				// key brings index to 0, and the second brings it to -1 and is picked. HashMap
				// order is arbitrary.
				int randCount = fullAds.size();
				double rand = Math.random() * 10000 ;
				int index = randCount > 0 ? (int) rand % randCount : 0;
				keys = fullAds.keySet();
				for (String key : keys) {
					if ((--index) < 0) {
						AdConfig ad = fullAds.get(key);
						// Without cleanup, an existing zip is reused and a download happens only
						// if the zip is missing.
						boolean done = prepareAd(ad, false);
						if (done) {
							ad.saveVersion();
							selectedAdId = ad.index;
						}
						// The loop ends after the chosen ad even when preparing it fails, and then
						// selectedAdId keeps its earlier value.
						break;
					}
				}
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return false;
	    }
	    
		return true;
	}
	
	@Override
	public void run() {
		
		initUrls();
		
		try {
			if (AdTimes.lastTime == 0) {
				AdTimes.saveTimes(context, true);
			}
			// Any exception from the fetch is swallowed here, so the lines below always run.
			loadAdConfig();
		} catch (Exception e) {
			
		}
		// Clearing instance lets a later Start, or the consent dialog's "No" button, launch a new
		// fetch.
		instance = null;
		AdTimes.saveTimes(context, false);
	}

}
