/*
 * Binds an account to a username and password and, on success, updates the platform's current
 * user. userBind sends the password Base64 encoded, with an MD5 signature over key, a method, a
 * path, machine id, game code, username and the plain password in that order; changing the order
 * changes the signature. On code 10000 the handler writes the returned userid and sessionid to the
 * shared user, sets its state to 0 and puts that user in the map, while a network failure gives
 * 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.util.Base64;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoBindAction extends JsonRequestAction {
	public VelritoBindAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		int code = response.optInt("code");
		map.put("code", code);
		if (code == 10000) {
			// The shared user is changed in place, so any holder of it sees the new ids.
			VelritoUser user = VelritoBasePlatform.getInstance().getUser();
			user.setLoginId(response.optString("userid"));
			user.setSessionid(response.optString("sessionid"));
			user.setState("0");
			map.put("user",user);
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

	public void userBind(String userName, String userPassWord, String uid,
			String machineID, String key) {
		String url = "http://mobile.publisher.example/guessLogin.do?method=touristBind";
		String encodedPassword = Base64.encodeToString(userPassWord.getBytes(),
				Base64.NO_WRAP);
		Map<String, String> params = new HashMap<String, String>();
		params.put("gamecode", "YOUR_GAME_CODE");
		params.put("username", userName);
		params.put("password", encodedPassword);
		// Concatenation turns a null uid into the text null instead of failing.
		params.put("uid", uid + "");
		params.put("machineid", machineID);
		params.put("mobilefrom", "android");
		StringBuilder signBuilder = new StringBuilder();
		signBuilder.append(key).append("GET").append("/allGame/login.do")
				.append(machineID)
				.append("YOUR_GAME_CODE")
				.append(userName).append(userPassWord);
		String signers = signBuilder.toString();
		params.put("signature", MD5.getMD5(signers));
		getJsonRequest(url, 4, null, params);
	}
}
