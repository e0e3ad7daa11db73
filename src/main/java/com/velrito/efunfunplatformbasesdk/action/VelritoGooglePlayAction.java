/*
 * Fetches the Google Play items for a user and server and exposes them both as VelritoPlayItem
 * objects and as parallel String arrays. getItem posts the request. The handle hook fills the map,
 * and failures store code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelritoGooglePlayAction extends JsonRequestAction {

	public VelritoGooglePlayAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * 获取Google商品列表
	 * @param serverCode 服务器编号
	 */
	public void getItem(String uid, String serverCode) {
		String url = "http://mobile.publisher.example/pay.do?method=getGoogleItems";
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("gameCode", "NAYSQ");
		bodyParams.put("uid", uid);
		bodyParams.put("serverCode", serverCode);
		getJsonRequest(url, 27, null, bodyParams);
	}

	/**
	 * Besides the items, gives coin_skus (Google product ids), coin_price (the plain USD amounts)
	 * and money_item (the shown prices), lined up with the items by position.
	 */
	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		// The code is stored as an Integer here, while the pay list action stores it as a String.
		map.put("code", response.optInt("code"));
		JSONArray list = response.optJSONArray("items");
		// With no items array the size is 0, so all three arrays are empty rather than null.
		int size = list != null ? list.length() : 0;
		ArrayList<VelritoPlayItem> items = new ArrayList<VelritoPlayItem>();
		String[] coin_skus = new String[size];
		String[] coin_price = new String[size];
		String[] money_item = new String[size];
		// Index i lines up across the list and the three arrays. For items[1] =
		// {"id":"a","usd":"0.99"}, coin_skus[1] is "a", and coin_price[1] and money_item[1] are
		// both "0.99", because both read the usd field.
		for (int i = 0; i < size; i++) {
			JSONObject obj = list.optJSONObject(i);
			VelritoPlayItem item = new VelritoPlayItem();
			item.setId(obj.optString("id"));
			item.setSid(obj.optString("sid"));
			item.setHk(obj.optString("hk"));
			item.setUsd(obj.optString("usd"));
			items.add(item);
			coin_skus[i] = item.getId();
			coin_price[i] = obj.optString("usd");
			money_item[i] = item.getUsd();
		}
		map.put("items", items);
		map.put("coin_skus", coin_skus);
		map.put("coin_price", coin_price);
		map.put("money_item", money_item);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestCode) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
