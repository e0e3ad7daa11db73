/*
 * Fetches the customer service phone list as a string request and parses it into
 * VelritoCsPhoneInfo entries for the screens. getCsPhone posts the fixed game code. The handle
 * hook strips the callback wrapper and fills the map, and the failure hook reports code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer service phone numbers (request type 20). On "code" 4900 the map holds "cslist",
 * an ArrayList of VelritoCsPhoneInfo.
 */
public class VelritoCsPhoneAction extends StringRequestAction {

	private final String TAG = "VelritoCsPhoneAction";

	public VelritoCsPhoneAction(Context context) {
		super(context);
	}

	public void getCsPhone() {
		String url = "http://cs.service.example/question/gameQuestion.do?method=getCsPhone";
		Map<String, String> params = new HashMap<String, String>();
		params.put("gamecode", "NAYSQ");
		params.put("coop", "android");
		getStringRequest(url, 20, null, params);
	}

	@Override
	public void stringRequestHandle(String data, int requestType) {
		map = getEmptyMap();
		try {
			// the answer wraps the JSON in a callback: cb({...})
			JSONObject json = new JSONObject(data.substring(data.indexOf("{"), data.lastIndexOf(")")));
			int code = json.getInt("code");
			map.put("code", code);
			if (code == 4900) {
				ArrayList<VelritoCsPhoneInfo> cslist = new ArrayList<VelritoCsPhoneInfo>();
				JSONArray arr = json.getJSONArray("cslist");
				// A missing area or phone becomes an empty string through optString, and the
				// adapter hides the number of a row whose phone is empty.
				for (int i = 0; i < arr.length(); i++) {
					VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
					info.setArea(arr.getJSONObject(i).optString("area"));
					info.setPhoneNumner(arr.getJSONObject(i).optString("phone"));
					cslist.add(info);
				}
				map.put("cslist", cslist);
			}
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		// Every Volley failure reads as code 404 for the screens, whatever the HTTP status was.
		map = getEmptyMap();
		map.put("code", 404);
	}

	@Override
	public void requestBefore() {

	}

}
