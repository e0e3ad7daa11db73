/*
 * Asks the server whether a user's session is still valid. checkSession decodes the stored session
 * id from Base64 as UTF-8 and signs it with the login id, timestamp, a method and a path into sid,
 * then signs the platform name, the method, another path and the same timestamp into ds. The
 * handler keeps ck and key only when code is 1000, and a network failure stores 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoCheckSessionAction extends JsonRequestAction {
	private String tag = "VelritoCheckSessionAction";

	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	public void checkSession(VelritoUser user) {
		String mobileFrom = "android";
		String time = System.currentTimeMillis() + "";
		String url = "http://mobile.publisher.example/allGame.do?method=anCheckSession";
		Map<String, String> params = new HashMap<String, String>();
		// user must be non-null, since its login id and session id are read without a check.
		params.put("uid", user.getLoginId());
		params.put("mf", mobileFrom);
		params.put("ts", time);
		params.put("gamecode", "YOUR_GAME_CODE");
		String decodedSessionId;
		// If decoding or hashing throws, the catch only logs it and the request still goes out,
		// either without sid and ds or with sid alone, depending on where it failed.
		try {
			decodedSessionId = new String(
					VelritoBase64.decode(user.getSessionid()), "utf-8");
			StringBuilder signBuilder = new StringBuilder();
			signBuilder.append(decodedSessionId).append(user.getLoginId())
					.append(time).append("GET")
					.append("/AllGameUserActionanCheckSession");
			String signers = signBuilder.toString();
			params.put("sid", MD5.getMD5(signers));

			StringBuilder dataSignBuilder = new StringBuilder();
			dataSignBuilder.append(mobileFrom).append("GET")
					.append("/allGame.do/checkSession").append(time);
			String dataSigners = dataSignBuilder.toString();
			params.put("ds", MD5.getMD5(dataSigners));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			VelritoLog.e(tag, "checkSession UnsupportedEncodingException e ="
					+ e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(tag, "checkSession e =" + e.getMessage());
		}
		getJsonRequest(url, 9, null, params);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		if (response.optInt("code") == 1000) {
			map.put("ck", response.opt("ck"));
			map.put("key", response.opt("key"));
		}
		// code is stored as a string here, for example "1000", while the failure path stores the
		// integer 404, so readers must accept both types.
		map.put("code", response.optString("code"));

	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError result, int requestCode) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
