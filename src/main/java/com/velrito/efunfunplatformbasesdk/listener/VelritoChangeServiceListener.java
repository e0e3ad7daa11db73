/*
 * Callback handed the VelritoServerInfo in use after a successful server change.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoChangeServiceListener {
	public void changeSuccess(VelritoServerInfo serverInfo);
}
