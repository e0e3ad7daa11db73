/*
 * Wraps Android's Base64: encode gives a single line with no line breaks (NO_WRAP), and decode
 * uses the DEFAULT flags.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Base64;

public class VelritoBase64 {

	public static String encode(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}

	public static byte[] decode(String source) {
		return Base64.decode(source, Base64.DEFAULT);
	}

}
