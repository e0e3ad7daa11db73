/*
 * Base for actions that take JSON results: the string handler is an empty no-op, so subclasses
 * handle only JSON.
 */
package com.velrito.core.ext;

import android.content.Context;

import com.velrito.core.BaseAction;

/**
 * 实现JSON数据作为返回结果的基类
 */
public abstract class JsonRequestAction extends BaseAction {

	public JsonRequestAction(Context context) {
		super(context);
	}

	@Override
	public void stringRequestHandle(String response, int requestCode) {

	}

}
