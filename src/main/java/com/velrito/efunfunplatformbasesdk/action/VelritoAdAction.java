/*
 * Reports an ad-use event for one device as a form request and records the outcome in the
 * inherited map. The reply is treated as plain text, and a network failure adds code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;

import java.util.HashMap;
import java.util.Map;

public class VelritoAdAction extends StringRequestAction {

    public VelritoAdAction(Context context) {
        super(context);
    }

    @Override
    public void requestBefore() {
    }

    @Override
    public void requestFailHandle(VolleyError result, int requestCode) {
        map.put("code", 404);
    }

    public void sendAdAction(String machineID) {
        String url = "http://madv.publisher.example/mobileAdv.do?method=mobile_adv_saveuse";
        Map<String, String> data = new HashMap<String, String>();
        data.put("machineid", machineID);
        data.put("gamecode", "YOUR_GAME_CODE");
        data.put("advfrom", "android");
        // The request code 21 passed here is the one the callbacks receive for this call.
        getStringRequest(url, 21, null, data);
    }

    @Override
    public void stringRequestHandle(String response, int requestCode) {
        map = getEmptyMap();
        // Null and empty replies both give 1001; any other text, even whitespace, gives 1000 with
        // the raw text under response.
        if (response == null || response.equals("")) {
            map.put("code", 1001);
        } else {
            map.put("code", 1000);
            map.put("response", response);
        }
    }
}
