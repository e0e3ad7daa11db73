/*
 * Gives the SDK's list adapters the context and screen size they need, string resources looked up
 * by name, and helpers that set a view's size.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the SDK's list adapters: the screen height and width the rows are sized from, and
 * string resources by name.
 */
public abstract class VelritoBaseAdapter extends BaseAdapter {

	protected Context context;
	protected int height;
	protected int width;

	public VelritoBaseAdapter(Context context, int height, int width) {
		this.context = context;
		this.height = height;
		this.width = width;
	}

	/**
	 * 获取resources中的资源String
	 */
	protected String getVelritoResString(String name) {
		// An unknown name gives identifier 0, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	protected void setViewLayoutParams(View view, int width, int height) {
		// Reuses the view's existing params, so the view must already have them, for example from
		// being inflated into a parent; the new size applies through setLayoutParams.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * 设置为正方形，边长为height
	 */
	protected void setViewLayoutByHeight(View view, int height) {
		setViewLayoutParams(view, height, height);
	}
}
