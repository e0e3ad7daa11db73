package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Result of a Facebook login, with an error message.
 */
public interface VelritoFBLoginListener {
	/**

	 * @param isSuccess
	 *            true 调用成功，false 调用失败
	 * @param msg
	 *            错误信息
	 */
	public void onFbLoginResult(boolean isSuccess, String msg);
}
