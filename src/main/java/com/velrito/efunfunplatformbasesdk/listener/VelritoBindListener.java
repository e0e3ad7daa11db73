/*
 * Callback with one method that receives the VelritoUser for a bind result.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoBindListener {
	public void onBindResult(VelritoUser user);
}
