package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

/**
 * 获取用户登录的服务器
 */
public interface VelritoUserServiceListener {
	/**
	 * 
	 * @param result
	 *            得到的结果，1.成功，2.没有，3.失败
	 * @param message
	 *            消息体
	 * @param serverInfo
	 *            用户登录的服务器信息
	 */
	public void onUserServiceResult(int result, String message,
			VelritoServerInfo serverInfo);
}
