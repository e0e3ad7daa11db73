/*
 * Fetches the game's server list. getServices sends signed parameters, and stringRequestHandle
 * parses the JSON array reply into VelritoServerInfo objects stored under "serverInfos", with a
 * string status under "code". "2000" is set when at least one server was parsed, "2001" for an
 * empty body or an empty array, and "2002" when the JSON cannot be read.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelritoServicesAction extends StringRequestAction{

	private static final String TAG = "VelritoServicesAction";

	public VelritoServicesAction(Context context) {
		super(context);
	}

	public void getServices() {
		String url = "http://api.service.example/allGame.do?method=anListserver";
		String timestamp = System.currentTimeMillis()+"";
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("gamecode","NAYSQ");
		bodyParams.put("timestamp", timestamp);
		bodyParams.put("sitecode", "velrito");
		bodyParams.put("mobilefrom", "android");
		// The signature covers only the method, a fixed path and the timestamp, not the other
		// parameters. For example, timestamp "1700" hashes "GET/allGame/listserver.do1700".
		String sign = MD5.getMD5("GET"+"/allGame/listserver.do"+timestamp);
		bodyParams.put("signature", sign);
		getStringRequest(url, 7, bodyParams);
	}

    @Override
    public void requestBefore() {

    }

    @Override
    public void requestFailHandle(VolleyError error, int requestType) {

    }

    @Override
    public void stringRequestHandle(String data, int requestType) {
		List<VelritoServerInfo> server_infos = new ArrayList<VelritoServerInfo>();
		map = getEmptyMap();
		// A null or empty body returns early with "2001" and no "serverInfos" entry.
		if (null == data || data.equals("")) {
			map.put("code", "2001");
			return;
		}
		try {
			JSONArray serverArray = new JSONArray(data);
			for (int i = 0; i < serverArray.length(); i++) {
				VelritoServerInfo serverInfo = new VelritoServerInfo();
				JSONObject serverJson = serverArray.getJSONObject(i);
				// Each field is copied only when its key is present, so absent keys leave the
				// VelritoServerInfo value unset; getString also turns numeric values into strings.
				if (serverJson.has("serverid")) {
					serverInfo.setServerid(serverJson.getString("serverid"));
				}
				if (serverJson.has("name")) {
					serverInfo.setName(serverJson.getString("name"));
				}
				if (serverJson.has("address")) {
					serverInfo.setAddress(serverJson.getString("address"));
				}
				if (serverJson.has("port")) {
					serverInfo.setPort(serverJson.getString("port"));
				}
				if (serverJson.has("game")) {
					serverInfo.setGame(serverJson.getString("game"));
				}
				if (serverJson.has("type")) {
					serverInfo.setType(serverJson.getString("type"));
				}
				if (serverJson.has("iswalled")) {
					serverInfo.setIswalled(serverJson.getString("iswalled"));
				}
				if (serverJson.has("vers")) {
					serverInfo.setVers(serverJson.getString("vers"));
				}
				if (serverJson.has("md5")) {
					serverInfo.setMd5(serverJson.getString("md5"));
				}
				if (serverJson.has("status")) {
					serverInfo.setStatus(serverJson.getString("status"));
				}
				if (serverJson.has("info")) {
					serverInfo.setInfo(serverJson.getString("info"));
				}
				if (serverJson.has("noticeAlt")) {
					serverInfo.setNoticeAlt(serverJson.getString("noticeAlt"));
				}
				server_infos.add(serverInfo);
			}
			// An empty array "[]" reaches here with an empty list, giving "2001" while still
			// storing that empty list.
			if (null != server_infos && server_infos.size() > 0) {
				map.put("code", "2000");
			} else {
				map.put("code", "2001");
			}
			map.put("serverInfos", server_infos);
		} catch (JSONException e) {
			e.printStackTrace();
			map.put("code", "2002");
		}
	}
}
