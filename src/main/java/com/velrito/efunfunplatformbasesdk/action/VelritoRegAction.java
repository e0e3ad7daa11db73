/*
 * Registers an account. userRegister Base64-encodes the password, signs the request with an MD5
 * over a fixed path, the credentials and a timestamp, and posts it. jsonRequestHandle writes the
 * reply code into the inherited map, adds a VelritoUser on code 1000, and adds a localized message
 * for four error codes. getString resolves those messages by resource name.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoRegAction extends JsonRequestAction {
	
	private static final String TAG = "VelritoRegAction";

	public VelritoRegAction(Context context) {
		super(context);
	}

	/**
	 * Looks the resource up by name in the app's own package at run time. An unknown name gives
	 * identifier 0, for which Context.getString throws Resources.NotFoundException.
	 */
	public String getString(Context con, String res){
		return con.getString(con.getResources().getIdentifier(res, "string", con.getPackageName()));
	}
	
	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		// There is no getEmptyMap call here, so map must already be non-null, and entries it
		// already holds are kept unless overwritten.
		int code = data.optInt("code");
		map.put("code", code);
		if(code==1000){
			VelritoUser userinfo = new VelritoUser();
			userinfo.setLoginId(data.optString("userid"));
			userinfo.setSessionid(data.optString("sessionid"));
			userinfo.setState(data.optString("state"));
			userinfo.setUserType(data.optString("usertype"));
			userinfo.setValue(data.optString("ck"));
			map.put("userinfo", userinfo);
		}
		switch (code) {
		case 1004:
			map.put("message", getString(context, "velrito_code_1004"));
			break;
		case 1003:
			map.put("message", getString(context, "velrito_code_1003"));
			break;
		case 1005:
			map.put("message", getString(context, "velrito_code_1005"));
			break;
		case 1008:
			// For code 1008 the message is the 1008 text, then the velrito_error_code text, then
			// the number 1008.
			String message = getString(context, "velrito_code_1008");
			map.put("message", message+getString(context, "velrito_error_code")+code);
			break;
		default:
			break;
		}
	}

	public void userRegister(String username, String password, boolean login) {
		String encodedPassword = "";
		try {
			VelritoLog.e(TAG, "userRegister encrypt password ");
			// If encoding throws, encodedPassword stays "" and that empty value is both signed and
			// sent.
			encodedPassword = VelritoBase64.encode(password.getBytes());
		} catch (Exception e) {
			VelritoLog.e(TAG, "userRegister encrypt password Exception.");
			e.printStackTrace();
		}
		
		String url = "http://api.service.example/allGame.do?method=anRegisterAuth";

		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", "NAYSQ");
		headers.put("timestamp", timestamp);
    headers.put("mobilefrom", "android");
		try {
			// For example, username "a", password "p" (Base64 "cA==") and timestamp "1700" sign
			// the text "POST/allGame/registerAuth.dousername=apassword=cA==1700".
			headers.put("signature", MD5.getMD5("POST/allGame/registerAuth.do"+"username="+username+"password="+encodedPassword+timestamp));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG,"userRegister e ="+e.getMessage());
		}
		
		Map<String, String> bodyParams = new HashMap<String, String>();
		if(login){
			bodyParams.put("type", "mobile");
		}
		bodyParams.put("username", username);
		bodyParams.put("password",encodedPassword);
	
		getJsonRequest(url, 2, headers, bodyParams);
	}

	
	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

	@Override
	public void requestBefore() {
		
	}

}
