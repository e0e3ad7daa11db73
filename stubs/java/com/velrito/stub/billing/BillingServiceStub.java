/*
 * Stand-in for Google Play's in-app billing service (the Play Store side of IInAppBillingService)
 * and its purchase screen. It answers from the request: SKU details for the SKUs asked, each
 * titled with the SKU's last dot-separated part, "name (game)" (com.example.coin60 gives
 * "coin60 (game)"). It owns no purchase, and its purchase screen answers unpaid (the user
 * closed it); only a test's own call (pay, own) makes a purchase paid.
 *
 * The device's part is done by whoever runs it: register this binder for the intent
 * BIND_ACTION / PACKAGE with Robolectric's ShadowApplication and the package manager shadow.
 * The purchase screen's answer is taken with answer() and handed to the activity's
 * onActivityResult.
 */
package com.velrito.stub.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStub extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Google order numbers, unique in the process as Play's are. */
	private static final AtomicInteger next = new AtomicInteger();

	private final Context context;
	/** How many times the owned purchases were asked for. */
	private int purchaseQueries;
	/** Owned, unconsumed purchases: purchase token -> purchase JSON. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	/** The buy the purchase screen shows: sku and developer payload; null when none. */
	private String[] pendingBuy;
	private String paidPayload;

	public BillingServiceStub(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add(json("productId", sku, "type", type, "title", sku.substring(sku.lastIndexOf('.') + 1) + " (game)", "description", "Buy " + sku));
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		for (String purchase : owned.values()) {
			if (sku.equals(field(purchase, "productId"))) {
				b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return b;
			}
		}
		pendingBuy = new String[] { sku, developerPayload };
		paidPayload = null;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		purchaseQueries++;
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String purchase : data) {
			skus.add(field(purchase, "productId"));
			signatures.add(signature(purchase));
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	/**
	 * A test's own call: the buy on the purchase screen gets paid, carrying the given developer
	 * payload, or the buy's own when null.
	 */
	public synchronized void pay(String payload) {
		paidPayload = payload != null ? payload : pendingBuy[1];
	}

	/** A test's own call: the user owns an unconsumed purchase of sku, bought earlier. */
	public synchronized void own(String sku) {
		addPurchase(sku, "");
	}

	/**
	 * The purchase screen's answer for the pending buy: unpaid (RESULT_CANCELED, user canceled),
	 * or, after pay, RESULT_OK with the purchase, which the user then owns.
	 */
	public synchronized Instrumentation.ActivityResult answer() {
		Intent data = new Intent();
		String sku = pendingBuy[0];
		pendingBuy = null;
		if (paidPayload == null) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String purchase = addPurchase(sku, paidPayload);
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase);
		data.putExtra("INAPP_DATA_SIGNATURE", signature(purchase));
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public synchronized int purchaseQueries() {
		return purchaseQueries;
	}

	/** The SKUs of the owned, unconsumed purchases. */
	public synchronized List<String> ownedSkus() {
		List<String> skus = new ArrayList<String>();
		for (String purchase : owned.values()) {
			skus.add(field(purchase, "productId"));
		}
		return skus;
	}

	private String addPurchase(String sku, String payload) {
		int n = next.incrementAndGet();
		String token = "token." + n;
		String purchase = json("orderId", "GPA.0000-" + n, "packageName", context.getPackageName(), "productId", sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", payload,
				"purchaseToken", token);
		owned.put(token, purchase);
		return purchase;
	}

	private static String signature(String purchase) {
		return "signature-of-" + field(purchase, "orderId");
	}

	private static String json(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	private static String field(String json, String name) {
		try {
			return new JSONObject(json).getString(name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
