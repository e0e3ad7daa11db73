/*
 * Tests VelritoOnlineCSActivity, the question form opened from the center's online row. A valid
 * question reaches GameServerStub with the user, type and role, and then opens my-questions
 * showing it. Bad titles and messages are refused on the device with one toast each and no
 * request. send fills the title and message and presses submit.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.center;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.click;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.next;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.user;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.view;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoOnlineCSActivityTest {

	private VelritoOnlineCSActivity online(VelritoUser user) {
		VelritoCsCenterActivity center = center(user);
		click(center, "eff_cs_online");
		return next(center, VelritoOnlineCSActivity.class);
	}

	private void send(VelritoOnlineCSActivity online, String title, String msg) {
		((EditText) view(online, "eff_question_input_title")).setText(title);
		((EditText) view(online, "eff_question_input_msg")).setText(msg);
		click(online, "eff_submit");
	}

	@Test
	public void sentQuestionOpensMyQuestionsWithIt() {
		VelritoUser user = user("0");
		VelritoOnlineCSActivity online = online(user);
		Spinner type = view(online, "eff_question_type_select");
		// Position 1 is "Payment", which is sent as type "12".
		assertEquals("Payment", type.getItemAtPosition(1));
		type.setSelection(1);
		TestSupport.waitFor(() -> true); // the spinner reports the selection from the looper
		send(online, "Coins missing", "I paid but got no coins.");
		waitForToast(online, "eff_send_question_success");
		// The newest question is the last one in the list.
		GameServerStub.Question sent = GameServerStub.questions.get(GameServerStub.questions.size() - 1);
		assertEquals(user.getLoginId(), sent.userid);
		assertEquals("12", sent.type);
		// "Hero" is the role name of the user from CsTestSupport.user.
		assertEquals("Hero", sent.uname);

		VelritoCsCaseActivity cases = next(online, VelritoCsCaseActivity.class);
		VelritoXExpandableListView list = view(cases, "eff_cs_case_list");
		// My-questions loads its list asynchronously; the adapter is set once the list arrives.
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		TextView title = adapter.getGroupView(0, false, null, list).findViewById(
				cases.getResources().getIdentifier("eff_cs_question_title", "id", cases.getPackageName()));
		assertEquals("Coins missing", title.getText().toString());
	}

	@Test
	public void titleAndMessageAreCheckedInOrderBeforeSending() {
		VelritoOnlineCSActivity online = online(user("0"));
		int before = GameServerStub.questions.size();
		// Each row is a title, a message and the toast expected; rows alternate which field is
		// wrong, so the checks run in this order: blank title, empty message, short title, short
		// message, "%" in the title, "%" in the message.
		String[][] cases = {
				{ " ", "A message of some length", "eff_question_title_not_null" },
				{ "Coins missing", "", "eff_question_msg_not_null" },
				{ "Coins", "", "eff_question_msg_not_null" },
				{ "Coins", "A message of some length", "eff_question_title_size_error" },
				{ "Coins missing", "Help", "eff_question_msg_size_error" },
				{ "Coins 100% missing", "Help", "eff_question_msg_size_error" },
				{ "Coins 100% missing", "A message of some length", "eff_question_title_error" },
				{ "Coins missing", "Got 50% of them", "eff_question_msg_error" } };
		for (String[] c : cases) {
			send(online, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], string(online, c[2]), ShadowToast.getTextOfLatestToast());
		}
		// No loading dialog and an unchanged question count show that none of the bad inputs was
		// sent.
		assertFalse(online.loadingDialog.isShowing());
		assertEquals(before, GameServerStub.questions.size());
	}

}
