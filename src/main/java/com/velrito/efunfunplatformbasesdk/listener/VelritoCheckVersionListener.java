/*
 * Callback given one of the state constants 200, 300 or 400, plus whether an update is needed.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	public final int STATE_NOMAL = 200;
	public final int STATE_EXCEPTION = 300;
	public final int STATE_EXIT = 400;
	public void onCheckVersionResult(int state, boolean isNeedUpdate);
}
