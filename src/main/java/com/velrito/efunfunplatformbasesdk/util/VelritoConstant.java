/*
 * Holds the orientation codes and a shared, mutable language setting that any class can overwrite
 * at run time.
 */
package com.velrito.efunfunplatformbasesdk.util;

/**
 * 常量：屏幕方向取值与清单 meta-data com.velrito.direction 一致
 */
public class VelritoConstant {

	public static final String PORTRAIT = "p";

	public static final String LANDSCAPE = "l";

	public static final String UNSPECIFIED = "u";

	/** 当前语言，如 zh_TW */
	public static String VELRITO_LANGUAGE_STATE = "";

}
