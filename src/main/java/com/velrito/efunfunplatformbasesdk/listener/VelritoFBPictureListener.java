/*
 * Callback receiving a flag, FLAG0 or FLAG1, together with a URL string.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBPictureListener {
	public final int FLAG0 = 0;
	public final int FLAG1 = 1;	
	public void onReturnUrl(int flag,String url);
}
