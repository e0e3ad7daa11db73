/*
 * Builds a Facebook app invite from the "appLinkUrl" and "previewImageUrl" extras and shows the
 * SDK's AppInviteDialog as soon as the activity is created. The platform's invite listener gets
 * true on success, or false on cancel or error, and the activity then closes. The dialog's answer
 * reaches the callback registered in onCreate only because onActivityResult forwards every result
 * to the same CallbackManager.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

/**
 * Sends the app invite passed by VelritoBasePlatform.velritoAppInviteFriends ("appLinkUrl",
 * "previewImageUrl") and reports the result to the platform's invite listener.
 */
public class VelritoFacebookAppInviteActivity extends VelritoBaseView {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before registerCallback below and before any result arrives in
		// onActivityResult, which hands results to it.
		callbackManager = CallbackManager.Factory.create();
		AppInviteDialog inviteDialog = new AppInviteDialog(this);
		inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

			@Override
			public void onSuccess(AppInviteDialog.Result result) {
				// Success finishes before reporting, while cancel and error report first. On each
				// path the listener gets exactly one call per dialog result.
				finish();
				VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(true);
			}

			@Override
			public void onCancel() {
				VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(false);
				finish();
			}

			@Override
			public void onError(FacebookException e) {
				VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(false);
				finish();
			}
		});

		Intent intent = getIntent();
		AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(intent.getStringExtra("appLinkUrl"))
				.setPreviewImageUrl(intent.getStringExtra("previewImageUrl"))
				.build();
		// Shown straight from onCreate, so an activity that is created again shows the dialog
		// again.
		inviteDialog.show(content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request callbacks inherited from VelritoBaseView. This screen sends no requests, so they do
	 * nothing.
	 */
	@Override
	public void requestFail(Form form) {

	}

	@Override
	public void requestSuccess(Form form) {

	}

}
