// Stand-in for Unity's player bridge (com.unity3d.player.UnityPlayer), supplied by the Unity engine
// in a real game build. UnitySendMessage prints each message and keeps it in MESSAGES
// ({object, method, message}) for the start example and the tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	public static final List<String[]> MESSAGES = new ArrayList<String[]>();

	public static void UnitySendMessage(String obj, String method, String msg) {
		System.out.println("UnitySendMessage " + obj + "." + method + ": " + msg);
		MESSAGES.add(new String[] { obj, method, msg });
	}

	public static void clearMessages() {
		MESSAGES.clear();
	}
}
