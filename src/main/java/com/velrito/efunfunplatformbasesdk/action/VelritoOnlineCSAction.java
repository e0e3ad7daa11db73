/*
 * Sends a player's support question to a customer-service endpoint and turns the reply into a
 * result map. sendQuestion reads game, server, role and user fields from the VelritoCSUser held by
 * the VelritoBasePlatform singleton and posts them as form parameters. stringRequestHandle then
 * fills the inherited map with the numeric code and, for four known codes, a localized message.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoOnlineCSAction extends StringRequestAction{

	private final String TAG = "VelritoOnlineCSAction";

	public VelritoOnlineCSAction(Context context){
		super(context);
	}

	/**
	 * Precondition: VelritoBasePlatform must already hold a CS user, because user is dereferenced
	 * without a null check.
	 */
	public void sendQuestion(String title,String content,String questionType){
		VelritoCSUser user = VelritoBasePlatform.getInstance().getCsuser();
		String gname = user.getGameName();
		String sname = user.getServerName();
		String grole = user.getRoleName();
		String uid = user.getUserId();

		String url = "http://cs.service.example/question/gameQuestion.do?method=js_questionMobile";
		Map<String,String> bodyParams = new HashMap<String,String>();
		bodyParams.put("type", questionType);
		bodyParams.put("gname", gname);
		bodyParams.put("sname", sname);
		bodyParams.put("grole", grole);
		bodyParams.put("title", title);
		bodyParams.put("content", content);
		bodyParams.put("coop", "android");
		bodyParams.put("userid", uid);
		bodyParams.put("gamecode", user.getGameCode());
		bodyParams.put("servercode", user.getServerCode());
		getStringRequest(url, 17, null, bodyParams);
	}


	@Override
	public void stringRequestHandle(String data, int requestType) {
		try {
			// the response wraps the JSON in a callback; cut out the object and close it
			JSONObject json = new JSONObject(data.substring(data.indexOf("{"), data.lastIndexOf(")"))+"}");
			int code = json.getInt("code");
			// map is replaced only after parsing succeeds, so any failure above leaves it as it
			// was.
			map = getEmptyMap();
			switch (code) {
			case 4900:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_success", "string", context.getPackageName())));
				break;
			case 1010:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_user_error", "string", context.getPackageName())));
				break;
			case 4901:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_parameter_error", "string", context.getPackageName())));
				break;
			case 4902:
				map.put("message", context.getString(context.getResources().getIdentifier("eff_send_question_error", "string", context.getPackageName())));
				break;
			// Any code other than the four above gives a map with only "code" and no "message".
			default:
				break;
			}
			map.put("code", code);
		} catch (JSONException e) {
			VelritoLog.e(TAG, "JSONException=" + e.getLocalizedMessage());
		} catch (Exception e) {
			VelritoLog.e(TAG, "Exception=" + e.getLocalizedMessage());
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

	@Override
	public void requestBefore() {
		
	}

}
