/*
 * An image view for a dialog that shows "ad.jpg" from an ad zip, scaled to fit within three
 * quarters of the screen in each direction. Tapping it opens the advertised app's page and closes
 * the dialog, and Back closes it too. Show and click events are sent to Google Analytics.
 */
package com.torralin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class FullAdView extends ImageView {

	Context context;
	AdConfig config;
	String adPath;
	private GoogleAnalytics analytics;
	private Tracker tracker;
	AlertDialog dialog;
	float scale;

	public FullAdView(Context context, AdConfig config, String adPath, AlertDialog dialog) {
		super(context);

		this.dialog = dialog;

		this.context = context;
		this.config = config;
		this.adPath = adPath;

		analytics = GoogleAnalytics.getInstance(this.context);
		if (this.tracker == null)
			this.tracker = analytics.getTracker("UA-XXXXXXXX-2");

		// The zip must contain ad.jpg; otherwise loadBitmapFromZip returns null and the getBitmap
		// calls below throw.
		BitmapDrawable bmp = AdCache.loadBitmapFromZip(adPath, "ad.jpg");
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float w = metrics.widthPixels;
		float h = metrics.heightPixels;
		// The smaller ratio is used so both sides fit. Example: on a 1080x1920 screen a 720x720
		// image gives 810/720 = 1.125 and 1440/720 = 2.0, so 1.125 is used and the image becomes
		// 810x810.
		float scale1 = (float) (w * 0.75) / bmp.getBitmap().getWidth();
		float scale2 = (float) (h * 0.75) / bmp.getBitmap().getHeight();
		this.scale = scale1 > scale2 ? scale2 : scale1;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bmp2 = Bitmap.createBitmap(bmp.getBitmap(), 0, 0, bmp.getBitmap().getWidth(), bmp.getBitmap().getHeight(), matrix, true);

		this.setImageBitmap(bmp2);
		this.setAdjustViewBounds(true);
		this.setScaleType(ScaleType.CENTER_INSIDE);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (tracker != null)
					tracker.sendView(FullAdView.this.config.packetId + ".ClickAdEvent_FullAd");
				// If parsing appUrl or starting the activity throws, a store details address built
				// from packetId is opened instead.
				try {
					Uri uri = Uri.parse(FullAdView.this.config.appUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FullAdView.this.context.startActivity(intent);
				} catch (Exception ex) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + FullAdView.this.config.packetId);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FullAdView.this.context.startActivity(intent);
				}

				dismiss();
			}
		});

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					dismiss();
				// Returning false lets the key event continue to other handlers.
				return false;
			}
		});

		if (tracker != null)
			tracker.sendView(this.config.packetId + ".ShowAdEvent_FullAd");
	}

	/**
	 * cancel also runs the dialog's cancel listener, if one is set.
	 */
	protected final void dismiss() {
		if (dialog != null)
			dialog.cancel();
	}

}
