/*
 * Shows one cached ad as a full-screen activity: it reads the shared config file named "remote" in
 * the ad cache, builds an AdConfig for the entry given by the "adID" extra, and shows "ad.jpg"
 * from the zip given by the "adPath" extra. Showing and clicking the ad are each reported to
 * Google Analytics as a page view named after the ad's packetId. A click opens the ad's appUrl,
 * falls back to the Play Store web page for the packetId, and then closes the activity; the close
 * button only closes it.
 */
package com.torralin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EngineAd extends Activity {
	
	private GoogleAnalytics analytics;
	private Tracker tracker = null;
	
	/**
	 * Index of the config entry to show, taken from the "adID" extra; it is 1 when the extra is
	 * missing.
	 */
	int adId;
	/**
	 * Path of the ad's zip archive from the "adPath" extra; the image "ad.jpg" is read from inside
	 * it.
	 */
	String adPath;
	AdConfig adConfig;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		analytics = GoogleAnalytics.getInstance(this);
		
		// The field starts as null for every new activity instance, so each creation fetches the
		// tracker.
		if(tracker == null) {
			tracker = analytics.getTracker("UA-XXXXXXXX-2");
		}

		
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.getLayoutId(this, "icz_ad_activity"));
		final Intent intent = getIntent();
		adPath = intent.getStringExtra("adPath");
		adId   = intent.getIntExtra("adID", 1);
		// The same cache file that EngineInGame downloads the remote config into.
		String configPath = AdCache.getCachePath() + "remote";
	    String configData = null;
	    try {
	        File configFile = new File(configPath);
	        if(configFile.exists()) {
	            FileInputStream fis = new FileInputStream(configFile);
	            // The buffer is sized from available() and filled by one read call; the bytes are
	            // decoded with the platform default charset.
	            int length = fis.available();
	            byte[] buffer = new byte[length];
	            fis.read(buffer);
	            configData = new String(buffer);
	            fis.close();
	        }
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    // A missing file and an IOException both reach here; the return stops the view setup below
	    // from running without a config.
	    if (configData == null) {
	    	finish();
	    	return;
	    }

	    adConfig = new AdConfig(configData, adId);
	    
	    if (tracker != null) {
        	// The view name is the packetId plus a suffix, for example packetId "abc" gives
        	// "abc.ShowAdEvent_Notifi".
        	tracker.sendView(String.valueOf(adConfig.packetId) + ".ShowAdEvent_Notifi");
		}
		
		final ImageView imageBtn = (ImageView)this.findViewById(ResourceIds.getViewId(this, "imageBtn"));
		BitmapDrawable drawable = AdCache.loadBitmapFromZip(adPath, "ad.jpg");
		imageBtn.setImageDrawable(drawable);
		imageBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (tracker != null) {
		        	tracker.sendView(String.valueOf(adConfig.packetId) + ".ClickAdEvent_Notifi");
				}
				
				// Any exception from parsing appUrl or starting the activity, such as no app
				// handling the URL, switches to the Play Store web page for the packetId.
				boolean failed = false;
				try {
	       		 	Uri uri = Uri.parse(adConfig.appUrl);
	       		 	Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
	       		 	// NEW_TASK makes the target open in its own task, apart from this activity.
	       		 	gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       		 	startActivity(gotoMarket);
	       		 	
				} catch (Exception e) {
					failed = true;
				}
				if (failed) {
		       		 String marketUrl = "https://play.google.com/store/apps/details?id=" + adConfig.packetId;
		       		 Uri uri = Uri.parse(marketUrl);
		       		 Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
		       		 gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		       		 startActivity(gotoMarket);
				}				
				
				// The activity closes after a click whichever path opened the target.
				finish();
			}
		});
		
		Button btnClose = (Button)this.findViewById(ResourceIds.getViewId(this, "ad_close_btn"));
		btnClose.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Every key, Back included, goes to the default handling, so Back closes the activity just as
	 * the close button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
	    return super.onKeyDown(keyCode, keyEvent);
	}
	
}
