/*
 * Sets up the game's Android activity: native libraries load when the class initializes, analytics
 * follows resume and pause, and onCreate configures ads and in-app purchases around the inherited
 * setup. In onCreate, shadow, analytics key and ad providers are set before super.onCreate, and
 * TorralinAd.OnCreate runs after it. The product lists and public key are filled last, just before
 * initGooglePlay.
 */
package com.torralin.DeathMoto2;

import android.os.Bundle;

import com.engine.Admob;
import com.engine.AdmobBanner;
import com.engine.EngineGLView2;
import com.engine.GooglePayActive;
import com.engine.Playheaven;
import com.torralin.TorralinAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//==========================================================
//	>>> Main
//==========================================================
public class Main extends GooglePayActive
{	
	//------------------------------------------------------
	// >> native libraries 
	//------------------------------------------------------
	static
	{
		// Loaded in a static block, so all three libraries are in place once the class
		// initializes, before onCreate runs.
		System.loadLibrary("bullet");
		System.loadLibrary("engine");
		System.loadLibrary("game");		
	}
	
	//------------------------------------------------------
	// >> onResume 
	//------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The analytics session resumes only after the inherited resume work has finished.
		MobclickAgent.onResume(this);
	}
	
	//------------------------------------------------------
	// >> onPause 
	//------------------------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	//------------------------------------------------------
	// >> showQuitAd 
	//------------------------------------------------------
	@Override
	protected void showQuitAd()
	{
		// The quit prompt is handed to TorralinAd along with this activity.
		TorralinAd.ShowQuit(this);
	}
	
	//------------------------------------------------------
	// >> showSelfAd 
	//------------------------------------------------------
	@Override
	protected void showSelfAd(boolean show)
	{
	}
	
	//------------------------------------------------------
	// >> onCreate 
	//------------------------------------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{		
		// Set on a static field before super.onCreate, so the value is already there when the
		// inherited setup runs.
		EngineGLView2.NEED_SHADOW = 1; // enable or disable shadow
		
		selfAnalyKey = "YOUR_ANALYTICS_TRACKING_ID"; // analytic system 
		
		// admob
    	admgr.AddBannerAd ( new AdmobBanner("YOUR_ADMOB_BANNER_ID", admgr) ); // replace to your admob banner id
    	// Two full-screen providers are added to admgr in turn, this one first.
    	admgr.AddFullAd( new Playheaven("YOUR_PLAYHAVEN_TOKEN", "YOUR_PLAYHAVEN_SECRET", "main_menu", admgr, this) ); // replace to your playhaven id
    	admgr.AddFullAd ( new Admob("YOUR_ADMOB_FULLSCREEN_ID", admgr, this) ); // replace to your admob full screen ad id
		
    	// Torralin Self Ad
		setPackageName(); // reset to the real package name
		// Runs after the ad providers and package name are set, and before TorralinAd.OnCreate.
		super.onCreate(savedInstanceState);
		TorralinAd.OnCreate(this);
		
		// Google play
		sku_list = new ArrayList<String>(); 
		sku_list.add("torralin_deathmoto2_item3");
		sku_list.add("torralin_deathmoto2_item4");
		sku_list.add("torralin_deathmoto2_item5");
		sku_list.add("torralin_deathmoto2_item6");
		sku_gas_list = new ArrayList<String>(); 
		// sku_gas_list holds the same four product ids as sku_list.
		sku_gas_list.add("torralin_deathmoto2_item3");
		sku_gas_list.add("torralin_deathmoto2_item4");
		sku_gas_list.add("torralin_deathmoto2_item5");
		sku_gas_list.add("torralin_deathmoto2_item6");
		// replace to your public key
		IabPublicKey="YOUR_GOOGLE_PLAY_LICENSE_KEY"; 
		// Called last, after both product lists and IabPublicKey have been assigned.
		initGooglePlay();
	}
}
