/*
 * Plain Dialog subclass that adds nothing: its constructor and onCreate only pass through to the
 * platform Dialog.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class VelritoCsPhoneDialog extends Dialog {

    public VelritoCsPhoneDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
}
