/*
 * Delegates to com.velrito.trade.util.MD5, so both packages give the same hex string for the same
 * input.
 */
package com.velrito.efunfunplatformbasesdk.util;

/**
 * MD5签名，32位小写十六进制
 */
public class MD5 {

	public static String getMD5(String source) {
		return com.velrito.trade.util.MD5.getMD5(source);
	}

}
