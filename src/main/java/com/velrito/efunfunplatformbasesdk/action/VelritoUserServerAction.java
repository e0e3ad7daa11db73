package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoUserServerAction extends JsonRequestAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void stringRequestSuccess(String result, int requestCode) {

	}

	public void getServerByNewUser(String userId) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("userid", userId);
		header.put("gamecode", "NAYSQ");
		this.getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getNewestAndAssignServer", 25, header);
	}

	public void getServer(String userId, String serverCode) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("userid", userId);
		header.put("gamecode", "NAYSQ");
		header.put("servercode", serverCode);
		this.getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getNewestAndAssignServer", 24, header);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestCode) {
		VelritoLog.e("dev", result.toString());
		map = getEmptyMap();
		int code = result.optInt("code");
		map.put("code", code);
		map.put("message", result.optString("message"));
		if (requestCode == 25) {
			if (code == 9001) {
				VelritoUserService us = new VelritoUserService();
				JSONObject jsonObj = result.optJSONObject("server");
				us.setPort(jsonObj.optString("port"));
				us.setStatus(jsonObj.optString("status"));
				us.setGame(jsonObj.optString("game"));
				us.setType(jsonObj.optString("type"));
				us.setIswalled(jsonObj.optString("iswalled"));
				us.setInfo(jsonObj.optString("info"));
				us.setName(jsonObj.optString("server_name"));
				us.setServerid(jsonObj.optString("serverid"));
				us.setAddress(jsonObj.optString("address"));
				us.setMd5(jsonObj.optString("md5"));
				us.setVers(jsonObj.optString("vers"));
				map.put("userService", us);
			}
		} else if (requestCode == 24) {
			if (code == 9001) {
				VelritoServerInfo us = new VelritoServerInfo();
				JSONObject jsonObj = result.optJSONObject("server");
				us.setPort(jsonObj.optString("port"));
				us.setStatus(jsonObj.optString("status"));
				us.setGame(jsonObj.optString("game"));
				us.setType(jsonObj.optString("type"));
				us.setIswalled(jsonObj.optString("iswalled"));
				us.setInfo(jsonObj.optString("info"));
				us.setName(jsonObj.optString("server_name"));
				us.setServerid(jsonObj.optString("serverid"));
				us.setAddress(jsonObj.optString("address"));
				us.setMd5(jsonObj.optString("md5"));
				us.setVers(jsonObj.optString("vers"));
				map.put("serverinfo", us);
				map.put("noticeAlt", jsonObj.optString("noticeAlt"));
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		map.put("code",404);
	}

}
