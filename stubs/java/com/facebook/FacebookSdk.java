// Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk): keeps the context it is
// initialized with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		// Kept as given; Facebook's keeps its application context.
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
