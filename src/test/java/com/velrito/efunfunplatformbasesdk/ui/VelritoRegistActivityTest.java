package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.click;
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

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Register from account login, its field checks and a taken name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelritoRegistActivityTest {

	private AndroidPlugin plugin;
	private VelritoRegistActivity regist;

	@Before
	public void setUp() throws Exception {
		// The three next() calls take the screens in the order they open: the one ntLogin shows,
		// the account login screen, then registration, so these steps must keep this order.
		plugin = startPlugin();
		plugin.ntLogin();
		click(next(), "eff_account_login");
		click(next(), "eff_regist");
		regist = next();
	}

	private void register(String name, String password, String confirm) {
		type(regist, "eff_reg_username_input", name);
		type(regist, "eff_reg_password_input", password);
		type(regist, "eff_reg_confirm_password_input", confirm);
		// The submit control on this screen has the resource name eff_login_button.
		click(regist, "eff_login_button");
	}

	@Test
	public void registerLogsIn() {
		String name = newName("reg");
		register(name, "secret1", "secret1");
		// The reply is not there at once, so the test idles the main looper, for up to 10 s, until
		// OnLoginDone has been sent.
		TestSupport.waitFor(() -> sent("OnLoginDone"));
		// Exactly these two message types, in this order, and nothing else.
		assertEquals("OnRequestServerInfo OnLoginDone", sentTypes());
		assertEquals(GameServerStub.accounts.get(name).userid, plugin.getPropStr("userId"));
		assertTrue(regist.isFinishing());
	}

	@Test
	public void fieldChecksComeInOrder() {
		// Each call types all three fields again and changes only the one the previous toast
		// named, so the toasts prove the checks run name, password, confirmation, then match.
		register("", "", "");
		assertEquals(string("eff_reg_name_not_null"), toast());
		register("someone", "", "");
		assertEquals(string("eff_reg_pw_not_null"), toast());
		register("someone", "secret1", "");
		assertEquals(string("eff_reg_conpw_not_null"), toast());
		register("someone", "secret1", "secret2");
		assertEquals(string("eff_reg_conpw_error"), toast());
		assertFalse(GameServerStub.accounts.containsKey("someone"));
	}

	@Test
	public void takenNameGivesTheServersMessage() {
		String name = newName("reg");
		// Seeding the name first makes the server refuse it, not a field check.
		GameServerStub.addAccount(name, "x", "0", "normal");
		register(name, "secret1", "secret1");
		TestSupport.waitFor(() -> string("velrito_code_1004").equals(toast()));
		// An empty sentTypes means nothing went to the game.
		assertEquals("", sentTypes());
		assertFalse(regist.isFinishing());
	}

	@Test
	public void boundNameCodeHasItsMessage() throws Exception {
		// Feeds the action a reply by hand; data is read after the call, so this relies on
		// getEmptyMap giving the map the handler fills.
		VelritoRegAction action = new VelritoRegAction(regist);
		Map<String, Object> data = action.getEmptyMap();
		action.jsonRequestHandle(new JSONObject("{\"code\":1003}"), 2);
		assertEquals(string("velrito_code_1003"), data.get("message"));
	}

}
