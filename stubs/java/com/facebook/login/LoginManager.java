// Stand-in for Facebook's sign-in manager (com.facebook.login.LoginManager). A sign-in is answered
// at once through the callback registered for it: success with a token for the user id in the
// system property facebook.userId when it is set (that token becomes the current one), else cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * Activity and permissions are ignored and the answer is immediate, where Facebook's opens a
	 * sign-in screen and answers via onActivityResult.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		String userId = System.getProperty("facebook.userId");
		if (userId == null) {
			callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken("token-" + userId, userId);
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
