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
		Map<String, Object> map = getEmptyMap();
		if (null == data || data.equals("")) {
			map.put("code", "2001");
			return;
		}
		try {
			JSONArray jr = new JSONArray(data);
			for (int i = 0; i < jr.length(); i++) {
				VelritoServerInfo defServerInfo = new VelritoServerInfo();
				JSONObject jobj_temp = jr.getJSONObject(i);
				if (jobj_temp.has("serverid")) {
					defServerInfo.setServerid(jobj_temp.getString("serverid"));
				}
				if (jobj_temp.has("name")) {
					defServerInfo.setName(jobj_temp.getString("name"));
				}
				if (jobj_temp.has("address")) {
					defServerInfo.setAddress(jobj_temp.getString("address"));
				}
				if (jobj_temp.has("port")) {
					defServerInfo.setPort(jobj_temp.getString("port"));
				}
				if (jobj_temp.has("game")) {
					defServerInfo.setGame(jobj_temp.getString("game"));
				}
				if (jobj_temp.has("type")) {
					defServerInfo.setType(jobj_temp.getString("type"));
				}
				if (jobj_temp.has("iswalled")) {
					defServerInfo.setIswalled(jobj_temp.getString("iswalled"));
				}
				if (jobj_temp.has("vers")) {
					defServerInfo.setVers(jobj_temp.getString("vers"));
				}
				if (jobj_temp.has("md5")) {
					defServerInfo.setMd5(jobj_temp.getString("md5"));
				}
				if (jobj_temp.has("status")) {
					defServerInfo.setStatus(jobj_temp.getString("status"));
				}
				if (jobj_temp.has("info")) {
					defServerInfo.setInfo(jobj_temp.getString("info"));
				}
				if (jobj_temp.has("noticeAlt")) {
					defServerInfo.setNoticeAlt(jobj_temp.getString("noticeAlt"));
				}
				server_infos.add(defServerInfo);
			}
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
