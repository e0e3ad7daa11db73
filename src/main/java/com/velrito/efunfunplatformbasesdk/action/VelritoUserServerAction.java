/*
 * Asks a remote service which game server a user should use and turns its JSON reply into the
 * inherited result map. Both public calls send the user id and the fixed game code NAYSQ as
 * headers to the same endpoint through getJsonRequest. Each call is tagged with request code 25 or
 * 24, and jsonRequestHandle branches on that code. Each handler replaces map with a fresh empty
 * one, so only the latest reply's keys are present.
 */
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

	/**
	 * Plain-string replies are ignored; only the JSON and failure handlers fill map.
	 */
	@Override
	public void stringRequestSuccess(String result, int requestCode) {

	}

	/**
	 * No servercode header is sent. Tag 25 makes jsonRequestHandle parse the reply into a
	 * VelritoUserService.
	 */
	public void getServerByNewUser(String userId) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("userid", userId);
		header.put("gamecode", "NAYSQ");
		this.getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getNewestAndAssignServer", 25, header);
	}

	/**
	 * Same endpoint as getServerByNewUser but adds the servercode header. Tag 24 makes the reply
	 * parse into a VelritoServerInfo plus noticeAlt.
	 */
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
		// code and message are copied for every reply, so callers still get them when code is not
		// 9001 and no server object is added; optInt gives 0 when code is absent.
		map = getEmptyMap();
		int code = result.optInt("code");
		map.put("code", code);
		map.put("message", result.optString("message"));
		// Both branches read the same fields from the server object but store the result under
		// different keys: userService for tag 25, serverinfo for tag 24.
		if (requestCode == 25) {
			if (code == 9001) {
				VelritoUserService userService = new VelritoUserService();
				JSONObject serverJson = result.optJSONObject("server");
				userService.setPort(serverJson.optString("port"));
				userService.setStatus(serverJson.optString("status"));
				userService.setGame(serverJson.optString("game"));
				userService.setType(serverJson.optString("type"));
				userService.setIswalled(serverJson.optString("iswalled"));
				userService.setInfo(serverJson.optString("info"));
				userService.setName(serverJson.optString("server_name"));
				userService.setServerid(serverJson.optString("serverid"));
				userService.setAddress(serverJson.optString("address"));
				userService.setMd5(serverJson.optString("md5"));
				userService.setVers(serverJson.optString("vers"));
				map.put("userService", userService);
			}
		} else if (requestCode == 24) {
			if (code == 9001) {
				VelritoServerInfo serverInfo = new VelritoServerInfo();
				JSONObject serverJson = result.optJSONObject("server");
				serverInfo.setPort(serverJson.optString("port"));
				serverInfo.setStatus(serverJson.optString("status"));
				serverInfo.setGame(serverJson.optString("game"));
				serverInfo.setType(serverJson.optString("type"));
				serverInfo.setIswalled(serverJson.optString("iswalled"));
				serverInfo.setInfo(serverJson.optString("info"));
				serverInfo.setName(serverJson.optString("server_name"));
				serverInfo.setServerid(serverJson.optString("serverid"));
				serverInfo.setAddress(serverJson.optString("address"));
				serverInfo.setMd5(serverJson.optString("md5"));
				serverInfo.setVers(serverJson.optString("vers"));
				map.put("serverinfo", serverInfo);
				// noticeAlt is read only for the request tagged 24.
				map.put("noticeAlt", serverJson.optString("noticeAlt"));
			}
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		// A failed request leaves only code 404 in the map, with no message key.
		map = getEmptyMap();
		map.put("code",404);
	}

}
