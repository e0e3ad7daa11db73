/*
 * Logs a guest in by machine code, building a different request and reusing the login action's
 * handling of the answer.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * Guest login by machine code (request type 3); the same "code" and "userinfo" as the account
 * login, the user having state "1".
 */
public class VelritoGuestLoginAction extends VelritoLoginAction {

	public VelritoGuestLoginAction(Context context) {
		super(context);
	}

	public void guestLogin(String machineCode) {
		String url = "http://api.service.example/guessLogin.do?method=guestLogin";
		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> params = new HashMap<String, String>();
		params.put("machineid", machineCode);
		params.put("gamecode", "NAYSQ");
		params.put("mobilefrom", "android");
		params.put("timestamp", timestamp);
		// The signature covers a fixed method string, the machine code and the timestamp posted
		// beside it; the machine code itself goes out under machineid.
		params.put("signature", MD5.getMD5("POST/guessLogin/guestLogin.do"+machineCode+timestamp));

		getJsonRequest(url, 3, null, params);
	}

}
