/*
 * Shows the user's customer-service cases as a paged, pull-to-refresh expandable list whose
 * answers load on demand. onCreate requests page currentPage; onRefresh and onLoadMore reload or
 * append pages, and requestSuccess merges each page into questionList and the adapter. Tapping a
 * group never expands it directly: it requests that case's details and records groupPosition, and
 * the reply for request type 16 expands that group. The noData view has two jobs, switched by
 * isFail: it retries a failed load, or it opens VelritoOnlineCSActivity when the user has no
 * cases.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAtion;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoQuestionExpandeAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 功能：客服案例
 */
@ContentViewInject(defType = "layout",name = "velrito_cs_case")
public class VelritoCsCaseActivity extends VelritoBaseView implements
        VelritoXExpandableListView.IXListViewListener {

    @ViewInject(defType = "id", name = "eff_cs_case_list")
    private VelritoXExpandableListView questionListView;

    private VelritoQuestionExpandeAdapter mAdapter;

    /**
     * Detail rows for the group in groupPosition, handed to the adapter when a type 16 reply
     * succeeds.
     */
    private List<VelritoQuestionDetailEntity> detailList;
    /**
     * Replaced when page 1 arrives and appended to for later pages. The adapter is pointed at this
     * same list.
     */
    private List<VelritoQuestionListEntity> questionList;
    /**
     * Index of the group whose details were last requested. Replies for types 16, 18 and 19 act on
     * this group.
     */
    private int groupPosition;
    private int total;
    /**
     * Read from each non-empty list response and compared with currentPage in onLoadMore as the
     * last page number. Starting at 1 means no further pages are loaded before a response arrives.
     */
    private int totalRecords = 1;
    private int currentPage = 1;
    /**
     * True means a tap on noData retries the list load; false means the user has no cases and the
     * tap opens online service.
     */
    private boolean isFail = true;

    @ActionInject
    private VelritoCsCaseAtion action;

    /**
     * Exposes the injected action to callers outside this class.
     */
    public VelritoCsCaseAtion getAction() {
        return action;
    }

    private VelritoUser user;
    @ViewInject(name = "eff_back", onClick = "onClick")
    private Button eff_back;
    @ViewInject(name = "eff_cs_no_data", onClick = "onClick")
    private TextView noData;

    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;
    @ViewInject(name = "eff_title")
    private ImageView eff_title;
    @ViewInject(name = "eff_cs_case_text")
    private TextView eff_cs_case_text;
    /**装载本页面的布局*/
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    @Override
    public void init() {
        super.init();
        // Consumes every group click, so the list's default expand and collapse never runs and
        // expansion waits for the detail reply.
        questionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Keeps at most one group open by closing the previously tracked one first.
                if (groupPosition != VelritoCsCaseActivity.this.groupPosition) {
                    questionListView
                            .collapseGroup(VelritoCsCaseActivity.this.groupPosition);
                }
                if (!questionListView.isGroupExpanded(groupPosition)) {
                    // Without a network no request is sent and groupPosition keeps its old value.
                    if (!VelritoSDKUtil
                            .checkNetworkState(VelritoCsCaseActivity.this)) {
                        showAlertDialog();
                    } else {
                        showLoading();
                        action.requestQuestionDetail(user,
                                questionList.get(groupPosition).getId());
                        // Recorded only after the request is sent, so the type 16 reply expands
                        // the group that was tapped.
                        VelritoCsCaseActivity.this.groupPosition = groupPosition;
                    }
                } else {
                    // Tapping an open group just closes it, without a request.
                    questionListView.collapseGroup(groupPosition);
                }
                return true;
            }
        });
    }

    /**
     * The noData branch depends on isFail, which is set by the most recent list response or
     * failure.
     */
    public void onClick(View v) {
        if (v == eff_back) {
            finish();
        } else if (v == noData) {
            if (isFail) {
                showLoading();
                action.requestAllQuestion(user, currentPage);
            } else {
                Intent intent = new Intent(this, VelritoOnlineCSActivity.class);
                intent.putExtra("userinfo", user);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user must be read first because every request sends it.
        user = getIntent().getParcelableExtra("userinfo");
        action.requestAllQuestion(user, currentPage);
        // Turns on both pull gestures, which call back into onRefresh and onLoadMore through the
        // listener set next.
        questionListView.setPullLoadEnable(true);
        questionListView.setPullRefreshEnable(true);
        questionListView.setXListViewListener(this);
        showLoading();

    }

    @Override
    public void onLoadMore() {
        if (currentPage >= totalRecords) {
            showToast(getResString("eff_cs_no_more"));
            questionListView.stopLoadMore();
        } else {
            currentPage += 1;
            action.requestAllQuestion(user, currentPage);
            showLoading();
        }
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        action.requestAllQuestion(user, currentPage);
        showLoading();
    }

    @Override
    public void requestFail(Form form) {
        // Both pull indicators are stopped on any failure, whichever request caused it.
        disLoading();
        questionListView.stopLoadMore();
        questionListView.stopRefresh();
        // A lost network is checked before the request type, so it always shows the error view and
        // sets isFail, even for a failed detail or reply request.
        if (!VelritoSDKUtil.checkNetworkState(this)) {
            showAlertDialog();
            questionListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResString("eff_cs_question_error"));
            noData.setEnabled(true);
            isFail = true;
        } else if (form.getRequestType() == 15) {
            showToast(getResString("eff_cs_question_error"));
            questionListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResString("eff_cs_question_error"));
            noData.setEnabled(true);
            isFail = true;
        } else if (form.getRequestType() == 18) {
            showToast(getResString("eff_cs_response_fail"));
        } else if (form.getRequestType() == 19) {
            showToast(getResString("eff_cs_mark_fail"));
        }
    }

    @Override
    public void requestSuccess(Form form) {
        disLoading();
        Map<String, Object> map = form.getData();
        // Here "code" is an Integer, and 4900 is the only value treated as success in every case.
        int code = (Integer) map.get("code");
        switch (form.getRequestType()) {
            case 16:
                if (code == 4900) {
                    detailList = (List<VelritoQuestionDetailEntity>) map
                            .get("detailList");
                    mAdapter.setDetailList(detailList);
                    // Collapsing before expanding makes the group redraw its children with the new
                    // detail list.
                    questionListView.collapseGroup(groupPosition);
                    questionListView.expandGroup(groupPosition);
                } else {
                    String message = (String) map
                            .get("message");
                    showToast(message);
                }
                break;
            case 15:
                if (code == 4900) {
                    // Page 1 replaces the list and later pages append. The response key
                    // "qustionList" is used as it stands.
                    if (currentPage == 1) {
                        questionList = (List<VelritoQuestionListEntity>) map
                                .get("qustionList");
                    } else {

                        questionList
                                .addAll((List<VelritoQuestionListEntity>) map
                                        .get("qustionList"));
                    }
                    // The adapter is created only once, on the first non-empty page, and the group
                    // arrow indicator is removed at the same time.
                    if (questionList.size() != 0 && mAdapter == null) {
                        mAdapter = new VelritoQuestionExpandeAdapter(this,
                                questionList, this, user);
                        questionListView.setGroupIndicator(null);
                        questionListView.setAdapter(mAdapter);
                    }
                    // An empty result sets isFail to false so noData leads to online service. The
                    // break skips the stop calls below.
                    if (questionList.size() == 0) {
                        showToast(getResString("eff_cs_question_null"));
                        questionListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        noData.setText(getResString("eff_cs_no_data"));
                        noData.setEnabled(true);
                        isFail = false;
                        break;
                    } else {
                        questionListView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                        mAdapter.setQuestionList(questionList);
                        mAdapter.notifyDataSetChanged();
                        // totalRecords taken from here is the limit onLoadMore checks.
                        total = (Integer) map.get("total");
                        totalRecords = (Integer) map
                                .get("totalRecords");
                    }
                } else {
                    String message = (String) map
                            .get("message");
                    showToast(message);
                    // An error with nothing on screen shows the message in a disabled noData view
                    // and breaks early. If a list is already shown, it stays and the pull
                    // indicators are stopped.
                    if (questionList == null || questionList.size() == 0) {
                        questionListView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                        noData.setText(message);
                        noData.setEnabled(false);
                        break;
                    }
                }
                questionListView.stopLoadMore();
                questionListView.stopRefresh();
                break;
            case 18:
                // A successful reply closes the group and reloads page 1. The server message is
                // shown on success and failure alike.
                if (code == 4900) {
                    questionListView.collapseGroup(groupPosition);
                    currentPage = 1;
                    action.requestAllQuestion(user, currentPage);
                    showLoading();
                }
                String replyMessage = (String) map.get("message");
                showToast(replyMessage);
                break;
            case 19:
                if (code == 4900) {
                    questionListView.collapseGroup(groupPosition);
                    // Marks the question locally with 1 and refreshes the adapter instead of
                    // reloading the list.
                    questionList.get(groupPosition).setMark(1);
                    mAdapter.setQuestionList(questionList);
                    mAdapter.notifyDataSetChanged();
                }
                String markMessage = (String) map.get("message");
                showToast(markMessage);
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setLandScape() {
        // Landscape sizing: the no-data text scales with screen height, e.g. 720 × 0.04861111112 ≈
        // 35 px.
        super.setLandScape();
        eff_layout_root.setBackground(ResLoader.getDrawable(this,"velrito_layout_bg_h"));
        su.setViewLayoutHeight(eff_title, 0.125f);
        su.setViewLayoutParams(eff_logo, 0.1828125f, 0.0833333334f);
        su.setViewLayoutMagin(eff_logo, 0.0208333334f, 1);
        su.setViewLayoutMagin(eff_back, 0.1f, 3);
        su.setViewLayoutMagin(eff_cs_case_text, 0.1527777778f, 1);
        noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04861111112f * su.getScreenHeight());
        // The second argument of 1f is the full-height value passed to su. Only the width fraction
        // differs from the portrait value in setVertical.
        su.setViewLayoutParams(questionListView, 0.8125f, 1f);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setVertical() {
        super.setVertical();
        eff_layout_root.setBackground(ResLoader.getDrawable(this,"velrito_layout_bg_s"));
        su.setViewLayoutHeight(eff_title, 0.09375f);
        su.setViewLayoutParams(eff_logo, 0.3888888889f, 0.0578125f);
        su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
        su.setViewLayoutMagin(eff_back, 0.0555555556f, 3);
        su.setViewLayoutMagin(eff_cs_case_text, 0.125f, 1);
        noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04861111112f * su.getScreenWidth());
        su.setViewLayoutParams(questionListView, 0.9444444445f, 1f);
    }

}
