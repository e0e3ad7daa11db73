/*
 * Tests the account login screen, reached from the chooser that ntLogin opens: a successful login
 * reaching Unity and saving the name, field sizes at xxxhdpi, the input checks, and a wrong
 * password. setUp registers a new account whose password is stored Base64 encoded and leaves login
 * on the screen; logIn types both fields and presses the button. The xxxhdpi qualifier and NATIVE
 * graphics give real layout sizes, which the sizing test measures.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.click;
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
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Account login from the chooser, its history drop-down and its error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelritoAccountLoginActivityTest {

	private AndroidPlugin plugin;
	private VelritoAccountLoginActivity login;
	/**
	 * newName makes the name unique per test, so accounts added to GameServerStub never clash.
	 */
	private final String name = newName("acct");

	@Before
	public void setUp() throws Exception {
		plugin = startPlugin();
		// NO_WRAP keeps the encoded password free of line breaks.
		GameServerStub.addAccount(name, Base64.encodeToString("secret1".getBytes(), Base64.NO_WRAP), "0", "normal");
		plugin.ntLogin();
		// next() returns the activity the previous screen started, here the login chooser.
		click(next(), "eff_account_login");
		login = next();
	}

	private void logIn(String user, String password) {
		type(login, "eff_login_username_input", user);
		type(login, "eff_login_password_input", password);
		click(login, "eff_login_button");
	}

	@Test
	public void accountLoginReachesUnityAndRemembersTheName() throws Exception {
		logIn(name, "secret1");
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		// Unity gets the server info first and the login result after it, with nothing else in
		// between.
		assertEquals("OnRequestServerInfo OnLoginDone", sentTypes());
		assertEquals(GameServerStub.accounts.get(name).userid, plugin.getPropStr("userId"));
		assertEquals("0", plugin.getPropStr("userState"));
		assertTrue(login.isFinishing());
		// Switching account opens the chooser again; the drop-down button then offers the saved
		// name as its first entry, with the popup open.
		plugin.ntSwitchAccount();
		click(next(), "eff_account_login");
		VelritoAccountLoginActivity again = next();
		click(again, "velrito_login_down");
		AutoCompleteTextView input = again.findViewById(id("eff_login_username_input"));
		assertEquals(name, input.getAdapter().getItem(0));
		assertTrue(input.isPopupShowing());
	}

	@Test
	public void fieldsAndButtonSizedByTheScreenShowALineOfText() {
		for (String field : new String[] { "eff_login_username_input", "eff_login_password_input", "eff_login_button" }) {
			TextView view = login.findViewById(id(field));
			// The text area is the height minus the top and bottom compound padding; anything
			// shorter than one line height would cut off the text.
			int inside = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
			assertTrue(field + ": " + inside, inside >= view.getLineHeight());
		}
	}

	@Test
	public void emptyNameAndEmptyPasswordSendNothing() {
		// An empty name is refused before any request, and a password of one space counts as empty
		// too; the screen stays open.
		logIn("", "secret1");
		assertEquals(string("velrito_account_limit"), toast());
		logIn(name, " ");
		assertEquals(string("velrito_password_limit"), toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordGivesItsMessage() {
		logIn(name, "wrong99");
		// The wrong-password toast only appears once the server has replied, and no message
		// reaches Unity.
		TestSupport.waitFor(() -> string("velrito_login_1005").equals(toast()));
		assertEquals("", sentTypes());
		assertFalse(login.isFinishing());
	}

}
