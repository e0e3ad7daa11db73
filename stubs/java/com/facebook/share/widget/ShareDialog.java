// Stand-in for Facebook's share dialog (com.facebook.share.widget.ShareDialog). show() keeps the
// content in SHARED and answers success at once through the registered callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

	public static final List<ShareContent> SHARED = new ArrayList<ShareContent>();

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	/**
	 * Nothing is drawn; without registerCallback first this throws, while Facebook's dialog works
	 * without a callback.
	 */
	public void show(ShareContent content) {
		SHARED.add(content);
		callback.onSuccess(new Sharer.Result("post-" + SHARED.size()));
	}
}
