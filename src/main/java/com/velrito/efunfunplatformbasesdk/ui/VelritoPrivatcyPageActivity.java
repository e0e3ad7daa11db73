/*
 * Shows the privacy layout named in @ContentViewInject. The onClick attribute on the back button's
 * @ViewInject names the onClick method below, which finishes the activity.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.widget.Button;

import com.velrito.core.Form;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * The privacy policy page opened from the login chooser. Its text is in the layout; the back
 * button, like the back key, closes it.
 */
@ContentViewInject(defType = "layout", name = "velrito_privacy_layout")
public class VelritoPrivatcyPageActivity extends VelritoBaseView {

	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button backButton;

	/**
	 * Compares by identity, so any other view wired to this method does nothing.
	 */
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {

	}

	@Override
	public void requestFail(Form form) {

	}

}
