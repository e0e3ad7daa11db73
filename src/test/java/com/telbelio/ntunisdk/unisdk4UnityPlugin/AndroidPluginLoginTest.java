/*
 * Drives AndroidPlugin's Unity-facing calls through the login screens: ntLogin, ntGuestBind,
 * ntSwitchAccount, ntLogout and a few small helpers. LoginTestSupport clicks, types, confirms
 * dialogs and pops the next started activity, while GameServerStub holds accounts, sessions and
 * binds. Results are read from the messages sent to Unity, the plugin's string properties and
 * VelritoBasePlatform's saved bind state. Facebook tests first set the facebook.userId system
 * property to a new name. Tests that compare messages clear UnityPlayer's messages first.
 */
package com.telbelio.ntunisdk.unisdk4UnityPlugin;

import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.click;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.confirm;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.guestLogin;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.next;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.newName;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.sent;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.sentTypes;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.startPlugin;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.toast;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAccountLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPrivatcyPageActivity;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.stub.server.GameServerStub;
import com.velrito.stub.server.GameServerStub.Account;
import com.velrito.testutil.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Login, guest bind, switch account and logout as Unity calls them on AndroidPlugin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidPluginLoginTest {

	private AndroidPlugin plugin;

	@Before
	public void setUp() throws Exception {
		plugin = startPlugin();
	}

	private Account guest() {
		// Goes from this device's machine code to its guest id in GameServerStub.guests, then to
		// the account in byId.
		return GameServerStub.byId.get(GameServerStub.guests.get(VelritoSDKUtil.getMachineCode(plugin)));
	}

	@Test
	public void guestLoginKeepsTheRecoveryPictureAndReachesUnity() throws Exception {
		VelritoLoginActivity chooser = guestLogin(plugin);
		Account guest = guest();
		// sentTypes lists the Unity message types in order, so the server-info request must come
		// before OnLoginDone.
		assertEquals("OnRequestServerInfo OnLoginDone", sentTypes());
		assertEquals(guest.userid, plugin.getPropStr("userId"));
		// The token the plugin holds must be a live server session for this same user.
		assertEquals(guest.userid, GameServerStub.sessions.get(plugin.getPropStr("token")));
		// userState is "1" for a guest; the Facebook and bind cases below expect "0".
		assertEquals("1", plugin.getPropStr("userState"));
		assertEquals("guest", plugin.getPropStr("userType"));
		assertEquals(guest.ck, plugin.getPropStr("userValue"));
		assertEquals("1", plugin.getPropStr("ZoneId"));
		assertEquals("Server One", plugin.getPropStr("ZoneName"));
		// The recovery picture must have been written under the chooser's filePath.
		assertTrue(FileUtil.isFileExist(chooser.filePath, "velrito_uid_recovery.png"));
		assertTrue(chooser.isFinishing());
		assertEquals("true", plugin.hasLogin());
	}

	@Test
	public void boundDeviceIsSentToAccountLoginWithTheName() throws Exception {
		// Marks the device as bound to bound01, so the guest option leads to account login with
		// that name filled in.
		VelritoBasePlatform.getInstance().setIsBindState(plugin, true);
		VelritoBasePlatform.getInstance().setBindAccount(plugin, "bound01");
		plugin.ntLogin();
		VelritoLoginActivity chooser = next();
		click(chooser, "eff_guest_login_layout");
		// Accepts the dialog shown after the guest click before the next screen is taken.
		confirm();
		VelritoAccountLoginActivity login = next();
		assertEquals("bound01", ((TextView) login.findViewById(
				id("eff_login_username_input"))).getText().toString());
	}

	@Test
	public void facebookSignInLogsInAsPartner() throws Exception {
		System.setProperty("facebook.userId", newName("fb"));
		plugin.ntLogin();
		VelritoLoginActivity chooser = next();
		click(chooser, "eff_fb_login_layout");
		// The Facebook screen closes on its own and the login then finishes in the background,
		// hence waitFor.
		Activity facebook = next();
		assertTrue(facebook.isFinishing());
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		assertEquals("fb", plugin.getPropStr("userType"));
		assertEquals("0", plugin.getPropStr("userState"));
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void cancelledFacebookSignInLeavesTheChooser() throws Exception {
		plugin.ntLogin();
		VelritoLoginActivity chooser = next();
		click(chooser, "eff_fb_login_layout");
		// The Facebook screen closing with no access token counts as a cancel: the chooser stays
		// open and nothing else starts.
		assertTrue(next().isFinishing());
		assertNull(AccessToken.getCurrentAccessToken());
		assertFalse(chooser.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void privacyPageOpensAndClosesWithBack() throws Exception {
		plugin.ntLogin();
		VelritoLoginActivity chooser = next();
		click(chooser, "eff_privacy_page");
		VelritoPrivatcyPageActivity privacy = next();
		click(privacy, "velrito_header_back");
		assertTrue(privacy.isFinishing());
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void savedLoginWithValidSessionGoesStraightToTheServer() throws Exception {
		guestLogin(plugin);
		// Clears earlier messages, so sentTypes shows only the second login's messages.
		UnityPlayer.clearMessages();
		plugin.ntLogin();
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		assertEquals("OnRequestServerInfo OnLoginDone", sentTypes());
		assertEquals(guest().userid, plugin.getPropStr("userId"));
		// No chooser or other screen may be started when the saved session is still valid.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void expiredSessionOpensTheChooser() throws Exception {
		guestLogin(plugin);
		String userid = guest().userid;
		// Deletes every session of this user on the server, so the saved token no longer checks
		// out.
		GameServerStub.sessions.values().removeIf(userid::equals);
		UnityPlayer.clearMessages();
		plugin.ntLogin();
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		VelritoLoginActivity chooser = next();
		assertEquals("normallogin", chooser.getIntent().getStringExtra("logintype"));
		// Nothing reaches Unity when the chooser is shown instead of logging in.
		assertEquals("", sentTypes());
	}

	@Test
	public void guestBindReachesUnityAndANonGuestGetsTheToast() throws Exception {
		guestLogin(plugin);
		String name = newName("bind");
		plugin.ntGuestBind();
		VelritoBindActivity bind = next();
		// "abc" fails the name format check, giving the format toast before any bind is sent.
		type(bind, "eff_bind_input_name", "abc");
		click(bind, "eff_bind_submit");
		assertEquals(string("eff_reg_account_format_hint"), toast());
		type(bind, "eff_bind_input_name", name);
		type(bind, "eff_bind_input_pw", "secret1");
		type(bind, "eff_bind_input_conpw", "secret1");
		click(bind, "eff_bind_submit");
		TestSupport.waitFor(() -> sent("OnVisitorBind"));
		assertEquals("0", plugin.getPropStr("userState"));
		// The server records the bind under the current userId.
		assertEquals(name, GameServerStub.binds.get(plugin.getPropStr("userId")));
		assertTrue(VelritoBasePlatform.getInstance().isBind(plugin));
		assertEquals(name, VelritoBasePlatform.getInstance().getBindAccount(plugin));
		assertTrue(bind.isFinishing());
		// now no guest: a second bind gets the toast and no screen
		plugin.ntGuestBind();
		assertEquals(string("eff_bind_player_no_guest"), toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void guestBindWithoutAListenerStillSavesTheBind() throws Exception {
		guestLogin(plugin);
		String name = newName("bind");
		// A null listener: the bind must still be saved locally with nobody to report to.
		VelritoBasePlatform.getInstance().velritoBindGuestUser(plugin, null, VelritoBasePlatform.getInstance().getUser());
		VelritoBindActivity bind = next();
		type(bind, "eff_bind_input_name", name);
		type(bind, "eff_bind_input_pw", "secret1");
		type(bind, "eff_bind_input_conpw", "secret1");
		click(bind, "eff_bind_submit");
		// Waits for the screen to close instead of a Unity message, since there is no listener to
		// send one.
		TestSupport.waitFor(bind::isFinishing);
		assertTrue(VelritoBasePlatform.getInstance().isBind(plugin));
		assertEquals(name, VelritoBasePlatform.getInstance().getBindAccount(plugin));
	}

	@Test
	public void switchAccountAndLogoutClearTheLogin() throws Exception {
		System.setProperty("facebook.userId", newName("fb"));
		plugin.ntLogin();
		click(next(), "eff_fb_login_layout");
		next();
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		UnityPlayer.clearMessages();
		// Switching must report onLogoutDone, with a lower-case o, unlike the On-prefixed login
		// messages.
		plugin.ntSwitchAccount();
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("switchaccount", next().getIntent().getStringExtra("logintype"));
		assertEquals("onLogoutDone", sentTypes());
		assertEquals("false", plugin.hasLogin());
		// After logout, a new login opens the chooser in normal mode and still reports no login.
		plugin.ntLogout();
		plugin.ntLogin();
		assertEquals("normallogin", next().getIntent().getStringExtra("logintype"));
		assertEquals("false", plugin.hasLogin());
	}

	@Test
	public void smallUnityCallsDoAsTheirCodeSays() {
		plugin.setPropStr("RoleName", "Hero");
		assertEquals("Hero", plugin.getPropStr("RoleName"));
		// Setting null stores null rather than being ignored.
		plugin.setPropStr("RoleName", null);
		assertNull(plugin.getPropStr("RoleName"));
		// Only checked not to throw; nothing about it is asserted.
		plugin.regProduct("gem1", "Gems", "10 gems", 0.99, "USD");
		// the device's part: an installed package has its signing certificate
		shadowOf(plugin.getPackageManager()).getInternalMutablePackageInfo(plugin.getPackageName()).signatures =
				new Signature[] { new Signature("0102030405") };
		// One log line under the tag "KeyHash:" is expected for the single signature installed
		// above.
		plugin.getHashKey(plugin.getPackageName());
		assertEquals(1, ShadowLog.getLogsForTag("KeyHash:").size());
		plugin.finishInit(0);
		assertEquals("OnFinishInit", sentTypes());
		plugin.setPropStr("userId", "1");
		// exit must drop the userId property and leave the plugin activity finishing.
		plugin.exit();
		assertNull(plugin.getPropStr("userId"));
		assertTrue(plugin.isFinishing());
	}

}
