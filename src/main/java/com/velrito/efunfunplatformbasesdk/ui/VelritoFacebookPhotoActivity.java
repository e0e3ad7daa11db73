/*
 * Reuses the link share's dialog, callback and listener wiring and replaces only the content. The
 * bytes in the "bitmap" extra are decoded into a Bitmap and shared as a single photo.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Shares the PNG bytes passed by VelritoBasePlatform.velritoFBPhotoShare ("bitmap") as a photo
 * and reports the result to the platform's share listener, as the link share does.
 */
public class VelritoFacebookPhotoActivity extends VelritoFacebookShareActivity {

	@Override
	protected ShareContent getShareContent() {
		byte[] bitmapByte = getIntent().getByteArrayExtra("bitmap");
		// The extra must be present, or reading its length throws. Bytes that BitmapFactory cannot
		// decode give a null bitmap.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
		return new SharePhotoContent.Builder().addPhoto(photo).build();
	}

}
