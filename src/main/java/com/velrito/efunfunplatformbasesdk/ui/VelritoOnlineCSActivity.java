/*
 * Shows a customer-service question form that collects a title, a question type from a spinner and
 * a message, checks them locally and hands them to the injected action for sending. init fills the
 * spinner and keeps qsType in step with the selection. onCreate keeps the user passed in by the
 * caller so it can be forwarded later. onClick validates the input and starts the request; the
 * result comes back through requestSuccess or requestFail, and both hide the loading indicator
 * shown before sending. setLandScape and setVertical size and place the form as fractions of the
 * screen dimensions for each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoOnlineCSAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentViewInject(defType = "layout", name = "velrito_onlinecs_layout")
public class VelritoOnlineCSActivity  extends VelritoBaseView  {
	
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_back",onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_cs_text")
	private TextView eff_cs_text;
	
	@ViewInject(name = "eff_question_title")
	private LinearLayout questionTitle;
	@ViewInject(name = "eff_question_title_text")
	private TextView questionText;
	@ViewInject(name = "eff_question_input_title")
	private EditText inputTitle;
	@ViewInject(name = "eff_question_tyte")
	private LinearLayout questionType;
	@ViewInject(name = "eff_question_type_text")
	private TextView typeText;
	@ViewInject(name = "eff_question_type_select")
	private Spinner type;
	
	@ViewInject(name = "eff_question_msg")
	private LinearLayout questionMsg;
	@ViewInject(name = "eff_question_msg_text")
	private TextView msgText;
	@ViewInject(name = "eff_question_input_msg")
	private EditText inputMsg;
	@ViewInject(name = "eff_submit",onClick = "onClick")
	private TextView submit;
	private VelritoUser user;
	/**
	 * The default "11" is sent if the spinner's listener has not fired yet; after that it holds
	 * the value at the selected position.
	 */
	private String qsType = "11";
	/**
	 * Parallel to the spinner's display array: entry i here is the value sent for the item shown
	 * at position i, so both arrays need the same order, and this one needs at least as many
	 * entries.
	 */
	private String [] question_type_list_value = null;
	
	@ActionInject
	private VelritoOnlineCSAction action;
	
	/**
	 * 判断字符串是否包含特殊字符
	 * 
	 * @param str
	 * @return 如果存在特殊符号返回true，否则返回false
	 */
	private boolean checkSpecialChar(String str) {
		// The pattern is only a literal '%', so find() returns true as soon as one percent sign
		// occurs anywhere: "50% off" gives true and "fifty off" gives false. A null str would make
		// matcher throw NullPointerException; callers pass text read from EditText fields.
		Pattern p = Pattern.compile("%");
		Matcher m = p.matcher(str);
		return m.find();
	}
	@Override
	public void init() {
		super.init();
		// Both resource arrays are looked up by name at run time through getIdentifier rather than
		// through R constants.
		question_type_list_value = this.getResources().getStringArray(this.getResources().getIdentifier("cs_question_type_list_value",
				"array", this.getPackageName()));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				this.getResources().getIdentifier("eff_question_type_arry", "array", this.getPackageName()), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the value array, so a display array longer than the value array
				// would throw ArrayIndexOutOfBoundsException here.
				qsType = question_type_list_value[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	/**
	 * Bound to both eff_back and submit through the ViewInject onClick attribute; any view other
	 * than eff_back is treated as submit.
	 */
	public void onClick(View v) {
		if(v == eff_back){
			this.finish();
		}else{
			// The network is checked before the fields are read, so when offline the form is not
			// validated at all.
			if (!VelritoSDKUtil.checkNetworkState(this)) {
				showToast(this.getResString("eff_no_network"));
				return;
			}
			String title = inputTitle.getText().toString();
			String msg = inputMsg.getText().toString();
			
			// Checks run in a fixed order and only the first failing one shows a toast: empty
			// fields, then lengths, then '%'.
			if (title == null || "".equals(title.trim())) {
				showToast(this.getResString("eff_question_title_not_null"));
			}else if(msg == null || "".equals(msg.trim())){
				showToast(this.getResString("eff_question_msg_not_null"));
			}else if(!(title.length() >= 6 && title.length() <= 50)){
				showToast(this.getResString("eff_question_title_size_error"));
			}else if(!(msg.length() >= 6 && msg.length() <= 200)){
				showToast(this.getResString("eff_question_msg_size_error"));
			}else if(this.checkSpecialChar(title)){
				showToast(this.getResString("eff_question_title_error"));
			}else if(this.checkSpecialChar(msg)){
				showToast(this.getResString("eff_question_msg_error"));
			}else{
				// The loading indicator stays up until requestSuccess or requestFail calls
				// disLoading.
				this.showLoading();
				action.sendQuestion(title, msg, qsType);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null if the caller put no "userinfo" extra; the value is only read again when it is
		// forwarded after a successful submit.
		user = this.getIntent().getParcelableExtra("userinfo");
	}
	@Override
	public void requestFail(Form form) {
		this.disLoading();
		// If the device is offline when the request fails, an alert dialog is shown instead of the
		// generic failure toast.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
			return;
		}
		showToast(this.getResString("eff_send_question_fail"));
	}
	@Override
	public void requestSuccess(Form form) {
		this.disLoading();
		Map<String, Object> data = form.getData();
		Integer code = (Integer)data.get("code");
		String msg = (String)data.get("message");
		// The server's message is shown for every response, whatever the code.
		showToast(msg);
		if (code == 4900) {
			//提交成功，跳转到历史列表界面
			Intent intent = new Intent(this, VelritoCsCaseActivity.class);
			intent.putExtra("userinfo", user);
			this.startActivity(intent);
			// finish removes the form, so going back from the case list does not return to it.
			this.finish();
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f,0.083333336f );
		su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		su.setViewLayoutMagin(eff_cs_text, 0.15277778f, 1);
		
		
		su.setViewLayoutParams(questionTitle, 0.53125f,  0.097222224f);
		su.setViewLayoutParams(questionMsg, 0.8046875f,  0.3472222f);
		su.setViewLayoutParams(questionType, 0.3515625f,  0.097222224f);
		su.setViewLayoutParams(submit, 0.1296875f,  0.09166667f);
		
		// This copy constructor receives the params as ViewGroup.LayoutParams and keeps only width
		// and height, so margins and rules from the layout file are dropped and only those set
		// below apply.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		lp.topMargin = (int)(0.28333333f * su.getScreenHeight());
		// Margins are fractions of getScreenHeight or getScreenWidth truncated to int; with a
		// width of 1280 this left margin is (int)(0.09375 * 1280) = 120.
		lp.leftMargin = (int)(0.09375f * su.getScreenWidth());
		questionTitle.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		lp.topMargin = (int)(0.40f * su.getScreenHeight());
		lp.leftMargin = (int)(0.09375f * su.getScreenWidth());
		questionType.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		lp.topMargin = (int)(0.51111114f * su.getScreenHeight());
		lp.leftMargin = (int)(0.09375f * su.getScreenWidth());
		questionMsg.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		lp.topMargin = (int)(0.86944443f * su.getScreenHeight());
		lp.rightMargin = (int)(0.1f * su.getScreenWidth());
		// The submit button is anchored to the right edge, so its rightMargin, not a leftMargin,
		// sets its horizontal position.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(lp);
		// Landscape text sizes follow screen height: a height of 720 gives labels of about 40 px
		// and input text of about 28 px. The sizes are set in raw pixels, so density scaling does
		// not apply.
		float labelSize = 0.055555556f * su.getScreenHeight();
		float textsize = 0.03888889f * su.getScreenHeight();
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
	}

	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f,0.05781250f );
		su.setViewLayoutMagin(eff_logo, 0.01562500f, 1);
		su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		su.setViewLayoutMagin(eff_cs_text, 0.125f, 1);
		
		
		su.setViewLayoutParams(questionTitle, 0.94444440f,  0.05468750f);
		su.setViewLayoutParams(questionMsg, 0.94444440f,  0.28125000f);
		su.setViewLayoutParams(questionType, 0.6250f,  0.05468750f);
		su.setViewLayoutParams(submit, 0.23055555f,  0.05468750f);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(questionTitle.getLayoutParams());
		lp.topMargin = (int)(0.1953125f * su.getScreenHeight());
		lp.leftMargin = (int)(0.022222223f * su.getScreenWidth());
		questionTitle.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(questionType.getLayoutParams());
		lp.topMargin = (int)(0.265625f * su.getScreenHeight());
		lp.leftMargin = (int)(0.022222223f * su.getScreenWidth());
		questionType.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(questionMsg.getLayoutParams());
		lp.topMargin = (int)(0.3359375f * su.getScreenHeight());
		lp.leftMargin = (int)(0.022222223f * su.getScreenWidth());
		questionMsg.setLayoutParams(lp);
		lp = new RelativeLayout.LayoutParams(submit.getLayoutParams());
		lp.topMargin = (int)(0.5703125f * su.getScreenHeight());
		lp.rightMargin = (int)(0.033333335f * su.getScreenWidth());
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		submit.setLayoutParams(lp);
		
		
		// Portrait text sizes follow screen width instead: a width of 720 gives the same 40 px
		// labels and 28 px input text.
		float labelSize = 0.055555556f * su.getScreenWidth();
		float textsize = 0.03888889f * su.getScreenWidth();
		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		msgText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,  labelSize);
		inputTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
		inputMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textsize);
	}
}
