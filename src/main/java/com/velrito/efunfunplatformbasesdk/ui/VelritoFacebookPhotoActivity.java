package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares the PNG bytes passed by VelritoBasePlatform.velritoFBPhotoShare ("bitmap") as a photo
 * and reports the result to the platform's share listener.
 */
public class VelritoFacebookPhotoActivity extends VelritoBaseView {

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		byte[] bitmapByte = getIntent().getByteArrayExtra("bitmap");
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		shareDialog.show(content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestFail(Form form) {

	}

	@Override
	public void requestSuccess(Form form) {

	}

}
