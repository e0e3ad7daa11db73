/*
 * A Dialog whose only content is a ProgressBar built in code, so no layout resource is needed. Its
 * look comes from the theme resource given to the constructor.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The loading indicator the screens show while a request is out: a spinning progress bar in a
 * dialog of the given theme.
 */
public class VelritoLoadingDialog extends Dialog {

	public VelritoLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(getContext()));
	}

}
