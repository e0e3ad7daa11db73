/*
 * Callback told how a page closed: KEY_BACK (0) or BUTTON_BACK (1).
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPageCloseListener {
	public static final int KEY_BACK = 0;
	public static final int BUTTON_BACK = 1;

	public void onPageClosed(int closedBy);
}
