/*
 * Shows a web page of more games inside a WebView, choosing a Chinese page when the device country
 * contains "CN". Links tapped in the page never load in the view: "market:" links open the store
 * app, falling back to the Play Store web site, "close:" links finish the activity, and any other
 * link is handed to the system in a VIEW intent from a background thread. Activity start and stop
 * are reported to EasyTracker.
 */
package com.torralin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class EngineMoreGames  extends Activity
{

    public static String homeUrl = "http://www.gamestudio.example/gamestudio/android/moregames/index.html";
    public static String homeUrlCn = "http://zh.gamestudio.example/gamestudio/android/moregames/index.html";
    
    public static int urlType(String url) {
        if (url.contains("http://"))
            return 1;
        else if (url.contains("market:"))
            return 2;
        else if (url.contains("close:"))
            return 3;
        return 0;
    }
    
    private RelativeLayout rootLayout;
    private WebView webView;
    private ProgressBar progressBar;
    
    /**
     * Exceptions from starting the activity, such as no app for the URL, are printed and otherwise
     * ignored.
     */
    public final void openUrlInThread(final String adUrl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(adUrl);
                    Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(gotoMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public final void openMarketLink(String marketlink) {
        try {
            Uri uri = Uri.parse(marketlink);
            Intent gotoMarket = new Intent("android.intent.action.VIEW", uri);
            gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gotoMarket);
        } catch (Exception e) {
            String googleUrl = marketlink.replaceFirst("market://", "https://play.google.com/store/apps/");
            openUrlInThread(googleUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        rootLayout = new RelativeLayout(this);
        this.setContentView(rootLayout);  

        progressBar = new ProgressBar(this);
        // A 30×30 pixel spinner in the centre; the WebView is added after it and so draws on top
        // of it.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(30, 30);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(params1);
        rootLayout.addView(progressBar);
        
        webView = new WebView(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(webView, params2);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // setSupportZoom(false) keeps zoom off even though built-in zoom controls are requested.
        webSettings.setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        webView.requestFocus();
        
        final String myLocale = Locale.getDefault().getCountry() ;
        if (myLocale.indexOf("CN") != -1) {
            webView.loadUrl(homeUrlCn) ;
        } else {
            webView.loadUrl(homeUrl) ;
        }
        
        // Only navigations started from inside the page reach this client; the loadUrl calls above
        // do not go through shouldOverrideUrlLoading.
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                switch (urlType(url)) {
                // The default branch covers types 0 and 1. Returning true stops the WebView from
                // loading any link itself.
                default:
                    openUrlInThread(url);
                    break;
                case 2:
                    openMarketLink(url);
                    break;
                case 3:
                    finish();
                    break;
                }
                return true;
            }
            
        });
    }
    
   /**
    * Keys, Back included, go to the default handling, which finishes the activity on Back.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

       return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
       super.onResume();
    }
   
   @Override
   protected void onStart() {
      super.onStart();
      // activityStart and the activityStop in onStop are paired with the activity's visible
      // lifetime.
      EasyTracker.getInstance().activityStart(this);
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
   }
   
}
