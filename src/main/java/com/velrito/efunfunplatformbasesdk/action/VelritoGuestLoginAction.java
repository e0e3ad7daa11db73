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

/**
 * Guest login by machine code (request type 3); the same "code" and "userinfo" as the account
 * login, the user having state "1".
 */
public class VelritoGuestLoginAction extends JsonRequestAction {

	public VelritoGuestLoginAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		int code = data.optInt("code");
		map.put("code", code);

		if(code==1000){
			VelritoUser userinfo = new VelritoUser();
			userinfo.setLoginId(data.optString("userid"));
			userinfo.setSessionid(data.optString("sessionid"));
			userinfo.setState(data.optString("state"));
			userinfo.setUserType(data.optString("usertype"));
			userinfo.setValue(data.optString("ck"));
			VelritoBasePlatform.getInstance().setKey(data.optString("key"));  //保存伺服的key参数
			map.put("userinfo", userinfo);
		}
	}

	@Override
	public void requestBefore() {

	}

	public void guestLogin(String machineCode) {
		String url = "http://api.service.example/guessLogin.do?method=guestLogin";
		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> params = new HashMap<String, String>();
		params.put("machineid", machineCode);
		params.put("gamecode", "NAYSQ");
		params.put("mobilefrom", "android");
		params.put("timestamp", timestamp);
		params.put("signature", MD5.getMD5("POST/guessLogin/guestLogin.do"+machineCode+timestamp));

		getJsonRequest(url, 3, null, params);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("message", error.getMessage());
		map.put("code",404);
	}

}
