/*
 * Drives VelritoGooglePayActivity under Robolectric, with GameServerStub answering server calls
 * and BillingServiceStub bound as the billing service. It checks the item grid, orders, toasts,
 * dialogs, consumption and the purchase event. Each test opens the screen with extras and waits
 * using waitFor, a short sleep and main-looper idling. Purchase results go back through
 * callOnActivityResult with the activity's own request. Server failures are enabled by name in
 * GameServerStub.failing and removed in finally.
 */
package com.obvania.efunfunpaysdk;

import static com.velrito.testutil.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.stub.billing.BillingServiceStub;
import com.velrito.stub.server.GameServerStub;
import com.velrito.stub.server.PayEndpoints;
import com.velrito.testutil.TestSupport;
import com.velrito.trade.util.VelritoBase64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Google Play pay screen against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GooglePayTest {

	/**
	 * In each GOOGLE_ITEMS row, column 0 is the SKU and column 2 the price, as the assertions
	 * below use them.
	 */
	private static final String SKU = PayEndpoints.GOOGLE_ITEMS[0][0];

	private final Application app = RuntimeEnvironment.getApplication();
	private final BillingServiceStub billing = new BillingServiceStub(app);
	/**
	 * A fresh id per test instance keeps this test's orders apart in the shared
	 * GameServerStub.orders, which lastOrder scans.
	 */
	private final String uid = GameServerStub.nextId();

	@Before
	public void setUp() {
		TestSupport.setUp();
	}

	/** The device has Play and its billing service binds to the stand-in. */
	private void installPlay() {
		// The same intent is registered with the package manager and for bindService, so it both
		// resolves and binds, returning billing as the service.
		Intent bind = new Intent(BillingServiceStub.BIND_ACTION).setPackage(BillingServiceStub.PACKAGE);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = BillingServiceStub.PACKAGE;
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(BillingServiceStub.PACKAGE, "InAppBillingService"), billing);
	}

	private VelritoGooglePayActivity open(Intent intent) {
		// setup() runs create, start and resume, so work the activity begins on opening is already
		// under way.
		return Robolectric.buildActivity(VelritoGooglePayActivity.class, intent).setup().get();
	}

	private VelritoGooglePayActivity openWithItems() {
		installPlay();
		VelritoGooglePayActivity pay = open(new Intent(app, VelritoGooglePayActivity.class).putExtra("uid", uid)
				.putExtra("sv", "1").putExtra("gameCode", "NAYSQ").putExtra("rid", "r1"));
		// The opening check for owned purchases closes the progress dialog; choose after it.
		waitFor(() -> billing.purchaseQueries() > 0);
		// Gives background replies time to post, then runs what they posted on the main looper.
		settle();
		return pay;
	}

	private static void settle() {
		try {
			// A fixed pause lets work off the main thread finish, because idling the looper only
			// runs tasks already posted.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Only after the pause can the idle run the callbacks that background work posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(id(a, "eff_googlepay_list"));
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	private String string(String name) {
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	/** Chooses the first item and waits until the purchase screen is asked for. */
	private ShadowActivity.IntentSenderRequest buyFirst(VelritoGooglePayActivity pay) {
		// Fires the grid's item-click listener for position 0, with no row view and id 0.
		grid(pay).performItemClick(null, 0, 0);
		// Polled rather than read at once, because the request can arrive after the click has
		// returned.
		waitFor(() -> shadowOf(pay).getLastIntentSenderRequest() != null);
		return shadowOf(pay).getLastIntentSenderRequest();
	}

	private void answerPurchase(VelritoGooglePayActivity pay, ShadowActivity.IntentSenderRequest request) {
		Instrumentation.ActivityResult result = billing.answer();
		// Uses the request code from the activity's own request, so onActivityResult receives
		// billing's answer as the reply to that request.
		shadowOf(pay).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Map<String, String> lastOrder() {
		Map<String, String> last = null;
		for (Map<String, String> order : GameServerStub.orders.values()) {
			// Keeps the last match met while iterating the map's values. The result is null when
			// this uid has no order.
			if (uid.equals(order.get("uid"))) {
				last = order;
			}
		}
		return last;
	}

	private static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Casts the latest alert's view to TextView and returns its text. Returns null only when
		// no alert dialog has been shown.
		return dialog == null ? null : ((TextView) shadowOf(dialog).getView()).getText().toString();
	}

	@Test
	public void itemsAreShownInOrderAndAnUnpaidPurchaseEndsAsCancel() {
		VelritoGooglePayActivity pay = openWithItems();
		// The grid must hold one entry per GOOGLE_ITEMS row.
		assertEquals(PayEndpoints.GOOGLE_ITEMS.length, grid(pay).getAdapter().getCount());
		View row = grid(pay).getAdapter().getView(1, null, grid(pay));
		assertEquals(string("eff_back"), ((TextView) pay.findViewById(id(pay, "eff_back"))).getText().toString());
		// The coin label keeps its trailing space, "coin300 ", exactly as the adapter writes it.
		assertEquals("coin300 ", ((TextView) row.findViewById(id(pay, "eff_google_item_coin"))).getText().toString());
		assertEquals("USD " + PayEndpoints.GOOGLE_ITEMS[1][2], ((TextView) row.findViewById(id(pay, "eff_google_item_money"))).getText().toString());
		assertEquals("Buy " + PayEndpoints.GOOGLE_ITEMS[1][0], ((TextView) row.findViewById(id(pay, "eff_google_item_coin_desc"))).getText().toString());

		// Answering without billing.pay gives a result with no purchase. So the order stays
		// "ordered", no toast appears, and nothing is owned.
		answerPurchase(pay, buyFirst(pay));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("ordered", lastOrder().get("state"));
		assertTrue(billing.ownedSkus().isEmpty());
	}

	@Test
	public void paidPurchaseIsCreditedReportedAndConsumed() {
		VelritoGooglePayActivity pay = openWithItems();
		ShadowActivity.IntentSenderRequest request = buyFirst(pay);
		// Pays with a null payload. The next test passes another order's payload and is refused,
		// while this one expects credit.
		billing.pay(null);
		answerPurchase(pay, request);
		// The expected text is the item label "coin60 ", with its trailing space, followed
		// directly by the success string.
		waitForToast("coin60 " + string("eff_pay_success"));
		assertEquals("paid", lastOrder().get("state"));
		assertEquals(SKU, lastOrder().get("sku"));
		// Takes the newest event recorded on the AppsFlyerLib instance. Index 0 is the event name
		// and index 1 its value map.
		Object[] event = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
		assertEquals("purchase", event[0]);
		// Revenue must equal the bought item's price column exactly as given.
		assertEquals(PayEndpoints.GOOGLE_ITEMS[0][2], ((Map<?, ?>) event[1]).get("af_revenue"));
		assertTrue(billing.ownedSkus().isEmpty());
	}

	@Test
	public void purchaseWithAnotherOrdersPayloadIsNotCredited() {
		VelritoGooglePayActivity pay = openWithItems();
		ShadowActivity.IntentSenderRequest request = buyFirst(pay);
		// A Base64 payload naming a different order has to fail verification.
		billing.pay(VelritoBase64.encode("another-order".getBytes()));
		answerPurchase(pay, request);
		waitForToast(string("eff_verify_fail"));
		// The order is not marked paid, and the purchase stays owned rather than consumed.
		assertEquals("ordered", lastOrder().get("state"));
		assertEquals(1, billing.ownedSkus().size());
	}

	@Test
	public void failedOrderStopsBeforeThePurchaseScreen() {
		VelritoGooglePayActivity pay = openWithItems();
		// Makes GameServerStub fail the googleOrder call. The finally block removes it so the
		// shared set does not affect later tests.
		GameServerStub.failing.add("googleOrder");
		try {
			grid(pay).performItemClick(null, 0, 0);
			waitForToast(string("eff_order_fail"));
			// No IntentSender request means the purchase screen was never asked for once the order
			// failed.
			assertNull(shadowOf(pay).getLastIntentSenderRequest());
		} finally {
			GameServerStub.failing.remove("googleOrder");
		}
	}

	@Test
	public void ownedPurchaseIsSupplementedAndConsumedOnOpening() {
		// The SKU is owned before the screen opens, so the opening check for owned purchases must
		// credit it as a supplement and consume it.
		billing.own(SKU);
		openWithItems();
		waitForToast("coin60 " + string("eff_supplement_success"));
		assertTrue(billing.ownedSkus().isEmpty());
		assertEquals("paid", lastOrder().get("state"));
	}

	@Test
	public void withoutBillingServiceTheScreenCloses() {
		// installPlay is not called, so nothing resolves or answers the billing bind.
		VelritoGooglePayActivity pay = open(new Intent(app, VelritoGooglePayActivity.class).putExtra("uid", uid).putExtra("sv", "1"));
		waitFor(() -> alertText() != null);
		assertEquals(string("eff_v3_nonsupport"), alertText());
		// Pressing the neutral button and then running posted work must leave the activity
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void failedItemListShowsNoItems() {
		// Billing is installed so that the only failure under test is the item-list call.
		installPlay();
		GameServerStub.failing.add("getGoogleItems");
		try {
			open(new Intent(app, VelritoGooglePayActivity.class).putExtra("uid", uid).putExtra("sv", "1"));
			waitFor(() -> alertText() != null);
			assertEquals(string("eff_not_sku"), alertText());
		} finally {
			GameServerStub.failing.remove("getGoogleItems");
		}
	}

	@Test
	public void platformOpensThePayPageWithItsExtras() {
		// Resets the static mPlatform, so getInstance starts with nothing cached in this test.
		ReflectionHelpers.setStaticField(ObvaNiaPlatform.class, "mPlatform", null);
		Activity game = Robolectric.setupActivity(Activity.class);
		ObvaNiaPlatform.getInstance(game).goPayPage("1", uid, "NAYSQ");
		// getNextStartedActivity removes the intent it returns, so the next call sees only the
		// long form's intent.
		Intent shortForm = shadowOf(game).getNextStartedActivity();
		assertEquals(VelritoGooglePayActivity.class.getName(), shortForm.getComponent().getClassName());
		assertEquals(uid, shortForm.getStringExtra("uid"));
		assertEquals("NAYSQ", shortForm.getStringExtra("gameCode"));

		// The five-argument form must also carry the server id and role name as extras.
		ObvaNiaPlatform.getInstance(game).goPayPage("1", uid, "NAYSQ", "Server One", "Hero");
		Intent longForm = shadowOf(game).getNextStartedActivity();
		assertEquals("1", longForm.getStringExtra("sv"));
		assertEquals("Hero", longForm.getStringExtra("roleName"));
		// a later screen opens the page from itself, not from the first caller
		final List<Intent> fromLater = new ArrayList<Intent>();
		// The override records the intent instead of starting anything. One entry shows the page
		// was opened through this newer context.
		ObvaNiaPlatform.getInstance(new ContextWrapper(app) {
			@Override
			public void startActivity(Intent intent) {
				fromLater.add(intent);
			}
		}).goPayPage("1", uid, "NAYSQ");
		assertEquals(1, fromLater.size());
		installPlay();
		// Reuses the long form's intent, so the screen gets the server name it carried.
		VelritoGooglePayActivity pay = open(longForm);
		TextView server = (TextView) pay.findViewById(id(pay, "eff_google_server_text"));
		// The expected text is the velrito_current_server_pay string directly followed by "Server
		// One".
		assertEquals(string("velrito_current_server_pay") + "Server One", server.getText().toString());
	}
}
