// Stand-in for Facebook's app-invite dialog (com.facebook.share.widget.AppInviteDialog). show()
// keeps the content in INVITES and answers success at once through the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {

	public static final List<AppInviteContent> INVITES = new ArrayList<AppInviteContent>();

	private FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	/**
	 * Nothing is drawn, and without registerCallback first this throws; Facebook's dialog shows
	 * without one.
	 */
	public void show(AppInviteContent content) {
		INVITES.add(content);
		callback.onSuccess(new Result(new Bundle()));
	}

	public static final class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}
}
