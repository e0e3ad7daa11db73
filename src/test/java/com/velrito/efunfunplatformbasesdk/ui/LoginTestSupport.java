/*
 * Gathers the login tests' shared steps. startPlugin resets shared state, logs out of Facebook,
 * builds AndroidPlugin and sets its callback module to SdkObject. It also drops every activity
 * start queued so far and clears Unity's recorded messages, so later checks see only what the test
 * caused. next() builds whatever screen was started next from the application's queue. guestLogin
 * chains ntLogin, the chooser's guest button and the dialog's confirm until OnLoginDone reaches
 * Unity. sentTypes and sent read the callbackType out of each recorded message's JSON text.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.velrito.testutil.TestSupport;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the login tests share: Unity's part (start AndroidPlugin, name the callback object), the
 * screens the SDK starts, and what they show. The recovery pictures are drawn on the placeholder
 * art scaled to the screen density, so the tests run at xxxhdpi with native graphics.
 */
public final class LoginTestSupport {

	public static AndroidPlugin startPlugin() throws Exception {
		TestSupport.setUp();
		// Clears a Facebook user id left in the system properties, so no Facebook login carries
		// over into the new plugin.
		System.clearProperty("facebook.userId");
		LoginManager.getInstance().logOut();
		AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
		Method module = AndroidPlugin.class.getDeclaredMethod("setCallbackModule", String.class);
		module.setAccessible(true);
		module.invoke(plugin, "SdkObject");
		// Drains the application's queue rather than the plugin's, so starts made by any activity
		// are dropped.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the start screen (ads and version) is AndroidPluginStartTest's
		}
		UnityPlayer.clearMessages();
		return plugin;
	}

	/** Builds the screen the SDK started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// The class is loaded from the intent's component name, so next() builds any screen; the
		// cast is unchecked, and a wrong T fails only where the caller uses the result.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Guest login from a fresh chooser, as Unity's ntLogin starts it; returns once Unity has OnLoginDone. */
	public static VelritoLoginActivity guestLogin(AndroidPlugin plugin) throws Exception {
		plugin.ntLogin();
		VelritoLoginActivity chooser = next();
		click(chooser, "eff_guest_login_layout");
		confirm();
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		return chooser;
	}

	public static void click(Activity screen, String id) {
		screen.findViewById(id(id)).performClick();
	}

	public static void type(Activity screen, String id, String text) {
		((TextView) screen.findViewById(id(id))).setText(text);
	}

	/** Presses the positive button of the dialog shown last. */
	public static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper, so work posted by the button's handler runs before confirm
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(
				RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "com.velrito.app"));
	}

	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.velrito.app");
	}

	/** The callback types Unity got, in order, joined by spaces. */
	public static String sentTypes() {
		StringBuilder sb = new StringBuilder();
		for (String[] m : UnityPlayer.MESSAGES) {
			// m[2] is the message text; the greedy pattern keeps the last callbackType value, e.g.
			// {"callbackType":"OnLoginDone",...} gives OnLoginDone, and a message without one is
			// appended whole.
			sb.append(m[2].replaceAll(".*\"callbackType\":\"([^\"]*)\".*", "$1")).append(' ');
		}
		return sb.toString().trim();
	}

	public static boolean sent(String callbackType) {
		// Padding both sides with spaces matches whole types only, so asking for OnLogin does not
		// match OnLoginDone.
		return (" " + sentTypes() + " ").contains(" " + callbackType + " ");
	}

	/** A login name no other test has used. */
	public static String newName(String prefix) {
		// Appends nanoTime modulo 100000000, so at most eight digits follow the prefix.
		return prefix + System.nanoTime() % 100000000L;
	}

	private LoginTestSupport() {
	}

}
