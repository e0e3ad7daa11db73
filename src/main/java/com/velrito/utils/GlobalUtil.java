/*
 * Holds one process-wide direction string in a static field; until set, it reads null.
 */
package com.velrito.utils;

/**
 * 进程内共享的设置：屏幕方向（清单 meta-data com.velrito.direction）
 */
public class GlobalUtil {

	private static String direction;

	public static String getDirection() {
		return direction;
	}

	public static void setDirection(String direction) {
		GlobalUtil.direction = direction;
	}

}
