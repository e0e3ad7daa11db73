/*
 * Tests VelritoFindBackAccountActivity, reached from ntLogin's chooser through account login and
 * "forget password". The official page mails a registered address and then counts down before it
 * allows another send. The try-play page lets a guest, tied to this device by its machine code,
 * bind into a new account. The second test fills uid, recovery code, account and password,
 * confirms two dialogs, and checks the bind both in GameServerStub and on the device.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.click;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.confirm;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.next;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.newName;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.startPlugin;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.toast;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.telbelio.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.stub.server.GameServerStub;
import com.velrito.stub.server.GameServerStub.Account;
import com.velrito.testutil.TestSupport;
import com.velrito.view.ResLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recovery from account login, the password mail and the guest's recovery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelritoFindBackAccountActivityTest {

	private AndroidPlugin plugin;
	private VelritoFindBackAccountActivity findBack;

	@Before
	public void setUp() throws Exception {
		plugin = startPlugin();
		plugin.ntLogin();
		click(next(), "eff_account_login");
		click(next(), "eff_forget_password");
		findBack = next();
	}

	@Test
	public void officialPageSendsTheMailThenHoldsTheButton() {
		String mail = newName("m") + "@mail.example.com";
		GameServerStub.addAccount(mail, "x", "0", "normal");
		// An empty mail field is refused with a toast before any request is sent.
		click(findBack, "eff_bt_commit");
		assertEquals(string("velrito_email_not_null"), toast());
		type(findBack, "eff_find_back_mail", mail);
		click(findBack, "eff_bt_commit");
		TestSupport.waitFor(() -> string("velrito_email_suc").equals(toast()));
		Button send = findBack.findViewById(id("eff_bt_commit"));
		// After a successful send the button shows the send-again label followed by the seconds
		// left in parentheses.
		TestSupport.waitFor(() -> send.getText().toString().equals(string("eff_forget_send_again") + "(59)"));
	}

	@Test
	public void tryPlayPageRecoversTheGuestIntoAnAccount() throws Exception {
		Account guest = GameServerStub.addAccount(null, null, "1", "guest");
		guest.recovery = "R" + guest.userid;
		// Mapping this device's machine code to the guest ties the guest account to the device
		// under test.
		GameServerStub.guests.put(VelritoSDKUtil.getMachineCode(findBack), guest.userid);
		String account = newName("g") + "@mail.example.com";
		click(findBack, "eff_tv_try_play_find_back");
		// The try-play tab moves the pager to page 1 and turns that tab's text white.
		assertEquals(1, ((ViewPager) findBack.findViewById(id("eff_vp_vPager"))).getCurrentItem());
		assertEquals(ResLoader.getColor(findBack, "eff_white"),
				((TextView) findBack.findViewById(id("eff_tv_try_play_find_back"))).getCurrentTextColor());
		type(findBack, "eff_et_uid", guest.userid);
		click(findBack, "eff_bt_commit_try_play");
		// With only the uid filled in, the page refuses with a toast before sending anything.
		assertEquals(string("eff_find_back_params_not_null_2"), toast());
		type(findBack, "eff_et_recovery", guest.recovery);
		type(findBack, "eff_et_account", account);
		type(findBack, "eff_et_password", "secret1");
		type(findBack, "eff_et_surepass", "secret1");
		click(findBack, "eff_bt_commit_try_play");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Two alert dialogs follow one another, and both must be confirmed before the bind
		// finishes.
		confirm();
		confirm();
		assertEquals(account, GameServerStub.binds.get(guest.userid));
		assertTrue(VelritoBasePlatform.getInstance().isBind(findBack));
		assertEquals(account, VelritoBasePlatform.getInstance().getBindAccount(findBack));
		// The bound account's image is saved as velrito_ plus the account plus .png under
		// findBack.filePath.
		assertTrue(FileUtil.isFileExist(findBack.filePath, "velrito_" + account + ".png"));
		// When the flow ends it starts VelritoLoginActivity and closes the recovery screen.
		assertTrue(next() instanceof VelritoLoginActivity);
		assertTrue(findBack.isFinishing());
	}

}
