// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): keeps what it is given.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	/** Each tracked event as {name, values}. */
	public final List<Object[]> events = new ArrayList<Object[]>();
	public String devKey;
	public boolean debugLog;
	public String currencyCode;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void startTracking(Application application, String devKey) {
		this.devKey = devKey;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		// Only kept in events; the AppsFlyer SDK sends the event to its servers.
		events.add(new Object[] { eventName, eventValues });
	}
}
