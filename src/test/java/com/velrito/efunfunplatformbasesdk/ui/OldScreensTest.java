/*
 * Opens older screens directly by intent and drives them against GameServerStub. setUp installs a
 * login listener that stores the reported user in loggedIn. Tests that log in wait for that field
 * and then compare its login id with the account the stub holds. Views are found by resource name
 * from a root view: the window's decor view, or a ViewPager page when fields of that page are
 * wanted. Other tests check navigation only: which activity an action starts, and whether the
 * screen finishes.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.confirm;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.id;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.LoginTestSupport.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBase64;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The screens of other versions, each started by its own intent (native graphics:
 * the guest login draws its recovery picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private VelritoUser loggedIn;

	@Before
	public void setUp() {
		TestSupport.setUp();
		loggedIn = null;
		// The listener lives on VelritoBasePlatform's shared instance, so each test installs its
		// own, pointing at that test's loggedIn.
		VelritoBasePlatform.getInstance().setLoginListener(new VelritoLoginListener() {
			@Override
			public void onLoginResult(VelritoUser user, VelritoServerInfo server) {
				loggedIn = user;
			}
		});
	}

	private <T extends Activity> T open(Class<T> screen) {
		// Every screen opened this way carries logintype normallogin; where a test needs other
		// extras, it builds the intent by hand.
		return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("logintype", "normallogin"))
				.setup().get();
	}

	private View view(View root, String id) {
		return root.findViewById(id(id));
	}

	private View view(Activity activity, String id) {
		// Searching from the decor view reaches any id in the window, including views outside the
		// content layout.
		return view(activity.getWindow().getDecorView(), id);
	}

	private void type(View root, String id, String text) {
		((TextView) view(root, id)).setText(text);
	}

	@Test
	public void oldLoginLogsInAGuestAndAnAccount() {
		VelritoLoginActivityOld screen = open(VelritoLoginActivityOld.class);
		View root = screen.getWindow().getDecorView();
		view(screen, "velrito_login_guest_button").performClick();
		// Guest login first raises a dialog titled with eff_find_back_dialog_title; confirming it
		// lets the guest login go on.
		assertEquals(string("eff_find_back_dialog_title"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		TestSupport.waitFor(() -> loggedIn != null);
		// State "1" is the state the stub was given for guest accounts in these tests.
		assertEquals("1", loggedIn.getState());

		// Reset, so the next wait ends only on the account login and not on the earlier guest one.
		loggedIn = null;
		GameServerStub.Account account = GameServerStub.addAccount("old" + GameServerStub.nextId(),
				VelritoBase64.encode("secret1".getBytes()), "0", "normal");
		// Submitting before any field is filled must be refused with a toast and must not log in.
		view(screen, "velrito_login_submit").performClick();
		assertEquals(string("velrito_account_limit"), toast());
		type(root, "velrito_login_auto_complete_text", account.name);
		type(root, "velrito_login_input_password", "secret1");
		view(screen, "velrito_login_submit").performClick();
		TestSupport.waitFor(() -> loggedIn != null);
		assertEquals(account.userid, loggedIn.getLoginId());

		// A second screen, built without extras, shows that the successful login was saved into
		// the name history offered by the drop-down.
		ActivityController<VelritoLoginActivityOld> controller = Robolectric.buildActivity(
				VelritoLoginActivityOld.class, new Intent(app, VelritoLoginActivityOld.class)).setup();
		VelritoLoginActivityOld again = controller.get();
		AutoCompleteTextView history = (AutoCompleteTextView) view(again, "velrito_login_auto_complete_text");
		view(again, "velrito_login_down").performClick();
		assertTrue(history.isPopupShowing());
		assertEquals(account.name, history.getAdapter().getItem(0));
		// newIntent delivers findback_name to the running screen, which puts the name into the
		// login field.
		controller.newIntent(new Intent().putExtra("findback_name", "found-name"));
		assertEquals("found-name", history.getText().toString());
		view(again, "velrito_login_forget_password").performClick();
		assertEquals(VelritoFindBackAccountActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		view(again, "velrito_login_regist").performClick();
		assertEquals(VelritoRegActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void regRegistersAPhoneAndLogsIn() {
		VelritoRegActivity screen = open(VelritoRegActivity.class);
		ViewPager pager = (ViewPager) view(screen, "eff_reg_vp");
		// Two pages, phone at index 0 and email at index 1, which the two tab views switch
		// between.
		assertEquals(2, pager.getAdapter().getCount());
		view(screen, "eff_email_reg").performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, view(screen, "eff_email_reg_line").getVisibility());
		view(screen, "eff_phone_reg").performClick();
		assertEquals(0, pager.getCurrentItem());

		View phone = pager.getChildAt(0);
		// nextId keeps the number unique, so the accounts lookup below finds this registration.
		String number = "09" + GameServerStub.nextId();
		type(phone, "eff_reg_input_name", number);
		type(phone, "eff_reg_input_pw", "secret1");
		// A mismatched confirmation comes first, to see the error toast before the accepted
		// submit.
		type(phone, "eff_reg_input_conpw", "secret2");
		view(phone, "eff_submit").performClick();
		assertEquals(string("eff_reg_conpw_error"), toast());
		type(phone, "eff_reg_input_conpw", "secret1");
		view(phone, "eff_submit").performClick();
		TestSupport.waitFor(() -> loggedIn != null);
		assertEquals(GameServerStub.accounts.get(number).userid, loggedIn.getLoginId());
	}

	@Test
	public void regEmailPageNameFieldTakesText() {
		ViewPager pager = (ViewPager) view(open(VelritoRegActivity.class), "eff_reg_vp");
		TextView name = (TextView) view(pager.getChildAt(1), "eff_reg_input_name");
		// The email page's name field must carry exactly the text class combined with the web
		// email address variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, name.getInputType());
	}

	@Test
	public void googleLoginLogsInThroughThePartnerOrGoesBack() {
		VelritoGoogleLoginActivity screen = open(VelritoGoogleLoginActivity.class);
		WebView web = (WebView) view(screen, "velrito_google_login_webview");
		// The WebView's JavaScript calls back through the interface named javatojs, which is the
		// activity itself.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("mobileGoogleAuth.jsp"));
		VelritoGoogleLoginActivity bridge = (VelritoGoogleLoginActivity) shadowOf(web).getJavascriptInterface("javatojs");
		String identity = "g-" + GameServerStub.nextId();
		// Calling getIdentity directly acts as the page would; the stub keeps partner logins under
		// "go:" plus the identity.
		bridge.getIdentity(identity);
		TestSupport.waitFor(() -> loggedIn != null);
		assertEquals(GameServerStub.partners.get("go:" + identity).userid, loggedIn.getLoginId());

		// A blank identity logs nobody in; the screen finishes and starts VelritoLoginActivity
		// instead.
		bridge.getIdentity(" ");
		assertTrue(screen.isFinishing());
		assertEquals(VelritoLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgetSendsTheMailAndHoldsTheButton() {
		String mail = "old" + GameServerStub.nextId() + "@mail.test";
		// The account's name is the mail address, so the forget request finds it.
		GameServerStub.addAccount(mail, "x", "0", "normal");
		VelritoForgetActivity screen = open(VelritoForgetActivity.class);
		Button submit = (Button) view(screen, "eff_forgetpassword_submit");
		submit.performClick();
		assertEquals(string("velrito_email_not_null"), toast());
		type(screen.getWindow().getDecorView(), "eff_forget_findback_mail", mail);
		submit.performClick();
		TestSupport.waitFor(() -> string("velrito_email_suc").equals(toast()));
		// Only the text up to the opening parenthesis is checked, so whatever follows it may
		// change between polls.
		TestSupport.waitFor(() -> submit.getText().toString().startsWith(string("eff_forget_send_again") + "("));
	}

	@Test
	public void csPhoneCallsTheChosenNumberOrCancels() {
		// Granting READ_PHONE_STATE and giving the shadow TelephonyManager a device id means the
		// screen can read one when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		VelritoCsPhoneActivity screen = open(VelritoCsPhoneActivity.class);
		ListView list = (ListView) view(screen, "eff_cs_phone_list");
		TestSupport.waitFor(() -> list.getAdapter() != null);
		// Three rows: the first dials its number, and the third starts nothing.
		assertEquals(3, list.getAdapter().getCount());
		// performItemClick with a null view still calls the list's item listener for the given
		// position.
		list.performItemClick(null, 0, 0);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0800000001", call.getDataString());
		assertTrue(screen.isFinishing());

		VelritoCsPhoneActivity again = open(VelritoCsPhoneActivity.class);
		ListView cancel = (ListView) view(again, "eff_cs_phone_list");
		TestSupport.waitFor(() -> cancel.getAdapter() != null);
		cancel.performItemClick(null, 2, 0);
		// Position 2 starts no activity and only finishes the screen.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

}
