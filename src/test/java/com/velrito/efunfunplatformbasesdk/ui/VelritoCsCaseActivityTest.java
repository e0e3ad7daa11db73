/*
 * Tests the my-questions screen opened from the customer-service center: each question is a group
 * in a VelritoXExpandableListView whose children are the staff answers and the question text, with
 * the reply and grade controls on the last child. open gets there through CsTestSupport.center and
 * waits for loadingDialog to close; child builds rows straight from the adapter, so tests read
 * rows without scrolling, and shown climbs through parent visibility. Questions are seeded with
 * CsTestSupport.question, and the tests also cover paging, an empty list and a failed list
 * request.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.center;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.click;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.next;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.question;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.string;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.user;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.view;
import static com.velrito.efunfunplatformbasesdk.ui.CsTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.stub.server.GameServerStub;
import com.velrito.testutil.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoCsCaseActivityTest {

	/**
	 * Set by open; every helper below needs open to have run first.
	 */
	private VelritoCsCaseActivity cases;
	private VelritoXExpandableListView list;

	/** Opens my questions from the center and waits for the first page to be shown. */
	private void open(VelritoUser user) {
		VelritoCsCenterActivity center = center(user);
		click(center, "eff_cs_case");
		cases = next(center, VelritoCsCaseActivity.class);
		list = view(cases, "eff_cs_case_list");
		// The first page has been shown once the loading dialog is closed.
		TestSupport.waitFor(() -> !cases.loadingDialog.isShowing());
	}

	private int groups() {
		return list.getExpandableListAdapter().getGroupCount();
	}

	/** The row the list shows for the group's child, as its adapter makes it. */
	private View child(int group, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// isLastChild is true only for the final index, so that row is bound as the question's
		// last row, the one that carries reply and grade.
		boolean last = child == adapter.getChildrenCount(group) - 1;
		return adapter.getChildView(group, child, last, null, list);
	}

	private <T extends View> T in(View row, String name) {
		// Ids are looked up by name in the activity's package; this returns null if the row has no
		// such view.
		return row.findViewById(cases.getResources().getIdentifier(name, "id", cases.getPackageName()));
	}

	/** Whether the row shows the view: it and each of its parents up to the row are visible. */
	private boolean shown(View row, String name) {
		// Starts at the named view and climbs to the row; any hidden parent hides the view even
		// when its own visibility is VISIBLE.
		for (View v = in(row, name); v != row; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** Opens the question (its detail, type 16) and returns the last row, with reply and grade. */
	private View expand(int group) {
		// List positions count header views, so the group index is shifted by getHeaderViewsCount.
		list.performItemClick(null, group + list.getHeaderViewsCount(), 0);
		TestSupport.waitFor(() -> list.isGroupExpanded(group));
		// The last child is at index count - 1; with three children that is index 2.
		return child(group, list.getExpandableListAdapter().getChildrenCount(group) - 1);
	}

	@Test
	public void questionShowsStaffAnswersAndTakesReplyAndGrade() {
		VelritoUser user = user("0");
		GameServerStub.Question q = question(user, "Coins missing");
		open(user);
		assertEquals(1, groups());
		View last = expand(0);
		// Three children: the staff answer, the question's own text, and the last row holding
		// reply and grade.
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		TextView answer = in(child(0, 0), "eff_datail_content");
		assertEquals("We are looking into it.", answer.getText().toString());
		TextView asked = in(child(0, 1), "eff_datail_content");
		assertEquals("Coins missing in detail", asked.getText().toString());
		// the rating shows only on the question's last row, and only until it is rated
		for (String part : new String[] { "eff_cs_case_prompt", "eff_grade", "eff_cs_grade_button" }) {
			assertFalse(part, shown(child(0, 0), part));
			assertTrue(part, shown(last, part));
		}

		((EditText) in(last, "eff_cs_replay_text")).setText("Still nothing arrived.");
		in(last, "eff_cs_replay_button").performClick();
		waitForToast(cases, "eff_cs_response_success");
		// The reply is stored as the question's second answer, at index 1.
		assertEquals("Still nothing arrived.", q.answers.get(1).content);

		// The last row is built again after the reply, before grading.
		last = expand(0);
		((RatingBar) in(last, "eff_grade")).setRating(4);
		in(last, "eff_cs_grade_button").performClick();
		waitForToast(cases, "eff_cs_mark_success");
		assertEquals(4, q.mark);
		// Once a grade is given the grade button is hidden, and the group's status switches to the
		// reply-ok text.
		assertFalse(shown(expand(0), "eff_cs_grade_button"));
		TextView state = in(list.getExpandableListAdapter().getGroupView(0, false, null, list), "eff_cs_question_type");
		assertEquals(string(cases, "velrito_question_reply_ok"), state.getText().toString());
	}

	@Test
	public void replyAndGradeGoToTheQuestionOfTheirRow() {
		VelritoUser user = user("0");
		GameServerStub.Question older = question(user, "Coins missing");
		GameServerStub.Question newer = question(user, "Gems missing");
		open(user);
		// Groups are listed newest first, so group 0 is the newer question.
		View last = expand(0);
		// the list binds a row of the other question after this one
		child(1, 0);
		((EditText) in(last, "eff_cs_replay_text")).setText("Still nothing arrived.");
		// Replying after group 1 was bound must still go to newer, the question this row belongs
		// to; older keeps one answer and no mark.
		in(last, "eff_cs_replay_button").performClick();
		waitForToast(cases, "eff_cs_response_success");
		((RatingBar) in(last, "eff_grade")).setRating(4);
		in(last, "eff_cs_grade_button").performClick();
		waitForToast(cases, "eff_cs_mark_success");
		assertEquals(2, newer.answers.size());
		assertEquals(4, newer.mark);
		assertEquals(1, older.answers.size());
		assertEquals(0, older.mark);
	}

	@Test
	public void replyAndGradeAreCheckedBeforeSending() {
		VelritoUser user = user("0");
		GameServerStub.Question q = question(user, "Coins missing");
		open(user);
		View last = expand(0);
		EditText reply = in(last, "eff_cs_replay_text");
		// Each pair is the reply text and the toast it must give: blank, too short, and one
		// containing "%".
		String[][] checks = { { " ", "eff_question_msg_not_null" }, { "Why?", "eff_question_msg_size_error" },
				{ "Only 50% came", "eff_question_msg_error" } };
		for (String[] c : checks) {
			reply.setText(c[0]);
			in(last, "eff_cs_replay_button").performClick();
			assertEquals(string(cases, c[1]), ShadowToast.getTextOfLatestToast());
		}
		// Grading without a rating only shows a toast; the counts below confirm nothing reached
		// the server.
		in(last, "eff_cs_grade_button").performClick();
		assertEquals(string(cases, "eff_cs_mark_null"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, q.answers.size());
		assertEquals(0, q.mark);
	}

	@Test
	public void pagesLoadUntilTheLastThenRefreshStartsOver() {
		VelritoUser user = user("0");
		// Eleven questions give a first page of ten; one load-more brings the eleventh, a second
		// one only toasts no-more, and refresh starts again from the first ten.
		for (int i = 1; i <= 11; i++) {
			question(user, "Question " + i);
		}
		open(user);
		assertEquals(10, groups());
		cases.onLoadMore();
		TestSupport.waitFor(() -> groups() == 11);
		cases.onLoadMore();
		assertEquals(string(cases, "eff_cs_no_more"), ShadowToast.getTextOfLatestToast());
		cases.onRefresh();
		TestSupport.waitFor(() -> groups() == 10);
	}

	@Test
	public void emptyListOffersTheOnlineQuestion() {
		// A user with no questions gets the no-data text and a toast instead of the list; clicking
		// the text opens the online question form and closes this screen.
		open(user("0"));
		TextView noData = view(cases, "eff_cs_no_data");
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(string(cases, "eff_cs_question_null"), ShadowToast.getTextOfLatestToast());
		noData.performClick();
		next(cases, VelritoOnlineCSActivity.class);
		assertTrue(cases.isFinishing());
	}

	@Test
	public void failedListCanBeLoadedAgain() {
		VelritoUser user = user("0");
		question(user, "Coins missing");
		// The list request fails only inside open; finally removes the failure even if open
		// throws, so the retry and later tests get real answers.
		GameServerStub.failing.add("js_getQuestionListMobile");
		try {
			open(user);
		} finally {
			GameServerStub.failing.remove("js_getQuestionListMobile");
		}
		TextView noData = view(cases, "eff_cs_no_data");
		assertEquals(string(cases, "eff_cs_question_error"), noData.getText().toString());
		assertEquals(View.GONE, list.getVisibility());
		noData.performClick();
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, groups());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void failedEmptyListLoadedAgainOffersTheOnlineQuestion() {
		// The retry succeeds with an empty list, so it shows the same toast and no-data text as an
		// empty first load.
		GameServerStub.failing.add("js_getQuestionListMobile");
		try {
			open(user("0"));
		} finally {
			GameServerStub.failing.remove("js_getQuestionListMobile");
		}
		TextView noData = view(cases, "eff_cs_no_data");
		noData.performClick();
		waitForToast(cases, "eff_cs_question_null");
		assertEquals(string(cases, "eff_cs_no_data"), noData.getText().toString());
	}

}
