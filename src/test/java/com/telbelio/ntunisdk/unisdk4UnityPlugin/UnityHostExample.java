/*
 * Plays the game's side of the start in one runnable test and prints each step. It builds
 * AndroidPlugin, follows the screen it starts and waits for the version check to set channelId. It
 * then names the callback object and calls finishInit and ntLogin as Unity would. Each step waits
 * on the one before, so a stalled check stops the run before login is tried.
 */
package com.telbelio.ntunisdk.unisdk4UnityPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.testutil.TestSupport;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: does Unity's part and no more. It launches AndroidPlugin (Robolectric is
 * the Android host), follows the screens it starts, calls its Unity methods as the game would
 * and the Unity stand-in prints each message it receives. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		System.out.println("Unity activity: " + UnityPlayer.currentActivity.getClass().getName());
		Intent screen = shadowOf(plugin).getNextStartedActivity();
		System.out.println("AndroidPlugin opened " + screen.getComponent().getClassName());
		Robolectric.buildActivity(VelritoAdAndVersionActivity.class, screen).setup();
		TestSupport.waitFor(() -> plugin.getPropStr("channelId") != null);
		System.out.println("version check passed (200): channelId = " + plugin.getPropStr("channelId"));

		// Unity names the object that receives the SDK's callbacks.
		Method setCallbackModule = AndroidPlugin.class.getDeclaredMethod("setCallbackModule", String.class);
		// setCallbackModule is not public, so reflection with setAccessible is the only way the
		// test can reach it.
		setCallbackModule.setAccessible(true);
		setCallbackModule.invoke(plugin, "SdkRoot");
		plugin.finishInit(0);

		plugin.ntLogin();
		// peekNextStartedActivity leaves the intent queued, so the print below can still take it
		// with getNextStartedActivity.
		TestSupport.waitFor(() -> shadowOf(plugin).peekNextStartedActivity() != null);
		System.out.println("ntLogin opened " + shadowOf(plugin).getNextStartedActivity().getComponent().getClassName());
	}

}
