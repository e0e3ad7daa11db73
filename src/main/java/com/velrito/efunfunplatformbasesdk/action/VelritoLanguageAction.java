/*
 * Fetches a game's language settings and passes the code to the screens, plus the flag and
 * language lists on success; failures store code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's language setting (request type 12). On "code" 91000 the map also holds "flag" ("0"
 * for the custom language, else the system language list), "customlanguage" and
 * "systemlanguage" (a comma separated list such as "zh_TW,en_US").
 */
public class VelritoLanguageAction extends JsonRequestAction {

	public VelritoLanguageAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		// optInt gives 0 for a missing or non-numeric code, so such an answer shows as code 0 with
		// no language fields.
		int code = data.optInt("code");
		map.put("code", code);
		if (code == 91000) {
			map.put("flag", data.optString("flag"));
			map.put("customlanguage", data.optString("customlanguage"));
			map.put("systemlanguage", data.optString("systemlanguage"));
		}
	}

	@Override
	public void requestBefore() {

	}

	public void getLanguageList(String gameCode) {
		String url = "http://mobile.publisher.example/allGame.do?method=getLanguageList";
		Map<String, String> params = new HashMap<String, String>();
		// The game code comes from the caller here, while the other actions post a fixed one.
		params.put("gameCode", gameCode);
		params.put("mobilefrom", "android");

		getJsonRequest(url, 12, null, params);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}

}
