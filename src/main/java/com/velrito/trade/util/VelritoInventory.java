/*
 * A HashMap keyed by SKU, filled through addPurchase from within this package. A second purchase
 * of the same SKU replaces the first.
 */
package com.velrito.trade.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns and has not consumed, by SKU.
 */
public class VelritoInventory {
	private Map<String, VelritoPurchase> mPurchaseMap = new HashMap<String, VelritoPurchase>();

	/** The owned purchase of the SKU, or null when it is not owned. */
	public VelritoPurchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<VelritoPurchase> getAllPurchases() {
		// A copy of the values in no fixed order. Changing the list leaves the inventory
		// unchanged.
		return new ArrayList<VelritoPurchase>(mPurchaseMap.values());
	}

	void addPurchase(VelritoPurchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
