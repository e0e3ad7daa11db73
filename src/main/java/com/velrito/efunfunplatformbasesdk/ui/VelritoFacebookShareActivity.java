/*
 * Shows Facebook's ShareDialog with whatever getShareContent builds; subclasses override it, as
 * the photo share does. The platform's share listener gets true on success, or false on cancel or
 * error, before the activity finishes. Results reach the registered callback only because
 * onActivityResult forwards them to the CallbackManager created in onCreate.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares the link passed by VelritoBasePlatform.velritoFbLinkShare ("title", "description",
 * "link", "picture") and reports the result to the platform's share listener.
 */
public class VelritoFacebookShareActivity extends VelritoBaseView {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before registerCallback and before any result arrives in onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

			@Override
			public void onSuccess(Sharer.Result result) {
				finish();
				VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(true);
			}

			@Override
			public void onCancel() {
				VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
				finish();
			}

			@Override
			public void onError(FacebookException e) {
				VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
				finish();
			}
		});

		// getShareContent runs here during onCreate, so overrides can read their extras from the
		// launching intent.
		shareDialog.show(getShareContent());
	}

	/**
	 * Default content for the base class: a link share built from the "title", "description" and
	 * "link" extras.
	 */
	protected ShareContent getShareContent() {
		Intent intent = getIntent();
		// picture is optional. A null extra leaves the image unset instead of parsing a URI.
		String picture = intent.getStringExtra("picture");
		return new ShareLinkContent.Builder()
				.setContentTitle(intent.getStringExtra("title"))
				.setContentDescription(intent.getStringExtra("description"))
				.setContentUrl(Uri.parse(intent.getStringExtra("link")))
				.setImageUrl(picture == null ? null : Uri.parse(picture))
				.build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding is what fires the FacebookCallback above. Without it the listener would
		// never be told.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestFail(Form form) {

	}

	@Override
	public void requestSuccess(Form form) {

	}

}
