/*
 * Sends a usage report for a device and an optional user as a signed JSON request, and keeps the
 * server's code. startCount hashes POST, a fixed path, the current time in milliseconds and the
 * user's login id, then sends that same time value as timestamp. jsonRequestHandle copies code
 * into the map returned by getEmptyMap, and a network failure stores 404 instead.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoBackgroundCountAction extends JsonRequestAction {
	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		// Without a code key the map is left empty.
		if (response.has("code")) {
			int code = response.optInt("code");
			map.put("code", code);
		}

	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError result, int requestCode) {
		map = getEmptyMap();
		map.put("code", 404);
	}

	public void startCount(VelritoUser user, String machineId) {
		String url = "http://mobile.publisher.example/allGame.do?method=getAnMobileMessage";
		long time = System.currentTimeMillis();

		Map<String, String> params = new HashMap<String, String>();
		String sign = "";
		try {
			// A null user contributes an empty login id to both the signed text and the userid
			// parameter.
			String signText = "POST" + "/allGame/getMobileMessage.do" + time
					+ (user != null ? user.getLoginId() : "");
			sign = MD5.getMD5(signText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("signature", sign);
		if (user != null) {
			params.put("userid", user.getLoginId());
		} else {
			params.put("userid", "");
		}
		params.put("mobilefrom", "android");
		params.put("androidMachineID", machineId);
		// The flag parameter mirrors the platform-wide login type switch as 1 or 0.
		if (VelritoBasePlatform.LOGIN_TYPE_FLAG) {
			params.put("flag", "1");
		} else {
			params.put("flag", "0");
		}
		params.put("gamecode", "YOUR_GAME_CODE");
		params.put("timestamp", time + "");
		getJsonRequest(url, 14, params);
	}
}
