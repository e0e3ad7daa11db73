/*
 * Caches the screen's pixel size and turns fractions of it into view sizes and margins, truncating
 * each product to int. The cache is filled only by setWidthAndHighByActivity or by the getters
 * that take an Activity, so one of them must run first. Before that both sizes are zero and every
 * fraction gives 0 pixels.
 */
package com.velrito.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕比例设置控件大小和边距：float参数是屏幕宽高的比例，int参数是像素
 */
public class ScreenUtil {

	private int screenWidth;

	private int screenHeight;

	/**
	 * Overwrites both cached sizes together. A later rotation is not seen until this runs again.
	 */
	public void setWidthAndHighByActivity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Refreshes both cached sizes before returning, so later fraction-based calls use the new
	 * values too.
	 */
	public int getScreenWidth(Activity activity) {
		setWidthAndHighByActivity(activity);
		return screenWidth;
	}

	public int getScreenHeight(Activity activity) {
		setWidthAndHighByActivity(activity);
		return screenHeight;
	}

	/**
	 * Width scales by screen width and height by screen height. For example, 0.5f on a
	 * 1080-pixel-wide screen gives 540.
	 */
	public void setViewLayoutParams(View view, float width, float height) {
		setViewLayoutParams(view, (int) (screenWidth * width), (int) (screenHeight * height));
	}

	/**
	 * Changes the view's existing params, so view.getLayoutParams() must be non-null or this
	 * throws NullPointerException.
	 */
	public void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/** 宽高都按屏幕宽度的比例 */
	public void setViewLayoutByWidth(View view, float width, float height) {
		setViewLayoutParams(view, (int) (screenWidth * width), (int) (screenWidth * height));
	}

	/** 高为给定像素，宽随内容 */
	public void setViewLayoutByHeight(View view, int height) {
		setViewLayoutParams(view, ViewGroup.LayoutParams.WRAP_CONTENT, height);
	}

	public void setViewLayoutWidth(View view, float width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (screenWidth * width);
		view.setLayoutParams(params);
	}

	public void setViewLayoutHeight(View view, float height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (screenHeight * height);
		view.setLayoutParams(params);
	}

	/**
	 * Left and right scale by width, top and bottom by height. The cast requires
	 * MarginLayoutParams, otherwise it throws ClassCastException.
	 */
	public void setViewLayoutMagin(View view, float left, float top, float right, float bottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins((int) (screenWidth * left), (int) (screenHeight * top),
				(int) (screenWidth * right), (int) (screenHeight * bottom));
		view.setLayoutParams(params);
	}

	/**
	 * @param direction 1 = 上边距（屏幕高的比例），3 = 左边距（屏幕宽的比例）
	 */
	public void setViewLayoutMagin(View view, float value, int direction) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Any direction other than 1 or 3 changes no margin but still reapplies the params.
		if (direction == 1) {
			params.topMargin = (int) (screenHeight * value);
		} else if (direction == 3) {
			params.leftMargin = (int) (screenWidth * value);
		}
		view.setLayoutParams(params);
	}

}
