/*
 * Fetches the payment methods open to a user on a server and turns each payitem into an
 * ObvaNiaEntry. getPayList posts the game, uid, server code and network type. The handle hook
 * stores the code and the entry list, and failures store code "404".
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelritoGetPayListAction extends JsonRequestAction {

	public VelritoGetPayListAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 获取支付方式列表
	 * @param netType 联网类型
	 */
	public void getPayList(String netType, String uid, String serverId) {
		String url = "http://mobile.publisher.example/pay.do?method=getPayList";
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("gameCode", "NAYSQ");
		bodyParams.put("uid", uid);
		bodyParams.put("serverCode", serverId);
		// The caller's network type goes out under the wireless key exactly as given.
		bodyParams.put("wireless", netType);
		getJsonRequest(url, 13, null, bodyParams);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		map.put("code", response.optString("code"));
		List<ObvaNiaEntry> entries = new ArrayList<ObvaNiaEntry>();
		// A missing or non-array payitem gives an empty list, so "payitem" is always present after
		// a parsed response.
		JSONArray items = response.optJSONArray("payitem");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			ObvaNiaEntry entry = new ObvaNiaEntry();
			entry.setAreacode(item.optString("areacode"));
			entry.setGold_code(item.optString("gold_code"));
			entry.setGoldname(item.optString("goldname"));
			entry.setLanguage(item.optString("language"));
			entry.setPic_url(item.optString("pic_url"));
			entry.setSkip_url(item.optString("skip_url"));
			// optInt gives 0 when type is missing or not a number.
			entry.setType(item.optInt("type"));
			entries.add(entry);
		}
		map.put("payitem", entries);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		// The code is the String "404" here, the same type as the codes optString stores above.
		map.put("code", "404");
	}
}
