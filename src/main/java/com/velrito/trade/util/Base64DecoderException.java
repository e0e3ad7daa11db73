/*
 * Checked exception carrying the decoder's message, thrown by the trade package's
 * VelritoBase64.decode.
 */
package com.velrito.trade.util;

/**
 * Base64内容不合法时抛出
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String msg) {
		super(msg);
	}

}
