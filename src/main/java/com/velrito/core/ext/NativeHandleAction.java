/*
 * Base for actions that handle results in their own code: the JSON handler, the string handler and
 * the pre-request hook are all empty, so subclasses override only what they need.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

import org.json.JSONObject;

/**
 * 需要自己在子类</p>
 * 处理结果的基类
 */
public abstract class NativeHandleAction extends BaseAction {

	public NativeHandleAction(Context context) {
		super(context);
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestCode) {

	}

	@Override
	public void requestBefore() {

	}

	@Override
	public void stringRequestHandle(String response, int requestCode) {

	}

}
