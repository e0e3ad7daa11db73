/*
 * Checks for a newer app version and records app-open statistics. checkVersion signs key,
 * timestamp and version with MD5 and sends them. The handler copies code as a string and, only
 * when it equals 1000, fills a VelritoVersionInfo from the reply's fields. A reply lacking code,
 * or a network failure, yields 404, and the failure also adds the error message. saveRecord sends
 * the device's machine code, OS release and model, signed with fixed trailing text, to a separate
 * address.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.os.Build;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoCheckVersionAction extends JsonRequestAction {
	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	public void checkVersion(String gameCode, String key, String version) {
		String url = "http://mobile.publisher.example/Updol/anVerInfo.do?method=getAnAppVersionInfo";
		String time = System.currentTimeMillis() + "";

		Map<String, String> params = new HashMap<String, String>();
		params.put("gamecode", "YOUR_GAME_CODE");
		params.put("realVersionStr", version);
		// The signed text is key, time and version joined with no separator: key abc, time 5 and
		// version 1.0 hash abc51.0.
		params.put("signature", MD5.getMD5(key + time + version));
		params.put("mobilefrom", "android");
		params.put("timestamp", time);
		getJsonRequest(url, 10, null, params);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {
		map = getEmptyMap();
		if (response.has("code")) {

			map.put("code", response.optString("code"));
			if (!"".equals(response.optString("code")) && response.optString("code").equals("1000")) {
				VelritoVersionInfo version = new VelritoVersionInfo();
				version.setCode(response.optString("code"));
				version.setUpdateContent(response.optString("update_c"));
				version.setAddContent(response.optString("correct_c"));
				// optLong gives 0 when addtime is absent or not a number.
				version.setUpdateTime(response.optLong("addtime"));
				version.setVersion(response.optString("version"));
				version.setIsForce(response.optString("ischeck"));
				version.setMessage(response.optString("message"));
				version.setRealVersion(response.optString("realVersion"));
				version.setGameParkage(response.optString("file_path"));
				map.put("versionInfo", version);
			}
		}else {
			map.put("code", 404);
		}
	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void requestFailHandle(VolleyError result, int requestCode) {
		map = getEmptyMap();
		map.put("code", 404);
		// getMessage can be null, in which case message is stored as null.
		map.put("message", result.getMessage());
	}

	public void saveRecord() {
		String machineid = VelritoSDKUtil.getMachineCode(context);
		String systemVersion = Build.VERSION.RELEASE;
		String mobileType = Build.MODEL;
		// Keep the order of machine code, OS release, model, platform, game code and then the
		// fixed text, or the signature changes.
		String signText = machineid
				+ systemVersion
				+ mobileType
				+ "android"
				+ "YOUR_GAME_CODE"
				+ "SIGN_SALT_PLACEHOLDER";
		String signature = MD5.getMD5(signText);

		String url = "http://mobile.publisher-kr.example/mebileRecord.do?method=mobileAppOpenRecord";
		Map<String, String> params = new HashMap<String, String>();

		params.put("machineid", machineid);
		params.put("systemVersion", systemVersion);
		params.put("mobileType", mobileType);
		params.put("mobileSystem", "android");
		params.put("gameCode", "YOUR_GAME_CODE");
		params.put("signature", signature);
		// jsonRequestHandle ignores the request code, so this reply is parsed by the same version
		// logic.
		getJsonRequest(url, 28, null,
				params);
	}
}
