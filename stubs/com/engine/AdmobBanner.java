package com.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for an AdMob banner: the ad network is not rebuilt, so the banner is a plain
 * placeholder view of banner size (320 x 50 dp).
 */
public class AdmobBanner {
	private final String adUnitId;
	private TextView view = null;

	public AdmobBanner(String adUnitId, AdMgr mgr) {
		this.adUnitId = adUnitId;
	}

	public View getView(Context context) {
		if (view == null) {
			float density = context.getResources().getDisplayMetrics().density;
			view = new TextView(context);
			view.setText("Ad");
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.BLACK);
			view.setBackgroundColor(0xFFF9A825);
			view.setWidth((int) (320 * density));
			view.setHeight((int) (50 * density));
			view.setContentDescription(adUnitId);
		}
		return view;
	}

	public void destroy() {
		view = null;
	}
}
