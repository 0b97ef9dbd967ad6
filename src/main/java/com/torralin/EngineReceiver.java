/*
 * Watches connectivity-change broadcasts and starts AdService through start2 once a WiMAX, Wi-Fi
 * or mobile network reports CONNECTED; other actions, network types and states are ignored.
 */
package com.torralin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EngineReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
				.getAction())) {
			// The network-info extra may be absent, so a null result skips the broadcast.
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO); 
			if (netInfo != null) {
				int type = netInfo.getType();
				if ((type == ConnectivityManager.TYPE_WIMAX || 
					 type == ConnectivityManager.TYPE_WIFI ||
					 type == ConnectivityManager.TYPE_MOBILE) &&
					netInfo.getState() == NetworkInfo.State.CONNECTED) {
					AdService.start2(context);
				}
			}
		}
	}
}
