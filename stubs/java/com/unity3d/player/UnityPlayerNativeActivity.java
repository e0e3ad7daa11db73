// Stand-in for Unity's host activity (com.unity3d.player.UnityPlayerNativeActivity), which the
// Unity engine supplies in a real game build. It only records itself as UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
