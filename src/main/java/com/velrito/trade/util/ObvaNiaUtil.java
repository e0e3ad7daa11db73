/*
 * Wraps Play's billing service for one-time "inapp" products. startSetup must succeed first,
 * because every other method calls mService, which is set only in onServiceConnected and cleared
 * on disconnect. A purchase goes launchPurchaseFlow, then the activity's onActivityResult into
 * handleActivityResult, then usually consumeAsync. The async methods make the service call on a
 * new thread and post the listener call to the main looper. The only state shared between
 * launching a purchase and its answer is the stored request code and listener.
 */
package com.velrito.trade.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (version 3) over Google Play's IInAppBillingService: setup, SKU details,
 * owned purchases, the purchase flow and consumption. Listeners are called on the main thread.
 */
public class ObvaNiaUtil {

	/**
	 * Service code for success. ObvaNiaResult compares against it, so it is package-visible.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * These negative codes belong to this class and never clash with the service's own
	 * non-negative response codes.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final String TAG = "ObvaNiaUtil";
	/**
	 * Billing API version sent with every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Off by default. Even when enabled, logDebug prints only while VelritoLog is in development
	 * mode too.
	 */
	private boolean mDebugLog = false;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread whatever thread
	 * created this object.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set in launchPurchaseFlow for the purchase in flight. handleActivityResult matches the code
	 * and clears the listener, so one answer is delivered only once.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(ObvaNiaResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase purchase);
	}

	public interface OnConsumeFinishedListener {
		/** code is the one given to consumeAsync, passed back unchanged. */
		void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code);
	}

	public ObvaNiaUtil(Context context) {
		// The application context outlives any activity, so the service binding does not hold on
		// to the caller.
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds Play's billing service and asks whether in-app billing is supported. With no such
	 * service on the device the listener gets BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Any nonzero answer becomes the result code as it is, with the error message.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// onServiceConnected runs on the main thread, so this listener call does too.
					listener.onIabSetupFinished(new ObvaNiaResult(response,
							response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding only when Play's service resolves. Otherwise bindService would fail,
		// onServiceConnected would never run and the listener would never be called.
		if (!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			// Reported at once on the caller's thread, unlike the connected case.
			listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** The SKU details JSON strings the service gives for the SKUs asked. */
	public List<String> getAllSkuDetail(ArrayList<String> skus) throws RemoteException {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		// Blocking remote call made on the caller's thread.
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		// A bundle without DETAILS_LIST yields null.
		return details.getStringArrayList("DETAILS_LIST");
	}

	/**
	 * The purchases the user owns and has not consumed. SKU details are read separately with
	 * getAllSkuDetail, so the flag and the SKU lists do not change the answer.
	 */
	public VelritoInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
			throws ObvaNiaException {
		VelritoInventory inv = new VelritoInventory();
		String continueToken = null;
		try {
			// Pages through the owned purchases. Each response may carry a continuation token,
			// which is sent with the next request until it comes back null or empty.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = owned.getInt("RESPONSE_CODE");
				// A page that is not OK aborts the whole query, and the purchases gathered from
				// earlier pages are dropped with inv.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new ObvaNiaException(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists are index-aligned, so entry i's signature is
				// signatureList.get(i).
				for (int i = 0; i < dataList.size(); i++) {
					// A purchase already in inv with the same SKU is replaced, because the
					// inventory is keyed by SKU.
					inv.addPurchase(new VelritoPurchase(dataList.get(i), signatureList.get(i)));
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && !"".equals(continueToken));
		} catch (RemoteException e) {
			throw new ObvaNiaException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			// A purchase JSON that does not parse becomes IABHELPER_BAD_RESPONSE.
			throw new ObvaNiaException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		logDebug("Inventory: " + inv.getAllPurchases().size() + " owned purchase(s).");
		return inv;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as success and is replaced by the exception's result. On failure the
				// listener therefore gets the error with a null inventory.
				ObvaNiaResult result = new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				VelritoInventory inv = null;
				try {
					inv = queryInventory(true, null, null);
				} catch (ObvaNiaException e) {
					result = e.getResult();
				}
				final ObvaNiaResult fResult = result;
				final VelritoInventory fInv = inv;
				// Posted to the main looper so the listener runs on the UI thread even though the
				// query ran on this worker.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(fResult, fInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens Play's purchase screen for the SKU; its answer comes back through the activity's
	 * onActivityResult, which must hand it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			// extraData is sent as the developer payload, which VelritoPurchase later reads back
			// from the purchase JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A refused request reports the service's code at once and stores no pending state.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new ObvaNiaResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Both values are stored before the screen starts, because handleActivityResult needs
			// them to recognize its answer.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The answer returns to act's onActivityResult under requestCode. The empty Intent and
			// zero flags add nothing to the fill-in.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's answer. Returns false when the request code is not the purchase
	 * flow's. A cancelled screen gives IABHELPER_USER_CANCELLED.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or no purchase in flight, is left to the caller. A true return
		// means the result was taken here.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated result for the same code returns false.
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK || data == null
				|| data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			// Any result code other than OK, missing data, or a RESPONSE_CODE other than 0 lands
			// here. A missing RESPONSE_CODE counts as OK through the default of 0.
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else {
			try {
				// Both strings come from the result intent. Malformed JSON goes to the catch
				// below.
				VelritoPurchase purchase = new VelritoPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onIabPurchaseFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		// True even on failure, since the answer belonged to this flow.
		return true;
	}

	/** Consumes the purchase on a worker thread; the listener gets code back as given. */
	public void consumeAsync(final VelritoPurchase purchase, final OnConsumeFinishedListener listener, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObvaNiaResult result;
				try {
					// The purchase token identifies what to consume. Once consumed, the SKU no
					// longer appears in the owned purchases that queryInventory reads.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new ObvaNiaResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final ObvaNiaResult fResult = result;
				// Posted like the inventory result, so the listener runs on the main thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, fResult, code);
					}
				});
			}
		}).start();
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			VelritoLog.i(TAG, msg);
		}
	}
}
