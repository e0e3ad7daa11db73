/*
 * Binds customer-service cases into an expandable list. Each group row is one question from
 * questionList, and each group's children are the rows of detailList followed by one closing row
 * for replying and rating. Group and child views are inflated from layouts looked up by name
 * through getId, and are cached in view holders stored as view tags. The closing row's reply and
 * grade listeners pass the question id, kept as a view tag, to the activity's action object and
 * then show its loading state. Callers swap data through setQuestionList and setDetailList, and
 * the single detail list is used for every group.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: VelritoQuestionExpandeAdapter
 * @Description: TODO(客服中心详情适配器)
 */
public class VelritoQuestionExpandeAdapter extends BaseExpandableListAdapter
		implements RatingBar.OnRatingBarChangeListener{

	/**
	 * Questions shown as groups, indexed by groupPosition; their getId, getMark and getIsanswer
	 * values drive each group's state label and its closing row.
	 */
	private List<VelritoQuestionListEntity> questionList;
	/**
	 * Shared by every group: each expanded group shows these same rows, whichever question it
	 * belongs to.
	 */
	private List<VelritoQuestionDetailEntity> detailList;
	private VelritoCsCaseActivity activity;
	private Context context;
	/**
	 * Holder of the child row being bound; it is overwritten on each getChildView call, so it is
	 * only meaningful during that call.
	 */
	private ChildViewHolder holder;
	/**
	 * This is the question of the most recently bound child row. Each row keeps it as the tag of its
	 * reply text and rating bar, so reply and rating clicks send the id of the row they sit in.
	 */
	private int questionID;
	private VelritoUser user;

	/**
	 * detailList starts empty, so until setDetailList is called each group has only its closing
	 * row.
	 */
	public VelritoQuestionExpandeAdapter(Context context,
			List<VelritoQuestionListEntity> list, VelritoCsCaseActivity act,
			VelritoUser user) {
		// Passing a null list makes getGroupCount throw.
		detailList = new ArrayList<VelritoQuestionDetailEntity>();
		this.context = context;
		this.questionList = list;
		this.activity = act;
		this.user = user;
	}

	/**
	 * Caches the group row's views so a recycled convertView skips the findViewById lookups.
	 */
	private class GroupViewHolder {
		ImageView replyIcon;
		ImageView replyFlag;
		TextView questionTitle;
		TextView questionType;
	}

	/**
	 * Caches a child row's views; one layout serves both message rows and the closing reply/rating
	 * row, whose parts are switched by visibility.
	 */
	private class ChildViewHolder {
		RelativeLayout root;
		RelativeLayout detailList;
		ImageView mIcon;
		TextView mTitle;
		TextView mDetail;
		RelativeLayout replyLayoutRoot;
		LinearLayout gradeLayout;
		RelativeLayout replyLayout;
		TextView gradeButton;
		TextView replayButton;
		TextView casePrompt;
		RatingBar grade;
		EditText replayText;
	}

	/**
	 * No item objects are exposed; rows are built from questionList and detailList directly, and
	 * every id is 0 with hasStableIds false.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// questionID is updated on each child bind, before the view is inflated, and kept below as
		// the row's tag, which the click listeners read.
		questionID = questionList.get(groupPosition).getId();
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(context, getId(
					"velrito_cs_case_detail_list", "layout"), null);
			holder.root = (RelativeLayout) convertView.findViewById(getId(
					"eff_deteil", "id"));
			holder.detailList = (RelativeLayout) convertView.findViewById(getId(
					"detail_list", "id"));
			holder.mIcon = (ImageView) convertView.findViewById(getId(
					"eff_detail_icon", "id"));
			holder.mTitle = (TextView) convertView.findViewById(getId(
					"eff_datail_title", "id"));
			holder.mDetail = (TextView) convertView.findViewById(getId(
					"eff_datail_content", "id"));
			holder.replyLayoutRoot = (RelativeLayout) convertView
					.findViewById(getId("reply_layout", "id"));
			holder.gradeLayout = (LinearLayout) convertView.findViewById(getId(
					"eff_grade_layout", "id"));
			holder.replyLayout = (RelativeLayout) convertView
					.findViewById(getId("eff_cs_replay_layout", "id"));
			holder.gradeButton = (TextView) convertView.findViewById(getId(
					"eff_cs_grade_button", "id"));
			holder.replayButton = (TextView) convertView.findViewById(getId(
					"eff_cs_replay_button", "id"));
			holder.casePrompt = (TextView) convertView.findViewById(getId(
					"eff_cs_case_prompt", "id"));
			holder.grade = (RatingBar) convertView.findViewById(getId(
					"eff_grade", "id"));
			holder.replayText = (EditText) convertView.findViewById(getId(
					"eff_cs_replay_text", "id"));
			// Listeners are attached once per inflated view and hold that view's own EditText and
			// RatingBar; the question id they send comes from the tags refreshed on every bind
			// below.
			holder.replayButton.setOnClickListener(new MyReplyOnClick(
					holder.replayText));
			holder.gradeButton.setOnClickListener(new MyGradeOnClick(
					holder.grade));
			holder.grade.setOnRatingBarChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Tags are refreshed even for reused views, so a recycled row sends the id of the question
		// it now shows, not the one it showed before.
		holder.replayText.setTag(questionID);
		holder.grade.setTag(questionID);
		// The closing row is the last child, at childPosition == detailList.size(), and every
		// earlier position maps straight into detailList. With 3 details, positions 0 to 2 are
		// messages and 3 is the reply row.
		if (!isLastChild) {
			VelritoQuestionDetailEntity detail = detailList.get(childPosition);

			// Type is a numeric string, and a non-numeric value throws NumberFormatException here.
			// Type 0 rows get the input background and answer icon; any other value gets a
			// transparent background and the question icon.
			int type = Integer.parseInt(detail.getType());

			setTitle(detail.getUname(), detail.getDate(), type, holder.mTitle);
			if (type == 0) {
				holder.root.setBackgroundResource(getId("velrito_input_bg",
						"drawable"));
				holder.mIcon.setBackgroundResource(getId("eff_answer_icon",
						"drawable"));
			} else {
				holder.root.setBackgroundColor(Color.TRANSPARENT);
				holder.mIcon.setBackgroundResource(getId("eff_questions_icon",
						"drawable"));
			}
			holder.mDetail.setText(Html.fromHtml(detail.getContent()));

			// Both visibilities are set because a recycled view may last have been a closing row.
			holder.detailList.setVisibility(View.VISIBLE);
			holder.replyLayoutRoot.setVisibility(View.GONE);

		} else {
			// Portrait or landscape is chosen by comparing the activity's ScreenUtil height and
			// width, and the sizing is redone on each bind of the closing row.
			if (activity.su.getScreenHeight() > activity.su.getScreenWidth()) {
				setVertical(activity.su, holder);
			} else {
				setLandScape(activity.su, holder);
			}
			// resetView runs first to restore the default visibilities, so each branch below
			// changes only what differs, whatever state the recycled view was left in.
			resetView(holder);
			// Three states: a mark above 0 keeps the reset layout (grade views shown, reply layout
			// hidden); isanswer 0 shows only the reply layout; anything else shows both the grade
			// views and the reply layout.
			if (questionList.get(groupPosition).getMark() > 0) {
				// 已经满意度
				holder.root.setBackgroundColor(Color.TRANSPARENT);
			} else if (0 == questionList.get(groupPosition).getIsanswer()) {
				// 未回复 未评价
				holder.gradeLayout.setVisibility(View.GONE);
				holder.gradeButton.setVisibility(View.GONE);
				holder.casePrompt.setVisibility(View.GONE);
				holder.replyLayoutRoot.setVisibility(View.VISIBLE);
			} else {
				// 已回复 未评价 评价
				holder.root.setBackgroundColor(Color.TRANSPARENT);
				holder.replyLayoutRoot.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One extra child for the closing reply/rating row, so even an empty detailList yields one
		// child per group.
		return detailList.size() + 1;
	}

	/**
	 * Returns the live list held by the adapter, the same one every group reads.
	 */
	public List<VelritoQuestionDetailEntity> getDetailList() {
		return detailList;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return questionList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(context, getId("velrito_cs_case_item",
					"layout"), null);
			holder.replyIcon = (ImageView) convertView.findViewById(getId(
					"eff_cs_reply_icon", "id"));
			holder.replyFlag = (ImageView) convertView.findViewById(getId(
					"eff_cs_reply_flag", "id"));
			holder.questionTitle = (TextView) convertView.findViewById(getId(
					"eff_cs_question_title", "id"));
			holder.questionType = (TextView) convertView.findViewById(getId(
					"eff_cs_question_type", "id"));
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// isanswer and mark together pick the state icon and label in setTitleAndIcon.
		int type = questionList.get(groupPosition).getIsanswer();
		String title = questionList.get(groupPosition).getTitle();
		setTitleAndIcon(type, questionList.get(groupPosition).getMark(),
				holder.questionType, holder.replyIcon);
		holder.questionTitle.setText(title);
		// The fold/unfold indicator follows the expanded flag passed in by the list.
		if (isExpanded) {
			holder.replyFlag.setBackgroundResource(getId("eff_case_unfold",
					"drawable"));
		} else {
			holder.replyFlag.setBackgroundResource(getId("eff_case_fold",
					"drawable"));
		}
		return convertView;
	}

	/**
	 * Resolves resources by name in the context's own package at run time; getIdentifier returns 0
	 * when no resource of that name and type exists.
	 */
	public int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public List<VelritoQuestionListEntity> getQuestionList() {
		return questionList;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Ratings are read only when the grade button is tapped, so changes here need no handling.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
	}

	/**
	 * Replaces the list shared by every group; getChildrenCount and getChildView read the new one
	 * from then on.
	 */
	public void setDetailList(List<VelritoQuestionDetailEntity> detailList) {
		this.detailList = detailList;
	}

	/**
	 * Sizes the closing row's controls for landscape with the width and height fractions passed to
	 * ScreenUtil.setViewLayoutParams, and fixes the rating bar at five whole stars.
	 */
	public void setLandScape(ScreenUtil su, ChildViewHolder holder) {
		su.setWidthAndHighByActivity(activity);
		su.setViewLayoutParams(holder.replyLayout, 0.53125f, 0.09166667f);
		su.setViewLayoutParams(holder.replayText, 0.4015625f, 0.072222225f);
		su.setViewLayoutParams(holder.replayButton, 0.090625f, 0.06388889f);
		su.setViewLayoutParams(holder.gradeButton, 0.225f, 0.097222224f);
		holder.grade.setStepSize(1.0F);
		holder.grade.setNumStars(5);
		ViewGroup.LayoutParams lay = holder.grade
				.getLayoutParams();
		// The rating bar height is picked by screen height: above 800 gives 52, exactly 720 gives
		// 34, 541 to 799 gives 30, and anything else, including exactly 800, gives 34.
		if (su.getScreenHeight() > 800) {
			lay.height = 52;
		} else if (su.getScreenHeight() == 720) {
			lay.height = 34;
		} else if (su.getScreenHeight() < 800 && su.getScreenHeight() > 540) {
			lay.height = 30;
		} else {
			lay.height = 34;
		}
		holder.grade.setLayoutParams(lay);
		System.out.println();
	}

	public void setQuestionList(List<VelritoQuestionListEntity> questionList) {
		this.questionList = questionList;
	}

	/**
	 * Portrait counterpart of setLandScape, with its own fractions and height thresholds.
	 */
	public void setVertical(ScreenUtil su, ChildViewHolder holder) {
		su.setWidthAndHighByActivity(activity);
		su.setViewLayoutParams(holder.replyLayout, 0.9388889f, 0.0515625f);
		su.setViewLayoutParams(holder.replayText, 0.7138889f, 0.040625f);
		su.setViewLayoutParams(holder.replayButton, 0.15833333f, 0.0359375f);
		su.setViewLayoutParams(holder.gradeButton, 0.4f, 0.053125f);
		holder.grade.setStepSize(1.0F);
		holder.grade.setNumStars(5);
		ViewGroup.LayoutParams lay = holder.grade.getLayoutParams();
		// Above 1280 gives 52, 961 to 1279 gives 30, and everything else, including exactly 1280
		// or 960, gives 34. For example, 1920 gives 52, 1080 gives 30 and 720 gives 34.
		if (su.getScreenHeight() > 1280) {
			lay.height = 52;
		} else if (su.getScreenHeight() < 1280 && su.getScreenHeight() > 960) {
			lay.height = 30;
		} else {
			lay.height = 34;
		}
		holder.grade.setLayoutParams(lay);
		System.out.println();
	}

	/**
	 * Sends a follow-up message for the question whose id is tagged on its EditText.
	 */
	private class MyReplyOnClick implements View.OnClickListener {
		private EditText replyText;

		/**
		 * 构造方法
		 * 
		 * @param replyText
		 *            回复内容
		 */
		public MyReplyOnClick(EditText replyText) {
			this.replyText = replyText;
			// The editor listener treats the Go action the same as tapping the reply button.
			this.replyText.setImeOptions(EditorInfo.IME_ACTION_GO);
			replyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO) {
						reply();
					}
					// Returning false lets the default editor handling continue after reply().
					return false;
				}
			});
		}

		@Override
		public void onClick(View v) {
			reply();
		}

		/**
		 * Checks run in order and stop at the first failure: blank text, then a length outside 6
		 * to 200, then a '%' sign, then no network. Only then is the reply sent and the loading
		 * state shown. The length is that of the untrimmed text, so "  hi  " (6 characters) passes
		 * although its trimmed form has 2.
		 */
		public void reply() {
			String content = replyText.getText().toString();
			if (content != null && !"".equals(content.trim())) {
				if (content.length() >= 6 && content.length() <= 200) {
					if (checkSpecialChar(content)) {
						activity.showToast(activity
								.getResString("eff_question_msg_error"));
					} else {
						if (!VelritoSDKUtil
								.checkNetworkState(activity)) {
							activity.showAlertDialog();
						} else {
							activity.getAction().userResponseQuestion(user,
									(Integer) replyText.getTag(), content);
							activity.showLoading();
						}
					}
				} else {
					activity.showToast(activity
							.getResString("eff_question_msg_size_error"));
				}
			} else {
				activity.showToast(activity
						.getResString("eff_question_msg_not_null"));
			}
		}
	}

	/**
	 * Returns true when the text contains '%' anywhere; "50% off" is rejected.
	 */
	private boolean checkSpecialChar(String str) {
		// 百分号
		String regEx = "%";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	/**
	 * Default closing-row state: messages and reply layout hidden, grade layout, button and prompt
	 * shown.
	 */
	private void resetView(ChildViewHolder holder) {
		holder.detailList.setVisibility(View.GONE);
		holder.replyLayoutRoot.setVisibility(View.GONE);
		holder.gradeLayout.setVisibility(View.VISIBLE);
		holder.gradeButton.setVisibility(View.VISIBLE);
		holder.casePrompt.setVisibility(View.VISIBLE);
	}

	/**
	 * Submits a rating for the question id tagged on its RatingBar.
	 */
	private class MyGradeOnClick implements View.OnClickListener {
		private RatingBar grade;

		public MyGradeOnClick(RatingBar grade) {
			this.grade = grade;

		}

		@Override
		public void onClick(View v) {

			// The cast truncates, though with step size 1 the rating is already whole. A rating of
			// 0 means no star was chosen and only shows a toast.
			int mark = (int) this.grade.getRating();
			if (mark < 1) {
				activity.showToast(activity.getResString("eff_cs_mark_null"));
			} else {
				activity.getAction().requestGiveMark(user, (Integer) this.grade.getTag(), mark);
				activity.showLoading();
			}
		}
	}

	/**
	 * Formats the eff_cs_detail_title template with a name and the date, then colors the start of
	 * the result. Type 0 uses the eff_cs string as the name and colors its first 2 characters.
	 * Other types use the given name and color as many characters as it has from index 0, which
	 * lines up with the name only if the template puts it first.
	 */
	private void setTitle(String name, String date, int type, TextView title) {
		String titleString = context
				.getString(getId("eff_cs_detail_title", "string"));
		String titleText = "";
		if (type == 0) {
			titleText = String.format(titleString,
					context.getString(getId("eff_cs", "string")), date);
		} else {
			titleText = String.format(titleString, name, date);
		}
		SpannableStringBuilder styleString;
		if (type == 0) {
			styleString = new SpannableStringBuilder(titleText);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffaac721);
			styleString.setSpan(colorSpan, 0, 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			styleString = new SpannableStringBuilder(titleText);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xfff08700);
			styleString.setSpan(colorSpan, 0, name.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		title.setText(styleString);
	}

	/**
	 * Picks the group's state icon and label: any nonzero mark gives the replyok pair whatever the
	 * type; with mark 0, type 0 gives the no-reply pair and type 1 the reply pair.
	 */
	private void setTitleAndIcon(int type, int mark, TextView title,
			ImageView icon) {
		String stateText = "";
		// With mark 0 and any other type, the icon is left unchanged, so a recycled row keeps its
		// old icon, and the label is empty.
		if (mark == 0) {
			if (type == 0) {
				icon.setBackgroundResource(getId("eff_noreply_icon",
						"drawable"));
				stateText = context.getString(getId("velrito_question_no_reply",
						"string"));
			} else if (type == 1) {
				icon.setBackgroundResource(getId("eff_reply_icon", "drawable"));
				stateText = context.getString(getId("velrito_question_reply",
						"string"));
			}
		} else {
			icon.setBackgroundResource(getId("eff_replyok_icon", "drawable"));
			stateText = context.getString(getId("velrito_question_reply_ok",
					"string"));
		}
		// The label color follows the same three cases; the last color is also the one setTitle
		// uses for type 0 titles.
		SpannableStringBuilder styleString = new SpannableStringBuilder(stateText);
		if (mark == 0 && type == 0) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffa4a4a4);
			styleString.setSpan(colorSpan, 0, stateText.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else if (mark == 0 && type == 1) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xfff08700);
			styleString.setSpan(colorSpan, 0, stateText.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffaac721);
			styleString.setSpan(colorSpan, 0, stateText.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		title.setText(styleString);
	}
}
