package com.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for a full-screen ad network (the base of the Admob and Playheaven stand-ins): the
 * network is not rebuilt, so an ad loads at once when asked and shows a plain full-screen
 * placeholder with a Close button; its AdMgr is told when it closes.
 */
public abstract class PlaceholderFullAd implements FullAd {
	private final String network;
	private final AdMgr mgr;
	private final Activity activity;
	private boolean loaded = false;
	private Dialog dialog = null;

	protected PlaceholderFullAd(String network, AdMgr mgr, Activity activity) {
		this.network = network;
		this.mgr = mgr;
		this.activity = activity;
	}

	public void load() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0xFF0D47A1);
		TextView text = new TextView(activity);
		text.setText(network + " ad");
		text.setTextColor(Color.WHITE);
		root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		dialog.setContentView(root);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				dialog = null;
				mgr.fullAdClosed(PlaceholderFullAd.this);
			}
		});
		dialog.show();
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		close();
	}
}
