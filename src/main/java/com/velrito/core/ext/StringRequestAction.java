/*
 * Base for actions that take plain string results: the JSON handler is empty, so subclasses handle
 * only strings.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

import org.json.JSONObject;

/**
 * 实现String作为返回结果的基类 </p>
 */
public abstract class StringRequestAction extends BaseAction {

	public StringRequestAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {

	}


}
