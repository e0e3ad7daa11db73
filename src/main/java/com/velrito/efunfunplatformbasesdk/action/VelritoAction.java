/*
 * Concrete action in which every callback, from the pre-request hook through string and JSON
 * success and handling to failure, has an empty body. An instance therefore reacts to no result at
 * all, and this class itself sends no request.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.BaseAction;

import org.json.JSONObject;

public class VelritoAction extends BaseAction {

    public VelritoAction(Context context) {
        super(context);
    }

    @Override
    public void stringRequestHandle(String response, int requestCode) {

    }

    @Override
    public void stringRequestSuccess(String result, int requestCode) {

    }

    @Override
    public void jsonRequestSuccess(JSONObject result, int requestCode) {

    }

    @Override
    public void jsonRequestHandle(JSONObject response, int requestCode) {

    }

    @Override
    public void requestBefore() {

    }

    @Override
    public void requestFail(VolleyError result, int requestCode) {

    }

    @Override
    public void requestFailHandle(VolleyError result, int requestCode) {

    }
}
