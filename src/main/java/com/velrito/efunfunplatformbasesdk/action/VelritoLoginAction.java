package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account login (request type 1). The screens read "code" (1000 success, 1004 to 1007 the login
 * failures) and, on success, "userinfo".
 */
public class VelritoLoginAction extends JsonRequestAction {

	private static final String TAG = "VelritoLoginAction";

	public VelritoLoginAction(Context context) {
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

	public void userLogin(String username, String password) {
		String techPw = VelritoBase64.encode(password.getBytes());
		String url = "http://login.service.example/login.do?method=anLogin";

		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", "NAYSQ");
		headers.put("timestamp", timestamp);
		headers.put("mobilefrom", "android");
		try {
			headers.put("signature", MD5.getMD5("POST/allGame/login.do"+"username="+username+"password="+techPw+timestamp));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG,"userLogin e ="+e.getMessage());
		}

		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("username", username);
		bodyParams.put("password", techPw);

		getJsonRequest(url, 1, headers, bodyParams);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("message", error.getMessage());
		map.put("code",404);
	}

}
