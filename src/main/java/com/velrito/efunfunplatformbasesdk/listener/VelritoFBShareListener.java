package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Result of a Facebook share.
 */
public interface VelritoFBShareListener {
	/**

	 * @param isSuccess
	 *            true 调用成功，false 调用失败
	 */
	public void onShareCallBack(boolean isSuccess);
}
