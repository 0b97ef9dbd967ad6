/*
 * Hosts the game's full-screen GL view, passes lifecycle events and storage paths to a native
 * engine, and exposes static entry points for UI, ads, audio, sharing and Google Play Games work.
 * All static methods reach the live activity through the static engineActive field and the static
 * handler, music and sound fields, which onCreate assigns. Calling them before onCreate therefore
 * throws a NullPointerException. Most UI requests travel as Message objects to a Handler created
 * in onCreate, whose switch runs the matching private method on the thread that ran onCreate. Ad
 * and loading-indicator requests are posted as static Runnables to adsHandler instead.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gamehelp.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.torralin.EngineMoreGames;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class EngineActive extends Activity implements GameHelper.GameHelperListener {
	/**
	 * Client set passed to GameHelper.setup; onCreate uses this constant directly, while
	 * SigneInGoogle uses mRequestedClients, which defaults to it.
	 */
	public static final int CLIENT_GAMES = 1;

	private native void nativeSetPaths(String apkPath);

	/**
	 * Of these native methods, this class itself calls only nativeSetPaths, nativeEnvJ2C,
	 * nativeOnCreate and nativeOnDestroy.
	 */
	public native void nativeDrawIteration();
	public native void nativeEnvJ2C(String sdcardPath);
	public native void nativeOnCreate();
	public native void nativeOnDestroy();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeInitGL(int width, int height);
	public native void nativeResize(int width, int height);
	public native void nativeSendEvent(EngineEvent ev);
	public native void nativeGetStatus(GLViewStatus stats);
	

	private EngineGLView2 mGLView;
	/**
	 * Replaced by each new instance in onCreate, so static callers always act on the most recently
	 * created activity.
	 */
	public static EngineActive engineActive = null;
	RelativeLayout layout;

	/**
	 * Records whether the game asked for sensor input, so onPause and onResume only toggle the
	 * sensor when it is wanted; onCreate resets it to false.
	 */
	private static boolean enableAccelerometer;

	private static EngineAccelerometer accelerometer;

	/**
	 * Handed to admgr.Init in onCreate, so it must be assigned before onCreate reaches that call
	 * or the ad manager receives null.
	 */
	protected String selfAnalyKey = null;

	/**
	 * Overridable platform tag; GetPublishPlatform calls it through engineActive, so static
	 * callers see a subclass override.
	 */
	protected String GetPublishPlatformStr() {
		return "googleplay";
	}
	
	public static String GetPublishPlatform() {
		return engineActive.GetPublishPlatformStr();
	}
    
    /**
     * Any status other than SUCCESS, such as services missing or needing an update, gives false.
     */
    public static boolean GooglePlayServicesIsEnable(){
    	return GooglePlayServicesUtil.isGooglePlayServicesAvailable(engineActive)==ConnectionResult.SUCCESS;
    }
    
    //for google games
    private GameHelper mGameHelp = null;
    private String mAdditionalScopes[];
    
    protected int mRequestedClients = CLIENT_GAMES;
	
	/**
	 * Set only by setPackageName, so getAppPackageName returns null until that method has run.
	 */
	private static String packageName;
	/**
	 * Looks up this app's own package to find the installed APK path (sourceDir) and hands it to
	 * native code. A failed lookup is fatal and surfaces as a RuntimeException.
	 */
	protected void setPackageName()
	{
		packageName = getApplication().getPackageName();  
		PackageManager pm = getApplication().getPackageManager();  
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		String sourceDir = appInfo.sourceDir;  
		Log.w("apk path", sourceDir); 
		nativeSetPaths(sourceDir);
	}



	public static String getAppPackageName() {  
		return packageName;
	}

	// google game service
	protected void SigneInGoogle() {
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS){
			if(mGameHelp==null){
				mGameHelp = new GameHelper(this);
				mGameHelp.setup(this, mRequestedClients, mAdditionalScopes);
			}
			if(!mGameHelp.isSignedIn()){
				mGameHelp.beginUserInitiatedSignIn();
			}
		}
	}

	/**
	 * Same two-step pattern as the other game calls. If a helper exists but is not signed in,
	 * sign-in is started first. The second block re-reads isSignedIn, so the leaderboard screen
	 * opens only if the helper reports signed in at that moment; otherwise this call only starts
	 * sign-in. With no helper, nothing happens.
	 */
	public void OnLeaderboard() {
		if(mGameHelp!=null)
		{
			if(!mGameHelp.isSignedIn()){
				SigneInGoogle();
			}
		}

		if(mGameHelp!=null )
		{
			if(mGameHelp.isSignedIn()){
				// Request code 0 is used; onActivityResult forwards every result to the helper
				// regardless of code.
				startActivityForResult(mGameHelp.getGamesClient().getAllLeaderboardsIntent(), 0);
			}
		}	
	}

	/**
	 * Submits the score only if signed in after the sign-in attempt; otherwise the score from this
	 * call is not kept or retried here.
	 */
	public void OnReportScore(String key, int score) {
		if(mGameHelp!=null)
		{
			if(!mGameHelp.isSignedIn()){
				SigneInGoogle();
			}
		}

		if(mGameHelp!=null )
		{
			if(mGameHelp.isSignedIn()){
				mGameHelp.getGamesClient().submitScore(key, score);
			}
		}
	}

	/**
	 * Opens the achievements screen under the same sign-in-then-check rule as OnLeaderboard.
	 */
	public void OnAchievement() {
		if(mGameHelp!=null)
		{
			if(!mGameHelp.isSignedIn()){
				SigneInGoogle();
			}
		}

		if(mGameHelp!=null )
		{
			if(mGameHelp.isSignedIn()){
				startActivityForResult(mGameHelp.getGamesClient().getAchievementsIntent(), 0);
			}
		}
	}

	//unlock achievement
	public void OnUnLockAchievement(String key ){
		if(mGameHelp!=null)
		{
			if(!mGameHelp.isSignedIn()){
				SigneInGoogle();
			}
		}

		if(mGameHelp!=null )
		{
			if(mGameHelp.isSignedIn()){
				mGameHelp.getGamesClient().unlockAchievement(key);
			}
		}

	}
	
	//increment achievement
	public void OnIncrementAchievement(String key, int count ){
		if(mGameHelp!=null)
		{
			if(!mGameHelp.isSignedIn()){
				SigneInGoogle();
			}
		}

		if(mGameHelp!=null )
		{
			if(mGameHelp.isSignedIn()){
				mGameHelp.getGamesClient().incrementAchievement(key,count);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Every result is passed to the helper when one exists, including results from screens
		// started with request code 0.
		super.onActivityResult(requestCode, resultCode, intent);
		if( mGameHelp!=null )
			mGameHelp.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Left empty, so sign-in outcomes are not pushed anywhere; callers poll IsLoginGoogle instead.
	 */
	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engineActive = this;
		enableAccelerometer=false;
		accelerometer = new EngineAccelerometer(this);
		
		// Init Engine Music
		backgroundMusicPlayer = new EngineMusic(this);
		soundPlayer = new EngineSound(this);

		// When Play Services is unavailable the helper stays null, and every game call becomes a
		// no-op.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS)
		{
			mGameHelp = new GameHelper(this);
			mGameHelp.setup(this, CLIENT_GAMES,mAdditionalScopes);
		}

		// A no-arg Handler binds to the looper of the thread running onCreate (the main thread),
		// so static senders on any thread get their UI work run there. Each case matches one of
		// the message codes declared below.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case HANDLER_SHOW_URL:
					try {
						// ACTION_VIEW on the parsed URL; failures such as no app able to handle it
						// are logged and ignored.
						final String url = (String) msg.obj;
						Intent viewIntent = 
								new Intent("android.intent.action.VIEW", 
										Uri.parse(url));
						startActivity(viewIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HANDLER_SHOW_DIALOG:
					DialogMessage mDialogMessage = (DialogMessage)msg.obj;
					showDialog(mDialogMessage.title,mDialogMessage.message);

					break;
				case HANDLER_STORE_OPEN:
					ShowStore();
					break;
				case HANDLE_SHOW_FULL_AD:
					// arg1 is 1 from ShowFullSceneAd and 0 from HideFullSceneAd, mapped to
					// true/false.
					if (admgr != null) {
						admgr.showFullAd(msg.arg1!=0);	
					}
					break;
				case HANDLE_SHOW_TIPS:
					showTips( (String) msg.obj);
					break;
				case HANDLE_SHARE_APP:
					showShareFromCover();
					break;
				case HANDLE_SHARE_MSG:
					showShareFromScore((String) msg.obj);
					break;
				case HANDLE_LOGIN_GOOGLE:
					SigneInGoogle();
					break;
				case HANDLE_SHARE_FIXTOOL:
					shareFixTool((String) msg.obj);
					break;	
				case HANDLE_SHARE_FIXTOOL_URL:
					// The URL travels in the data Bundle under "strurl" because obj already
					// carries the share text.
					Bundle data = msg.getData();
					String sUrl = data.getString("strurl");
					shareFixToolUrl((String) msg.obj,sUrl);
					break;	
				case HANDLER_SHOW_SELF_AD:
					showSelfAd(msg.arg1!=0);
					break;
				}

			}
		};
		// Keeps the display awake for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The external storage root is passed to native code before nativeOnCreate runs.
        nativeEnvJ2C(Environment.getExternalStorageDirectory().getAbsolutePath());

		layout = new RelativeLayout(this) ;

		mGLView = new EngineGLView2(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(mGLView, params);

		// admgr is created by its field initializer, so this check only matters if the field is
		// later set to null.
		if (admgr != null) {
			admgr.Init(this, layout,mGLView,selfAnalyKey);
		}
		
		// If building the indicator fails, the error is logged and the layout is shown without it.
		try
		{			
			mProgressBar = new ProgressBar(this); 
			// Fixed 60x60 size, centred in the layout, and hidden until ShowLoading is called.
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(60,60);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			mProgressBar.setLayoutParams(progressParams); 
			layout.addView(mProgressBar);
			mProgressBar.setVisibility(View.GONE);			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		setContentView(layout);

		nativeOnCreate();
		
		if (admgr!=null) {
			admgr.startFullAd();
		}
	}

	@Override
	public void onDestroy() {
		// Native teardown runs before the framework's onDestroy and before ads and audio are
		// stopped.
		nativeOnDestroy();
		super.onDestroy();
		if (admgr != null) {
			admgr.OnDestroy();
		}

		stopBackgroundMusic();
		stopAllEffects();
	}

	@Override
	protected void onPause() {
		// nativeOnPause is not called here; only the GL view and, if enabled, the sensor are
		// paused.
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
		if(enableAccelerometer){
			accelerometer.disable();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView!= null) {
			mGLView.onResume();
		}
		// Turns the sensor back on only if the game had enabled it before the pause.
		if(enableAccelerometer){
			accelerometer.enable();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the games helper and the ad manager in step with the activity's visible lifetime.
		if(mGameHelp!=null) 
		mGameHelp.onStart(this);
		if (admgr!=null) {
			admgr.OnStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mGameHelp!=null) 
			mGameHelp.onStop();
		if (admgr!=null) {
			admgr.OnStop();
		}
	}
	/**
	 * Sensor events are dropped until the GL view exists.
	 */
	public void sendAccelerometer(EngineEvent ev){
		if (mGLView!= null){
			mGLView.sendAccelerometer(ev);
		}
	}

	/**
	 * Default store action only shows a fixed alert; a subclass can override it.
	 */
	protected void ShowStore() {
		new AlertDialog.Builder( this ).setTitle("Alert" ).setMessage( "Is not opening..." ).setPositiveButton( "Ok",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();

					}
				} ).create().show();
	}
	
	/**
	 * The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
	 * default.
	 */
	protected void showDialog(String title,String content) {
		new AlertDialog.Builder( this ).setTitle(title ).setMessage( content ).setPositiveButton( "Ok",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{

					}
				} ).create().show();
	}

	/**
	 * Codes read by the handler's switch; each must stay distinct or a message would run the wrong
	 * case.
	 */
	private static final int HANDLER_SHOW_DIALOG=1;
    private static final int HANDLER_SHOW_URL = 2;
    private static final int HANDLER_STORE_OPEN = 3;
    private static final int HANDLE_SHARE_APP = 4;
    private static final int HANDLE_SHARE_MSG = 5;
    private static final int HANDLE_SHOW_TIPS = 6;
    private static final int HANDLE_SHOW_FULL_AD = 7;
    private static final int HANDLE_SHARE_FIXTOOL = 8;
    private static final int HANDLE_LOGIN_GOOGLE = 9;
    private static final int HANDLER_SHOW_SELF_AD = 10;
    private static final int HANDLE_SHARE_FIXTOOL_URL = 11;
    
    /**
     * Null until onCreate; every static sender below dereferences it.
     */
    private static Handler handler = null;
    
    /**
     * Title and message are bundled into one DialogMessage, since a Message carries a single obj.
     */
    public static void showMessageBox( String title, String message )
    {
    	Message hmsg = new Message();
    	hmsg.what = HANDLER_SHOW_DIALOG;
    	hmsg.obj = new DialogMessage(title,message);
    	handler.sendMessage(hmsg);
    }
    
    public static void ShowLink(String url) {
    	Message hmsg = new Message();
    	hmsg.what = HANDLER_SHOW_URL;
    	hmsg.obj = url;
    	handler.sendMessage(hmsg);
    }
    
    public static void ShowPayStore() {
    	Message hmsg = new Message();
    	hmsg.what = HANDLER_STORE_OPEN;
    	handler.sendMessage(hmsg);
    }
    
    public static void ShowShareFromCover() {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_SHARE_APP;
    	handler.sendMessage(hmsg);
    }
    
    public static void ShowShareFromScore(String score) {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_SHARE_MSG;
    	hmsg.obj = score;
    	handler.sendMessage(hmsg);
    }

    public static void ShowTips(String msg) {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_SHOW_TIPS;
    	hmsg.obj = msg;
    	handler.sendMessage(hmsg);
    }
    
    public static void ShareAppFixTool(String msg) {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_SHARE_FIXTOOL;
    	hmsg.obj = msg;
    	handler.sendMessage(hmsg);
    }

    public static void ShareAppFixToolUrl(String msg,String url) {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_SHARE_FIXTOOL_URL;
    	hmsg.obj = msg;
    	Bundle data = new Bundle();
    	data.putString("strurl", url);
    	hmsg.setData(data);
    	handler.sendMessage(hmsg);
    }

    /**
     * Posted to adsHandler rather than handler; both are bound to the main thread, so the progress
     * bar is changed there.
     */
    public static void ShowLoading() {
    	engineActive.adsHandler.post(showLoading);
    }
    public static void HideLoading() {
    	engineActive.adsHandler.post(hideLoading);
    }
    public static void LoginGoogle() {
    	Message hmsg = new Message();
    	hmsg.what = HANDLE_LOGIN_GOOGLE;
    	handler.sendMessage(hmsg);
    }
    
    /**
     * Reports false when no helper exists, for example when Play Services is unavailable.
     */
    public static boolean IsLoginGoogle() {
    	return (engineActive.mGameHelp == null)?false:engineActive.mGameHelp.isSignedIn();
    }
    
    /**
     * Starts the activity directly rather than through the handler; any exception is logged and
     * ignored.
     */
    public static void ShowMoreGames() {
		try {
			Intent intent = new Intent();
			intent.setClass(engineActive, EngineMoreGames.class);
			engineActive.startActivity(intent);
		
		} catch (Exception e) {
			e.printStackTrace();			
		}
    }
    
    public static void ShowAchievement() {
    	engineActive.OnAchievement();
    }
    
    public static void ShowLeaderboard() {
    	engineActive.OnLeaderboard();
    }
    
    public static void SubmitScore(String key,int score) {
    	engineActive.OnReportScore(key, score);
    }
    
    public static void IncrementAchievement(String key,int count) {
    	engineActive.OnIncrementAchievement(key, count);
    }
   
    public static void UnLockAchievement(String key) {
    	engineActive.OnUnLockAchievement(key);
    }
    public static boolean hasShareTool(String pkgName) {
    	return ShareUtil.hasShareTool(EngineActive.engineActive,pkgName );
    }
    /**
     * The flag records the choice so that onPause and onResume honour it later.
     */
    public static void disableAccelerometer(){
    	enableAccelerometer=false;
    	accelerometer.disable();
    }
    public static void enableAccelerometer(){
    	enableAccelerometer=true;
    	accelerometer.enable();
    }
    /**
     * Shares the given text using the strShareApp template and the share.jpg asset.
     */
    private void shareFixTool(String str) {
    	ShareUtil.fixtoolshare(str,EngineActive.this,strShareApp,null,ShareFileUtil.getShareFileFromAsset(EngineActive.this, "share.jpg"));
    }

    private void shareFixToolUrl(String str,String url) {
    	// indexOf matches "zh" anywhere in the language code: "zh" picks strShareAppZh, while "en"
    	// gives -1 and falls back to strShareApp.
    	if (EngineActive.getCurrentLanguage().indexOf("zh")>=0) {
    		ShareUtil.fixtoolshareurl(str,url,EngineActive.this,strShareAppZh,null,ShareFileUtil.getShareFileFromAsset(EngineActive.this, "share.jpg"));
		}else {
			ShareUtil.fixtoolshareurl(str,url,EngineActive.this,strShareApp,null,ShareFileUtil.getShareFileFromAsset(EngineActive.this, "share.jpg"));
		} 
    }
    
    private void showShareFromCover() {
    	ShareUtil.share(EngineActive.this,strShareApp,null,ShareFileUtil.getShareFileFromAsset(EngineActive.this, "share.jpg"));
    }
    
    private void showShareFromScore(String msg) {
    	ShareUtil.share(EngineActive.this,strShareScore,msg,ShareFileUtil.getShareFileFromAsset(EngineActive.this, "share.jpg"));
    }
    
    /**
     * Empty hook; ShowSelfAd messages reach it but have no effect unless a subclass overrides it.
     */
    protected void showSelfAd(boolean visible){
    	
    }
    
    public static void ShowSelfAd(boolean visible){
    	Message hmsg = new Message();
    	// The boolean is packed into arg1 as 1 or 0 and unpacked in the handler as arg1 != 0.
    	hmsg.arg1 = visible?1:0;
    	hmsg.what = HANDLER_SHOW_SELF_AD;
    	handler.sendMessage(hmsg);
    }
    
    private void showTips(String msg) {
    	Toast.makeText(EngineActive.this,msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Positional format templates; strShareScore also has a %3$s placeholder, and
     * showShareFromScore passes the score text alongside it.
     */
    public String strShareApp = "I'm playing %1$s, %2$s";
    public String strShareAppZh = "一起来玩 %1$s, %2$s";
    public String strShareScore = "I'm playing %1$s, I got new score :%3$s , %2$s";
    
    /**
     * Returns 0 when there is no ad manager.
     */
    public static int FullSceneAdShowTimes(){
		return (engineActive.admgr!=null)?engineActive.admgr.fullAdShowTimes:0;
	}
    
    /**
     * Shares the HANDLE_SHOW_FULL_AD code with HideFullSceneAd; only arg1 (1 here, 0 there) tells
     * them apart.
     */
    public static void ShowFullSceneAd(){
		Message hmsg = new Message();
    	hmsg.arg1 = 1;
    	hmsg.what = HANDLE_SHOW_FULL_AD;
    	handler.sendMessage(hmsg);
	}
	
	public static void HideFullSceneAd(){
		Message hmsg = new Message();
    	hmsg.arg1 = 0;
    	hmsg.what = HANDLE_SHOW_FULL_AD;
    	handler.sendMessage(hmsg);
	}
    
    /**
     * Ad placement calls are posted as Runnables to adsHandler; each one checks admgr before use.
     */
    public static void ShowAd(){
    	engineActive.adsHandler.post(showAdsRunnable);
	}
	
	public static void TopAd(){
		engineActive.adsHandler.post(topAdsRunnable);
	}
	
	
	public static void HideAd(){
		engineActive.adsHandler.post(unshowAdsRunnable);
	}
	
	public static void BottomAd(){
		engineActive.adsHandler.post(bottomAdsRunnable);
	}
	
	/**
	 * Default chain: quitAD runs showQuitAd, which calls quitApp; a subclass can override
	 * showQuitAd to show an ad first.
	 */
	public static void ShowQuitAd(){
		engineActive.adsHandler.post(quitAD);
	}
	
	protected void showQuitAd(){
		quitApp();
	}
	
	/**
	 * bringToFront moves the bar above any sibling views added after it, so it stays visible when
	 * shown.
	 */
	private void _ShowLoading(boolean show){
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}else {
			mProgressBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Created in onCreate; every static music method below dereferences it.
	 */
	private static EngineMusic backgroundMusicPlayer;

	public static void playBackgroundMusic(String pszFilePath, boolean bLoop) {
		backgroundMusicPlayer.playBackgroundMusic(pszFilePath, bLoop);
	}

	public static void stopBackgroundMusic() {
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void rewindBackgroundMusic() {
		backgroundMusicPlayer.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static float getBackgroundMusicVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundMusicVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static void preloadBackgroundMusic(String pszFilePath) {
		backgroundMusicPlayer.preloadBackgroundMusic(pszFilePath);
	}

	private static EngineSound soundPlayer;

	/**
	 * The returned id is the handle that stopEffect, pauseEffect, resumeEffect and setEffectRate
	 * expect.
	 */
	public static int playEffect(final String pszFilePath, final boolean bLoop) {
		return soundPlayer.playEffect(pszFilePath, bLoop);
	}

	public static void stopEffect(int nSoundId) {
		soundPlayer.stopEffect(nSoundId);
	}

	public static void pauseEffect(int nSoundId) {
		soundPlayer.pauseEffect(nSoundId);
	}

	public static void preloadEffect(String pszFilePath) {
		soundPlayer.preloadEffect(pszFilePath);
	}

	public static void unloadEffect(String pszFilePath) {
		soundPlayer.unloadEffect(pszFilePath);
	}

	public static void pauseAllEffects() {
		soundPlayer.pauseAllEffects();
	}

	public static void resumeEffect(int nSoundId) {
		soundPlayer.resumeEffect(nSoundId);
	}

	public static void resumeAllEffects() {
		soundPlayer.resumeAllEffects();
	}

	public static void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}

	public static void setEffectRate(final int pid, final float rate) {
		soundPlayer.setEffectRate(pid, rate);
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}

	/**
	 * Releases both players; the static audio methods should not be used after this.
	 */
	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}

	/**
	 * Audio is stopped first, then the process is killed at once, so onDestroy and nativeOnDestroy
	 * do not run on this path.
	 */
	public static void quitApp()
	{
		stopBackgroundMusic();
		stopAllEffects();
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}
	
	public AdMgr admgr = new AdMgr();
	/**
	 * Bound to the thread constructing the activity, which is the main thread, so posted Runnables
	 * run there.
	 */
	final Handler adsHandler = new Handler();
	/**
	 * These Runnables are static and read engineActive only when they run, so they always act on
	 * the current instance.
	 */
	static final Runnable unshowAdsRunnable = new Runnable()
	{
		public void run()
		{
			if (engineActive.admgr!= null) {
				engineActive.admgr.hideAd();
			}
		}
	};
	static final Runnable showAdsRunnable = new Runnable()
	{
		public void run()
		{
			if (engineActive.admgr!= null) {
				engineActive.admgr.showAd();
			}
		}
	};

	static final Runnable topAdsRunnable = new Runnable()
	{
		public void run()
		{
			if (engineActive.admgr!= null) {
				engineActive.admgr.topAd();
			}
		}
	};
	static final Runnable bottomAdsRunnable = new Runnable()
	{
		public void run()
		{
			if (engineActive.admgr!= null) {
				engineActive.admgr.bottomAd();
			}
		}
	};

	static final Runnable quitAD = new Runnable()
	{
		public void run()
		{
			engineActive.showQuitAd();
		}
	};
	static final Runnable showLoading = new Runnable()
	{
		public void run()
		{
			engineActive._ShowLoading(true);
		}
	};
	static final Runnable hideLoading = new Runnable()
	{
		public void run()
		{
			engineActive._ShowLoading(false);
		}
	};
	/**
	 * Static and replaced on each onCreate; _ShowLoading uses it without a null check.
	 */
	private static ProgressBar mProgressBar=null;
	
	/**
	 * Two-letter ISO code from the default locale, e.g. "en" or "zh".
	 */
	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static long GetDeviceMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件 
		String firstLine;
		String[] fields;
		long initial_memory = 0; 
		long kbPerMb = 1024;
		try { 
			FileReader fileReader = new FileReader(memInfoPath); 
			BufferedReader reader = new BufferedReader( fileReader, 8192); 
			firstLine = reader.readLine();// 读取meminfo第一行，系统内存大小 
			
			// Example: "MemTotal:    2048000 kB" splits into ["MemTotal:", "2048000", "kB"], and
			// 2048000/1024 gives 2000; integer division drops any remainder.
			fields = firstLine.split("\\s+"); 
			initial_memory = Integer.parseInt(fields[1])/kbPerMb;//获得系统总内存，单位是KB，除以1024转换为MB 
			reader.close(); 
		} catch (IOException e) {
			// An unreadable file yields 0 MB rather than an error.
			return 0;
		}
		return initial_memory;
	}
	
	/**
	 * Uses the telephony device ID and falls back to Settings.Secure.ANDROID_ID when that is null.
	 */
	public static String GetDeviceID() {
				
        TelephonyManager tm = (TelephonyManager) engineActive.getSystemService( Context.TELEPHONY_SERVICE );
       
        String deviceid = tm.getDeviceId();
        if (deviceid==null) {
        	deviceid = Settings.Secure.getString(engineActive.getContentResolver(), Settings.Secure.ANDROID_ID);        	
		}
        return deviceid;
    }
}
