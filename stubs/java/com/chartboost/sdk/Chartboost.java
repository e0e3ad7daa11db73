// Stand-in for the Chartboost ads SDK (com.chartboost.sdk.Chartboost): keeps the app id and
// signature it is started with and each lifecycle call it gets; it never shows an ad.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {

	public static String appId;
	public static String appSignature;
	public static final List<String> CALLS = new ArrayList<String>();

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		appSignature = signature;
	}

	public static void onCreate(Activity activity) {
		CALLS.add("onCreate");
	}

	public static void onStart(Activity activity) {
		CALLS.add("onStart");
	}

	public static void onResume(Activity activity) {
		CALLS.add("onResume");
	}

	public static void onPause(Activity activity) {
		CALLS.add("onPause");
	}

	public static void onStop(Activity activity) {
		CALLS.add("onStop");
	}

	public static void onDestroy(Activity activity) {
		CALLS.add("onDestroy");
	}

	/** No ad is ever open, so the back key is never taken. */
	public static boolean onBackPressed() {
		CALLS.add("onBackPressed");
		return false;
	}
}
