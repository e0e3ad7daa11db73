package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

/**
 * 登录回调接口
 */

public interface VelritoLoginListener {

	/**
	 * 登录成功时需要提交角色信息
	 * @param serverInfo 如果没有可传null，有就直接传
	 */
	public void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo);
}
