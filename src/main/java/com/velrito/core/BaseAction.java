/*
 * Runs every network request as a Volley POST and reports the outcome to Observers as a Form.
 * Callers use getJsonRequest or getStringRequest, and both reach send. send calls requestBefore
 * and queues the request. On a response it runs the matching handle hook, then the success hook,
 * then notifies. A Volley error or a body that is not JSON goes through fail instead. Subclasses
 * fill the protected map in their hooks, and that map becomes the Form's data. All actions share
 * one RequestQueue through static state, and it is rebuilt when the application context changes.
 */
package com.velrito.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求的基类：请求经一个Volley队列以POST发出，结果经各钩子处理后，
 * 以Form通知观察者
 */
public abstract class BaseAction extends Observable {

	/**
	 * Shared by every action instance and reached only through getQueue, which is synchronized so
	 * that two threads cannot build two queues.
	 */
	private static RequestQueue queue;

	/**
	 * The application context the shared queue was built with, compared by identity in getQueue.
	 */
	private static Context queueContext;

	protected Context context;

	/**
	 * Result data for the current request. Every response or failure path replaces it with a fresh
	 * map before the hooks run, so a Form never carries entries from an earlier request.
	 */
	protected Map<String, Object> map = new HashMap<String, Object>();

	public BaseAction(Context context) {
		this.context = context;
	}

	/**
	 * @return 新的空map，同时作为本次请求的结果map
	 */
	public Map<String, Object> getEmptyMap() {
		map = new HashMap<String, Object>();
		return map;
	}

	public void requestBefore() {
	}

	public void stringRequestHandle(String response, int requestCode) {
	}

	public void stringRequestSuccess(String result, int requestCode) {
	}

	public void jsonRequestHandle(JSONObject response, int requestCode) {
	}

	public void jsonRequestSuccess(JSONObject result, int requestCode) {
	}

	public void requestFailHandle(VolleyError error, int requestCode) {
	}

	public void requestFail(VolleyError error, int requestCode) {
	}

	public void getJsonRequest(String url, int requestType, Map<String, String> params) {
		getJsonRequest(url, requestType, null, params);
	}

	public void getJsonRequest(String url, final int requestType, Map<String, String> headers,
			Map<String, String> params) {
		send(url, requestType, headers, params, true);
	}

	public void getStringRequest(String url, int requestType, Map<String, String> params) {
		getStringRequest(url, requestType, null, params);
	}

	public void getStringRequest(String url, final int requestType, Map<String, String> headers,
			Map<String, String> params) {
		send(url, requestType, headers, params, false);
	}

	private void send(String url, final int requestType, final Map<String, String> headers,
			final Map<String, String> params, final boolean json) {
		requestBefore();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!json) {
							map = new HashMap<String, Object>();
							stringRequestHandle(response, requestType);
							stringRequestSuccess(response, requestType);
							notifyForm(requestType, true);
							return;
						}
						JSONObject result;
						// A body that is not a JSON object goes to fail, so observers get success
						// false and the fail hooks run, instead of an exception leaving the
						// listener.
						try {
							result = new JSONObject(response);
						} catch (JSONException e) {
							fail(new VolleyError(e), requestType);
							return;
						}
						map = new HashMap<String, Object>();
						jsonRequestHandle(result, requestType);
						jsonRequestSuccess(result, requestType);
						notifyForm(requestType, true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						fail(error, requestType);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Null headers fall back to Volley's defaults. A non-null map replaces those
				// defaults entirely and does not add to them.
				return headers == null ? super.getHeaders() : headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes this map as the POST body.
				return params;
			}
		};
		// No response is cached, so each call goes to the network.
		request.setShouldCache(false);
		getQueue(context).add(request);
	}

	private void fail(VolleyError error, int requestType) {
		map = new HashMap<String, Object>();
		requestFailHandle(error, requestType);
		requestFail(error, requestType);
		notifyForm(requestType, false);
	}

	/** Volley delivers responses on the main thread, so the observers hear there. */
	private void notifyForm(int requestType, boolean success) {
		// notifyObservers does nothing unless setChanged was called first.
		setChanged();
		notifyObservers(new Form(requestType, success, map));
	}

	private static synchronized RequestQueue getQueue(Context context) {
		// The queue is keyed on the application context rather than the caller's context; when a
		// different application context appears, a new queue replaces the old one.
		Context app = context.getApplicationContext();
		if (queue == null || queueContext != app) {
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

}
