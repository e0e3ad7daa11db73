/*
 * Opens the pay activity from one shared instance, passing user, server and pay code, and
 * optionally server and role names, as Intent extras.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;
import android.content.Intent;

public class ObvaNiaPlatform {

	/**
	 * Created once; each getInstance call hands it the caller's Context, which the pay page
	 * starts from.
	 */
	private static ObvaNiaPlatform mPlatform;
	private Context context;



	private ObvaNiaPlatform(Context context) {

		this.context = context;


	}
	public static ObvaNiaPlatform getInstance(Context context) {
		if ( mPlatform == null ) {
			mPlatform = new ObvaNiaPlatform ( context );
		}
		mPlatform.context = context;
		return mPlatform;
	}
	public void goPayPage(String serverCode,String uid,String googlePayCode) {
		Intent intent =new Intent(context,VelritoGooglePayActivity.class);
		intent.putExtra("uid", uid);
		// serverCode is sent under the key sv and googlePayCode under gameCode, not under their
		// own names.
		intent.putExtra("sv", serverCode);
		intent.putExtra("gameCode", googlePayCode);
		context.startActivity(intent);
	}
	/**
	 * Sends serverName and roleName in addition to the three extras the shorter overload sends.
	 */
	public void goPayPage(String serverCode,String uid,String googlePayCode,String serverName,String roleName) {
		Intent intent =new Intent(context,VelritoGooglePayActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("sv", serverCode);
		intent.putExtra("gameCode", googlePayCode);
		intent.putExtra("serverName", serverName);
		intent.putExtra("roleName", roleName);

		context.startActivity(intent);
	}

}
