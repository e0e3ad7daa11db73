/*
 * Logs a player in through a partner account. partyLogin posts the login id with signed headers.
 * jsonRequestHandle puts the reply code in the result map and, on code 1000, stores the session
 * fields in a VelritoUser and the returned key in the VelritoBasePlatform singleton.
 * requestFailHandle reports transport failures as code 404 with Volley's message.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPartnerLoginAction extends JsonRequestAction {

	public static final String TAG = "VelritoLoginAction";
	
	public VelritoPartnerLoginAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		int code = data.optInt("code");
		map.put("code", code);
		
		// Only code 1000 adds "userinfo" and stores the key; every other code leaves just "code"
		// in the map.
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

	public void partyLogin(String loginId,String partnerKey,String regFrom) {
		String url = "http://login.service.example/login.do?method=anPartnerLogin";
		Map<String, String> headers = new HashMap<String, String>();
		// One timestamp string is used for both the header and the signed text, so the two always
		// agree.
		String timestamp = System.currentTimeMillis()+"";
		headers.put("gamecode","NAYSQ");
		headers.put("timestamp", timestamp);
        headers.put("regfrom", regFrom);
        headers.put("mobilefrom", "android");
		try {
			// The signed text is partnerKey + "loginId=" + loginId + timestamp: key "k", id "u1"
			// and time "1700" give "kloginId=u11700". If hashing throws, the request is still
			// sent, without a signature header.
			headers.put("signature", MD5.getMD5(partnerKey+"loginId="+loginId+timestamp));
		} catch (Exception e) {
			e.printStackTrace();
			VelritoLog.e(TAG,"partnerLogin e ="+e.getMessage());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginId", loginId);

		getJsonRequest(url, 6, headers, params);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("message", error.getMessage());
		map.put("code",404);
	}
	
}
