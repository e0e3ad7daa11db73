/*
 * Starts a Facebook login with publish permission when the platform says no Facebook login exists,
 * and otherwise only shows a toast. A callback manager is created and registered through the
 * platform before the login request is sent. onActivityResult forwards the returned result to that
 * manager, which calls the registered callback. Each callback path except the unused helper
 * reports to the platform's Facebook login listener and closes the activity.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class VelritoFacebookLoginActivity extends VelritoBaseView {

	public final static List<String> PERMISSION = Arrays.asList("publish_actions");

	private CallbackManager callbackManager;

	/**
	 * 注册facebook的回调
	 */
	private void FbRegisterCallback() {

		callbackManager = CallbackManager.Factory.create();

		VelritoBasePlatform.getInstance().registerCallbackFB(callbackManager,
				new FacebookCallback<LoginResult>() {

					// Shared by every method of this callback object; it stays false unless
					// onSuccess finds a non-blank user id.
					Boolean success = false;

					@Override
					public void onSuccess(LoginResult loginResult) {

						if (loginResult != null && null != loginResult.getAccessToken()) {
							String uid = loginResult.getAccessToken().getUserId();
							// A null or blank id, for example "  ", counts as a failure and is
							// reported as (false, null).
							if (null == uid || uid.trim().equals("")) {
								finish();
								VelritoBasePlatform.getInstance().getfBLoginListener()
										.onFbLoginResult(success, null);
								return;
							}
							success = true;
							finish();
							VelritoBasePlatform.getInstance().getfBLoginListener()
									.onFbLoginResult(success, uid);
						} else {
							finish();
							VelritoBasePlatform.getInstance().getfBLoginListener()
									.onFbLoginResult(success, null);
						}

					}

					@Override
					public void onCancel() {
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(success, null);
						finish();

					}

					@Override
					public void onError(FacebookException e) {

						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(success, null);
						finish();

					}

					private void showAlert() {
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(success, null);
						finish();
					}

				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback must be registered before the login call, because the result comes back
		// through onActivityResult to this manager.
		if (!VelritoBasePlatform.getInstance().isFbLogined()) {
			FbRegisterCallback();
			LoginManager.getInstance().logInWithPublishPermissions(
					this, PERMISSION);

		}else{
			showToast(" Facebook has logged in ");
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result on lets the Facebook SDK call the callback registered in
		// FbRegisterCallback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestFail(Form form) {

	}

	@Override
	public void requestSuccess(Form form) {

	}

}
