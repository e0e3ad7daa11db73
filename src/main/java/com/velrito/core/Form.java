/*
 * Carries one request's outcome to observers: which request type it was, whether it took the
 * success path, and the action's result map.
 */
package com.velrito.core;

import java.io.Serializable;
import java.util.Map;

/**
 * 一次请求的结果：请求类型、是否成功和处理后的数据，交给观察者
 */
public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	private int requestType;

	private boolean success;

	/**
	 * Held as given, not copied, so it is the same map the action filled; the Form serializes only
	 * if the map's values do.
	 */
	private Map<String, Object> data;

	public Form(int requestType, boolean success, Map<String, Object> data) {
		this.requestType = requestType;
		this.success = success;
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public boolean isSuccess() {
		return success;
	}

	public Map<String, Object> getData() {
		return data;
	}

}
