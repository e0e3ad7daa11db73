/*
 * Log calls go through e and i, which print only after setInDevelope(true). The flag is static, so
 * a single call switches logging on for the whole process.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * 日志：只在开发模式下输出
 */
public class VelritoLog {

	private static boolean inDevelope = false;

	public static void setInDevelope(boolean develope) {
		inDevelope = develope;
	}

	public static void e(String tag, String msg) {
		if (inDevelope) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (inDevelope) {
			Log.i(tag, msg);
		}
	}

}
