/*
 * Asks the server to handle a forgotten password for an email and hands the server's code to the
 * screens. forgetPassSubmit signs the email with a timestamp and posts it. The handle hook stores
 * the code, and the failure hook stores 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to mail the account's password (request type 8). "code" 9905 means the mail was
 * sent; the screens turn the other codes into their messages.
 */
public class VelritoForgetPassAction extends JsonRequestAction {

	public VelritoForgetPassAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		// The code is stored as a String, so 9905 arrives as "9905", while the failure path stores
		// the Integer 404; readers of "code" see both types.
		map.put("code", data.optString("code"));
	}

	@Override
	public void requestBefore() {

	}

	public void forgetPassSubmit(String email) {
		String url = "http://mobile.publisher.example/allGame.do?method=anForgetPassword";
		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("gamecode", "NAYSQ");
		params.put("mobilefrom", "android");
		params.put("timestamp", timestamp);
		// The signature is the MD5 of a fixed method string, the email and the timestamp sent
		// beside it, so both values must come from this one call.
		params.put("signature", MD5.getMD5("POST/allGame/forgetPassword.do"+email+timestamp));

		getJsonRequest(url, 8, null, params);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}

}
