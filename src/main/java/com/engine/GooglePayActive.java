package com.engine;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * EngineActive with Google Play billing: the subclass sets sku_list, sku_gas_list and
 * IabPublicKey, then calls initGooglePlay.
 */
public class GooglePayActive extends EngineActive {
	protected ArrayList<String> sku_list = new ArrayList<String>();
	// consumables: an owned one is used up at once
	protected ArrayList<String> sku_gas_list = new ArrayList<String>();
	protected String IabPublicKey = null;

	// the items of sku_list that the player owns
	public ArrayList<String> ownedSkus = new ArrayList<String>();

	protected void initGooglePlay() {
		BillingService billing = new BillingService(this, IabPublicKey);
		// Replaces ownedSkus with what billing reports for sku_list.
		ownedSkus = billing.getPurchases(sku_list);
		for (String sku : sku_gas_list) {
			// A consumable leaves ownedSkus only when consume succeeds; on failure it stays owned.
			// It is found only if it is also in sku_list.
			if (ownedSkus.contains(sku) && billing.consume(sku)) {
				ownedSkus.remove(sku);
			}
		}
	}
}
