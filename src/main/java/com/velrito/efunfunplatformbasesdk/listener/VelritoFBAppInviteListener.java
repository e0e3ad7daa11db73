package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Result of a Facebook app invite.
 */
public interface VelritoFBAppInviteListener {
	/**

	 * @param isSuccess
	 *            true 调用成功，false 调用失败
	 */
	public void  onAppInviteCallBack(boolean isSuccess);
}
