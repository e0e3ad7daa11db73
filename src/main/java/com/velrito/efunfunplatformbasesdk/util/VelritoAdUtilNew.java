/*
 * Reports login, registration and purchase events to AppsFlyer through AppsFlyerLib's trackEvent.
 * Each call is logged with VelritoLog.e just before and just after it is made. The keyword
 * arguments appear only in those log lines and are never sent. Both purchase methods send the same
 * purchase event, with the amount under af_revenue, so AppsFlyer receives them identically. The
 * class holds no state apart from its lazily created single instance.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class VelritoAdUtilNew {

    private static VelritoAdUtilNew velritoAdUtilNew;

    private final String TAG = "VelritoAdUtilNew";
    /**
     * These strings are sent as the AppsFlyer event names, so changing one changes the name the
     * event is reported under.
     */
    private static final String REGISTRATION = "registration";
    private static final String LOGIN = "login";
    private static final String PURCHASE = "purchase";

    private VelritoAdUtilNew(){
    };

    public static VelritoAdUtilNew getInstance() {
        if (velritoAdUtilNew == null) {
            velritoAdUtilNew = new VelritoAdUtilNew();
        }
        return velritoAdUtilNew;
    }

    /**
     * appsflyer 登入
     *
     * @param context
     * @param keyword
     */
    public void doVelritoBasePlatformLogin(Context context, String keyword) {
        VelritoLog.e(TAG, "doVelritoBasePlatformLogin start--> keyword:" + keyword);
        // Passing null event values sends the event with no extra parameters.
        AppsFlyerLib.getInstance().trackEvent(context, LOGIN, null);
        VelritoLog.e(TAG, "doVelritoBasePlatformLogin end--> keyword:" + keyword);
    }

    /**
     * appsflyer 谷歌支付
     *
     * @param context
     * @param ePoint  支付金额
     */
    public void doVelritoGooglePayActivityPurchase(Context context, String ePoint) {
        VelritoLog.e(TAG, "doVelritoGooglePayActivityPurchase start--> epoint:" + ePoint);
        Map<String, Object> eventValue = new HashMap<>();
        // The amount is passed as the caller's string, unparsed and unchecked.
        eventValue.put("af_revenue", ePoint);
        AppsFlyerLib.getInstance().trackEvent(context, PURCHASE, eventValue);
        VelritoLog.e(TAG, "doVelritoGooglePayActivityPurchase end--> epoint:" + ePoint);
    }

    /**
     * appsflyer 注册
     *
     * @param context
     * @param keyword
     */
    public void doVelritoRegistActivityRegistration(Context context, String keyword) {
        VelritoLog.e(TAG, "doVelritoRegistActivityRegistration start--> keyword:" + keyword);
        AppsFlyerLib.getInstance().trackEvent(context, REGISTRATION, null);
        VelritoLog.e(TAG, "doVelritoRegistActivityRegistration end--> keyword:" + keyword);
    }

    /**
     * appsflyer web 支付
     *
     * @param context
     * @param ePoint  支付金额
     */
    public void doVelritoWebPayActivityPurchase(Context context, String ePoint) {
        VelritoLog.e(TAG, "doVelritoWebPayActivityPurchase start--> epoint:" + ePoint);
        Map<String, Object> eventValue = new HashMap<>();
        // This matches the Google purchase path, and only the log text differs.
        eventValue.put("af_revenue", ePoint);
        AppsFlyerLib.getInstance().trackEvent(context, PURCHASE, eventValue);
        VelritoLog.e(TAG, "doVelritoWebPayActivityPurchase end--> epoint:" + ePoint);
    }
}
