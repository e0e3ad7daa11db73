/*
 * Fetches a guest's recovery code and saves it, with the uid, in the recovery picture before the
 * login can finish. The screen must call setVelritoUser before getGuestLoginRecord, because the
 * handle hook reads the stored user when the answer arrives. On code 1000 the hook saves the
 * picture and passes the user back as userinfo. Any other server code goes through unchanged.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Guest login record (request type 22): fetches the guest's recovery code and keeps it, with the
 * uid, in the recovery picture on the SD card. The screen then goes on with the login it
 * interrupted: the map answers with "code" 1000 and the same "userinfo", and the screen, now
 * finding the picture, saves the login once with its own login type. A record the server refuses,
 * or a picture that could not be written, gives a failure code instead, so the screen does not ask
 * again in a loop.
 */
public class VelritoGuestLoginRecordAction extends JsonRequestAction {

	private static final String TAG = "VelritoGuestLoginRecordAction";

	/**
	 * Must be set before the answer arrives; a null user throws in jsonRequestHandle when the code
	 * is 1000.
	 */
	private VelritoUser velritoUser;

	/** The screen's login type; the screen saves the login with it once the picture exists. */
	private String loginType;

	public VelritoGuestLoginRecordAction(Context context) {
		super(context);
	}

	public void setVelritoUser(VelritoUser velritoUser) {
		this.velritoUser = velritoUser;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	@Override
	public void jsonRequestHandle(JSONObject data, int requestType) {
		map = getEmptyMap();
		int code = data.optInt("code");
		if (code == 1000) {
			// The base picture is the drawable looked up by name, and it goes to the util together
			// with the uid and the server's recovery value.
			String result = VelritoBitmapUtil.saveIdRecoveryBitmap(context,
					BitmapFactory.decodeResource(context.getResources(), context.getResources()
							.getIdentifier("eff_guest_tryplay_findback_save", "drawable", context.getPackageName())),
					velritoUser.getLoginId(), data.optString("recovery"));
			VelritoLog.e(TAG, "save recovery picture: " + result);
			// Only these two results count as a failed save, and any other result is taken as
			// saved. The early return keeps code 404, so the put of the server's code below does
			// not overwrite it.
			if (VelritoBitmapUtil.HAS_EXCEPTION.equals(result) || VelritoBitmapUtil.NO_SDCARD.equals(result)) {
				map.put("code", 404);
				map.put("message", result);
				return;
			}
			map.put("userinfo", velritoUser);
		}
		// Reached for every answer except a failed save, so an answer other than 1000 leaves only
		// the code in the map.
		map.put("code", code);
	}

	@Override
	public void requestBefore() {

	}

	public void getGuestLoginRecord(String loginId, String machineCode) {
		String url = "http://api.service.example/guessLogin.do?method=guestLoginRecord";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", loginId);
		params.put("machineid", machineCode);
		params.put("gamecode", "NAYSQ");
		params.put("mobilefrom", "android");
		// Unlike the login requests, this signature has no timestamp: it is a fixed tag, the uid
		// and the machine code.
		params.put("signature", MD5.getMD5("#guestLoginRecord#" + loginId + machineCode));

		getJsonRequest(url, 22, null, params);
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		// The Volley error's message goes to the screen together with code 404.
		map.put("message", error.getMessage());
		map.put("code", 404);
	}

}
