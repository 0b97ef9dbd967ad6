package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for the Google Play billing service, which is not rebuilt: it answers unpaid. The
 * player owns nothing; only a test's own call to grant gives an owned item.
 */
public class BillingService {
	private static final HashSet<String> owned = new HashSet<String>();

	/** For tests only: the player now owns this item. */
	public static synchronized void grant(String sku) {
		owned.add(sku);
	}

	public BillingService(Context context, String publicKey) {
	}

	/** The items of skus that the player owns. */
	public synchronized ArrayList<String> getPurchases(List<String> skus) {
		ArrayList<String> result = new ArrayList<String>();
		for (String sku : skus) {
			if (owned.contains(sku)) {
				result.add(sku);
			}
		}
		return result;
	}

	/** Uses up an owned item; false when the player does not own it. */
	public synchronized boolean consume(String sku) {
		return owned.remove(sku);
	}
}
