/*
 * Posts a user id, game code and server code to a popUp endpoint and stores the integer "status"
 * from the JSON reply in the result map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPopBindAction extends JsonRequestAction {

	public VelritoPopBindAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		// optInt yields 0 when "status" is absent or not numeric.
		map.put("status",data.optInt("status"));
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {

	}
	public void getPopUpBind(String uid, String serverId, String gameCode){
		String url = "http://api.service.example/guessLogin.do?method=popUp";
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("uid", uid);
		bodyParams.put("gameCode", gameCode);
		// The serverId argument is sent under the key "serverCode".
		bodyParams.put("serverCode", serverId);

		getJsonRequest(url, 26, null, bodyParams);
	}
}
