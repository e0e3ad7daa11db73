/*
 * Posts a uid, username, Base64 password, repwd and device id with an MD5 sign to a demoUserLogin
 * endpoint, remembering the username. jsonRequestHandle builds the result map from the reply's
 * code and message, adds userName for one code, and adds the remembered username.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.trade.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoTryPlayFindbackAction extends JsonRequestAction {
	private static final String TAG = "TryPlayFindBackAction";
	/**
	 * Set by tryPlayFindback and copied into the result under "uname", so it is null if a reply is
	 * handled before any send.
	 */
	private String uname;
	
	public VelritoTryPlayFindbackAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		
	}

	/**
	 * Reads "code" and "message" as strings, and "userName" only when code is "10008". A missing
	 * key throws, and the map keeps only what was read before it.
	 */
	public Map<String, Object> getJsonToMap(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("code", obj.getString("code"));
			map.put("msg", obj.getString("message"));
			if(map.get("code").equals("10008"))
				map.put("userName", obj.getString("userName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
	
		map = getJsonToMap(data);
		map.put("uname", uname);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

	public void tryPlayFindback(String uid, String username, String password,String repwd, String macid) {
		String gc = "NAYSQ";
		String url = "http://api.service.example/guessLogin.do?method=demoUserLogin";
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("uid", uid);
		bodyParams.put("repwd",repwd);
		bodyParams.put("uname",username);
		bodyParams.put("pwd", VelritoBase64.encode(password.getBytes()));
		bodyParams.put("mcid", macid);
		bodyParams.put("gc", gc);
		uname = username;
     
		// The sign uses the raw password, while the body's pwd holds its Base64 form.
		String signText = "#demoUserLogin#"+ uid + repwd +  username+password + macid;
		String signature = MD5.getMD5(signText);
		bodyParams.put("sign", signature);
		
		getJsonRequest(url, 23, null, bodyParams);
	}
	
	
	
}
