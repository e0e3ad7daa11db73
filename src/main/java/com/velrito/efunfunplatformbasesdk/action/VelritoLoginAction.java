/*
 * Builds the account login request, and VelritoPartnerLoginAction handles the answer and failures.
 * The password is Base64 encoded and sent in the body. A header signature covers the username and
 * the encoded password.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

/**
 * Account login (request type 1). The screens read "code" (1000 success, 1004 to 1007 the login
 * failures) and, on success, "userinfo", answered as the partner login answers.
 */
public class VelritoLoginAction extends VelritoPartnerLoginAction {

	public VelritoLoginAction(Context context) {
		super(context);
	}

	public void userLogin(String username, String password) {
		// getBytes uses the platform default charset, so the encoded value depends on that charset
		// for non-ASCII passwords.
		String encodedPassword = VelritoBase64.encode(password.getBytes());
		String url = "http://login.service.example/login.do?method=anLogin";

		String timestamp = System.currentTimeMillis()+"";
		// The game code, timestamp and signature travel as headers, which replace Volley's default
		// headers in BaseAction.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", "NAYSQ");
		headers.put("timestamp", timestamp);
		headers.put("mobilefrom", "android");
		// If signing throws, the exception is logged and the request still goes out, without a
		// signature header.
		try {
			headers.put("signature", MD5.getMD5("POST/allGame/login.do"+"username="+username+"password="+encodedPassword+timestamp));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG,"userLogin e ="+e.getMessage());
		}

		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("username", username);
		bodyParams.put("password", encodedPassword);

		getJsonRequest(url, 1, headers, bodyParams);
	}

}
