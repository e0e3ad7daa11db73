/*
 * Drives the start flow on Robolectric: each test builds AndroidPlugin, takes the intent it
 * started for VelritoAdAndVersionActivity, builds that screen from the intent and then watches the
 * plugin for the outcome. A passing check shows up as the plugin's channelId property being set
 * while only the screen finishes. A declined update or a cancelled retry shows up as the plugin
 * itself finishing with no channelId. StartEndpoints.realVersion and GameServerStub.failing are
 * static, so tests set them before opening the screen and tearDown resets them.
 */
package com.telbelio.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.stub.server.GameServerStub;
import com.velrito.stub.server.StartEndpoints;
import com.velrito.testutil.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: AndroidPlugin opens the ad and version screen, whose result reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPluginStartTest {

	private AndroidPlugin plugin;

	private VelritoAdAndVersionActivity screen;

	@Before
	public void setUp() {
		TestSupport.setUp();
		plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
	}

	@After
	public void tearDown() {
		// Static values outlive a test; without this reset, a raised version or a failing endpoint
		// from one test would carry into whichever test runs next.
		StartEndpoints.realVersion = 0;
		GameServerStub.failing.clear();
	}

	private void openVersionScreen() {
		// getNextStartedActivity takes the intent off the plugin's queue, so each test opens the
		// screen only once.
		Intent next = shadowOf(plugin).getNextStartedActivity();
		assertEquals(VelritoAdAndVersionActivity.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(VelritoAdAndVersionActivity.class, next).setup().get();
	}

	private AlertDialog dialog() {
		// Polls instead of reading at once, so a dialog the screen raises after setup has returned
		// is still found.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void currentVersionReaches200AndTheChannel() {
		openVersionScreen();
		TestSupport.waitFor(() -> "60009".equals(plugin.getPropStr("channelId")));
		assertTrue(screen.isFinishing());
		assertTrue(!plugin.isFinishing());
	}

	@Test
	public void declinedForcedUpdateGives400AndClosesThePlugin() {
		// Setting realVersion before the screen opens makes the check call for an update, which
		// these tests then decline or accept.
		StartEndpoints.realVersion = 1000;
		openVersionScreen();
		dialog().cancel();
		TestSupport.waitFor(() -> plugin.isFinishing());
		assertNull(plugin.getPropStr("channelId"));
	}

	@Test
	public void updateWithoutTheStoreKeepsTheDownloadHelpUntilItsOk() {
		StartEndpoints.realVersion = 1000;
		openVersionScreen();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog help = dialog();
		assertFalse(screen.isFinishing());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(screen::isFinishing);
	}

	@Test
	public void failedCheckOffersRetryWhoseCancelGives300() {
		GameServerStub.failing.add("getAnAppVersionInfo");
		openVersionScreen();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> plugin.isFinishing());
		assertNull(plugin.getPropStr("channelId"));
	}

}
