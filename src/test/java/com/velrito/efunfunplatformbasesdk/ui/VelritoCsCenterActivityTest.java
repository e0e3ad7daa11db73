/*
 * Tests VelritoCsCenterActivity as built by CsTestSupport.center. An account with state "0" sees
 * the online row with the phone row hidden. A guest with state "1" is sent to VelritoBindActivity
 * and stays in the center once a bind exists. The phone row either lists numbers to dial or, on a
 * device without an id, shows them as text. The guest and phone paths run asynchronously, so each
 * test waits for finishing or a dialog before checking.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.center;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.click;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.user;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VelritoCsCenterActivityTest {

	@Test
	public void centerOpensForAnAccountWithThePhoneRowHidden() {
		VelritoCsCenterActivity center = center(user("0"));
		assertEquals(View.GONE, view(center, "eff_cs_phone").getVisibility());
		assertEquals(View.VISIBLE, view(center, "eff_cs_online").getVisibility());
		assertFalse(center.isFinishing());
		// No activity was started, so the center did not send the account on elsewhere.
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void guestIsSentToTheBindThatContinuesIntoTheCenter() {
		VelritoUser guest = user("1");
		VelritoCsCenterActivity center = center(guest);
		// The center closes itself once the server says the guest has no bind.
		TestSupport.waitFor(center::isFinishing);
		Intent bind = shadowOf(center).getNextStartedActivity();
		assertEquals(VelritoBindActivity.class.getName(), bind.getComponent().getClassName());
		// The bind intent carries the bind type, the role name "Hero" and the user, so the bind
		// can come back into the center.
		assertEquals("cs_bind_type", bind.getStringExtra("bindtype"));
		assertEquals("Hero", bind.getStringExtra("role"));
		assertEquals(guest.getLoginId(), ((VelritoUser) bind.getParcelableExtra("userinfo")).getLoginId());
		// once bound, the center the bind opens is asked again and stays
		GameServerStub.binds.put(guest.getLoginId(), "bound" + guest.getLoginId());
		VelritoCsCenterActivity again = center(guest);
		TestSupport.waitFor(() -> !again.loadingDialog.isShowing());
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void phoneListDialsTheChosenNumberAndCancelCloses() {
		VelritoCsCenterActivity center = center(user("0"));
		// With a device id the phone row opens a dialog with a list; the next test leaves it unset
		// and gets text instead.
		shadowOf((TelephonyManager) center.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		click(center, "eff_cs_phone");
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id(center, "eff_cs_phone_list")) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(id(center, "eff_cs_phone_list"));
		// Three rows: position 0 dials the first number and position 2 closes the dialog.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent call = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0800000001", call.getDataString());
		// Dialling leaves the dialog open; only the row at position 2 closes it.
		assertTrue(dialog.isShowing());
		shadowOf(list).performItemClick(2);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void deviceWithoutImeiGetsTheNumbersAsText() {
		VelritoCsCenterActivity center = center(user("0"));
		click(center, "eff_cs_phone");
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Each number is written as "place:number" on its own line, and that block is formatted
		// into the eff_no_phone text.
		String numbers = "Taiwan:0800000001\nHong Kong:0800000002\n";
		assertEquals(String.format(string(center, "eff_no_phone"), numbers),
				shadowOf(alert).getMessage().toString());
	}

	/**
	 * Resolves an id by name in the given context's package, for views inside the dialog.
	 */
	private static int id(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

}
