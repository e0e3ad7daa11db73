/*
 * Drives the pay flow from a plain host Activity. pay() calls VelritoBasePlatform.obvaNia for a
 * user on server 1 and builds the ObvaNiaIndexActivty it starts; payWithList also waits until the
 * list holds three entries. The close callback passed to obvaNia appends each reported value to
 * closed. Other tests follow where the screen leads: to the login chooser when the session was not
 * issued by the stub, to the bind screen for a guest, or to VelritoWebPayActivity. There,
 * paySuccess is checked through the recorded AppsFlyer events.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.testutil.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.stub.server.GameServerStub;
import com.velrito.stub.server.GameServerStub.Account;
import com.velrito.testutil.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** ntPay's pay list screen and the web pay screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayIndexTest {

	/**
	 * Values the pay screen reports through obvaNia's last callback, in call order.
	 */
	private final List<Integer> closed = new ArrayList<Integer>();
	private Activity game;

	@Before
	public void start() {
		TestSupport.setUp();
		// A bare Activity acts as the game's screen, so every start made by obvaNia is found on
		// its shadow.
		game = Robolectric.setupActivity(Activity.class);
	}

	private static VelritoUser user(Account account, String session) {
		VelritoUser user = new VelritoUser();
		user.setLoginId(account.userid);
		user.setSessionid(session);
		// State is copied from the account, so a guest account yields a guest user.
		user.setState(account.state);
		return user;
	}

	/** ntPay for the user on server 1; the pay screen it starts. */
	private ObvaNiaIndexActivty pay(VelritoUser user) {
		VelritoServerInfo server = new VelritoServerInfo();
		server.setServerid("1");
		server.setName("Server One");
		// The bind callback does nothing here; closed::add records each close value.
		VelritoBasePlatform.getInstance().obvaNia(game, user, server, "Hero", "r1", bound -> { }, closed::add);
		return Robolectric.buildActivity(ObvaNiaIndexActivty.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private ObvaNiaIndexActivty payWithList(Account account) {
		ObvaNiaIndexActivty pay = pay(user(account, GameServerStub.newSession(account)));
		// Waits for both an adapter and exactly three entries, since the list is filled only after
		// the screen is built.
		waitFor(() -> list(pay).getAdapter() != null && list(pay).getAdapter().getCount() == 3);
		return pay;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(id(a, "eff_pay_list"));
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private static Account account() {
		// nextId keeps each payer's name distinct across tests.
		return GameServerStub.addAccount("payer" + GameServerStub.nextId(), "cGFzc3dvcmQ=", "0", "normal");
	}

	@Test
	public void payListShowsEachEntryAndTheBackWaysReportClosing() {
		ObvaNiaIndexActivty pay = payWithList(account());
		View row = list(pay).getAdapter().getView(0, null, list(pay));
		assertEquals("Game card", ((TextView) row.findViewById(id(pay, "eff_newpay_name"))).getText().toString());
		assertEquals(pay.getResString("eff_back"), ((TextView) pay.findViewById(id(pay, "eff_back"))).getText().toString());
		ImageView logo = (ImageView) row.findViewById(id(pay, "eff_logo_newpay"));
		// The logo arrives after the row is built, so the test waits for the drawable.
		waitFor(() -> logo.getDrawable() != null);

		// Back key first, then the back button; each reports once, giving 0 and then 1 in closed.
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pay.findViewById(id(pay, "eff_back")).performClick();
		assertEquals(List.of(0, 1), closed);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void logoThatCannotBeSavedBringsNoRefreshThatFetchesItAgain() throws Exception {
		// a file takes the logos' folder name, so no logo can be written
		File folder = new File(Environment.getExternalStorageDirectory(), "velrito/NAYSQ");
		// Emptying a directory first lets delete remove the folder; when there is no directory,
		// the empty array skips the loop.
		for (File f : folder.isDirectory() ? folder.listFiles() : new File[0]) {
			f.delete();
		}
		folder.delete();
		folder.getParentFile().mkdirs();
		// createNewFile returns true only if the path was free, so this proves a plain file now
		// stands where the folder was.
		assertTrue(folder.createNewFile());
		ObvaNiaIndexActivty pay = payWithList(account());
		int[] refreshes = { 0 };
		// Counts the adapter's change notifications from here on, after the list is already
		// filled.
		list(pay).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		ImageView logo = (ImageView) list(pay).getAdapter().getView(0, null, list(pay)).findViewById(id(pay, "eff_logo_newpay"));
		waitFor(() -> logo.getDrawable() != null);
		// With the logo left unsaved, showing it must bring no list refresh, which would fetch the
		// logo again.
		assertEquals(0, refreshes[0]);
	}

	@Test
	public void expiredSessionOpensTheLoginChooser() {
		// A session that newSession never issued, so the pay screen does not accept the user's
		// login.
		ObvaNiaIndexActivty pay = pay(user(account(), "c3RhbGU="));
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent login = shadowOf(pay).getNextStartedActivity();
		assertEquals(VelritoLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("switchaccount", login.getStringExtra("logintype"));
	}

	@Test
	public void guestIsBoundFirstAndReturnsToPay() {
		Account guest = GameServerStub.addAccount(null, null, "1", "guest");
		VelritoUser user = user(guest, GameServerStub.newSession(guest));
		// The guest is also made the platform's current user before paying.
		VelritoBasePlatform.getInstance().setUser(user);
		ObvaNiaIndexActivty pay = pay(user);
		// The pay screen finishes after starting the bind screen, so the wait ensures the intent
		// is already queued.
		waitFor(pay::isFinishing);
		Intent bindIntent = shadowOf(pay).getNextStartedActivity();
		assertEquals(VelritoBindActivity.class.getName(), bindIntent.getComponent().getClassName());
		assertEquals("pay_bind_type", bindIntent.getStringExtra("bindtype"));

		// Without a memory card the bind saves no account picture (that part is the login's).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		VelritoBindActivity bind = Robolectric.buildActivity(VelritoBindActivity.class, bindIntent).setup().get();
		// Name, password and a matching confirmation; the name reuses the guest's userid to stay
		// unique.
		for (String[] field : new String[][] { { "eff_bind_input_name", "payer" + guest.userid },
				{ "eff_bind_input_pw", "secret1" }, { "eff_bind_input_conpw", "secret1" } }) {
			((TextView) bind.findViewById(id(bind, field[0]))).setText(field[1]);
		}
		bind.findViewById(id(bind, "eff_bind_submit")).performClick();
		waitFor(bind::isFinishing);
		// A completed bind returns to pay by starting ObvaNiaIndexActivty again.
		assertEquals(ObvaNiaIndexActivty.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entriesOpenWebPayWhichReportsTheAmountPaid() {
		Account account = account();
		ObvaNiaIndexActivty pay = payWithList(account);
		// Position 2 opens the partner page, whose url carries the user id and server 1.
		list(pay).performItemClick(null, 2, 2);
		assertEquals("http://pay.publisher.example/webpay/partner.jsp?uid=" + account.userid + "&sc=1",
				shadowOf(pay).getNextStartedActivity().getStringExtra("url"));

		list(pay).performItemClick(null, 0, 0);
		Intent web = shadowOf(pay).getNextStartedActivity();
		String url = web.getStringExtra("url");
		// Position 0's url starts with the eff_newpay_weburl resource, and its query carries the
		// user, role and server that pay() passed to obvaNia.
		assertTrue(url, url.startsWith(pay.getResString("eff_newpay_weburl") + "gameCode=NAYSQ&glodCode=card&"));
		assertTrue(url, url.contains("&uid=" + account.userid + "&sc=1&roleName=Hero&roleid=r1&scName=Server One&areaCode=WWTW&"));

		VelritoWebPayActivity webPay = Robolectric.buildActivity(VelritoWebPayActivity.class, web).setup().get();
		assertEquals(pay.getResString("velrito_header_back"), ((TextView) webPay.findViewById(id(webPay, "velrito_header_back"))).getText().toString());
		// The web pay screen loads exactly the url it was given.
		assertEquals(url, shadowOf((android.webkit.WebView) webPay.findViewById(id(webPay, "velrito_webpay_webview"))).getLastLoadedUrl());
		webPay.paySuccess("4.99");
		// The last recorded AppsFlyer event is read, since paySuccess was the latest call; its map
		// holds the amount as af_revenue.
		Object[] event = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
		assertEquals("purchase", event[0]);
		assertEquals("4.99", ((Map<?, ?>) event[1]).get("af_revenue"));
	}
}
