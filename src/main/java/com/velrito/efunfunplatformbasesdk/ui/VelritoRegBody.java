/*
 * Builds the registration form view and checks its input before handing the name and password to
 * VelritoRegAction. The constructor inflates the layout by resource name and fills the annotated
 * fields, so getView is usable right after construction. The host then calls setLandScape or
 * setVertical to size the rows, and only those two attach the submit click listener; the Go key on
 * the confirm field works from initView onward. velritoReg runs its checks in a fixed order, stops
 * at the first failure with a toast on the activity, and shows loading and calls userRegister only
 * when every check passes.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.velrito.view.annotation.ViewInject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册布局管理类
 */
public class VelritoRegBody implements View.OnClickListener {

	private Context context;

	private View view;

	/**
	 * True for a phone-number form, false for an account or email form; it switches the hint, the
	 * keyboard type and the name checks in velritoReg.
	 */
	private boolean isPhone = true;

	@ViewInject(name = "eff_reg_name", defType = "id")
	private LinearLayout name;

	@ViewInject(name = "eff_reg_password", defType = "id")
	private LinearLayout pw;

	@ViewInject(name = "eff_reg_confirm_password", defType = "id")
	private LinearLayout conpw;

	@ViewInject(name = "eff_reg_name_text", defType = "id")
	private TextView nameText;

	@ViewInject(name = "eff_reg_pw_text", defType = "id")
	private TextView pwText;

	@ViewInject(name = "eff_reg_conpw_text", defType = "id")
	private TextView conpwText;

	@ViewInject(name = "eff_reg_input_name", defType = "id")
	private EditText inputName;

	@ViewInject(name = "eff_reg_input_pw", defType = "id")
	private EditText inputPw;

	@ViewInject(name = "eff_reg_input_conpw", defType = "id")
	private EditText inputConPw;

	@ViewInject(name = "eff_submit", defType = "id")
	private TextView submit;

	private VelritoRegActivity activity;

	private VelritoRegAction action;

	private String phoneNum;

	public VelritoRegBody(Context context, VelritoRegActivity activity,
			boolean isPhone, VelritoRegAction action) {
		super();
		// Fields are stored before initView because initView reads context and isPhone.
		this.context = context;
		this.activity = activity;
		this.isPhone = isPhone;
		this.action = action;
		initView();
	}

	private void initView() {
		// The layout is looked up by name at runtime; an unknown name gives id 0, which inflate
		// cannot resolve.
		view = View.inflate(this.context, context.getResources()
				.getIdentifier("velrito_reg_body", "layout",
						context.getPackageName()), null);
		// Fills the @ViewInject fields from the inflated view, and every line after this one
		// dereferences them.
		ViewUtil.inject(this, view, context);
		// Only the non-phone form swaps the hint and the keyboard to email text; the phone form
		// keeps the layout's own settings.
		if (!isPhone) {
			this.inputName.setHint(getString("eff_reg_input_name_email"));
			this.inputName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		}
		inputConPw.setImeOptions(EditorInfo.IME_ACTION_GO);
		inputConPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					velritoReg();
				}
				// Returning false leaves the key event to default handling after the submit
				// attempt.
				return false;
			}
		});
	}

	/**
	 * The order is empty fields, password length, non-phone name length and format, password
	 * match, then network. Example: password "abc12" (5 chars) stops at the length check even when
	 * the confirmation differs.
	 */
	public void velritoReg() {
		String inputNam = inputName.getText().toString();
		String inputPass = inputPw.getText().toString();
		String inputConPass = inputConPw.getText().toString();
		if (TextUtils.isEmpty(inputNam)) {
			activity.showToast(getString("eff_reg_name_not_null"));
			return;
		}
		if (TextUtils.isEmpty(inputPass)) {
			activity.showToast(getString("eff_reg_pw_not_null"));
			return;
		}
		if (TextUtils.isEmpty(inputConPass)) {
			activity.showToast(getString("eff_reg_conpw_not_null"));
			return;
		}

		// Bounds are inclusive: 6 and 32 characters pass, 5 and 33 fail.
		if (inputPass.length() < 6) {
			activity.showToast(getString("eff_reg_pw_little"));
			return;
		}
		if (inputPass.length() > 32) {
			activity.showToast(getString("eff_reg_pw_much"));
			return;
		}
		// A phone-number name is only checked for being non-empty. A non-phone name must be 6 to
		// 32 characters.
		if ((!isPhone && inputNam.length() < 6)
				|| (!isPhone && inputNam.length() > 32)) {
			activity.showToast(getString("eff_reg_by_email_error"));
			return;
		}
		// A name containing both '@' and '.' is treated as an email and goes through
		// validateEmail. Any other non-phone name, such as "player01", goes through
		// validateAccount instead.
		if (!isPhone && inputNam.contains("@") && inputNam.contains(".")) {
			if (!VelritoSDKUtil.validateEmail(inputNam)) {
				activity.showToast(getString("eff_reg_email_format_error"));
				return;
			}
		} else if (!isPhone && !VelritoSDKUtil.validateAccount(inputNam)) {
			activity.showToast(getString("eff_reg_account_format_error"));
			return;
		}

		if (!inputPass.equals(inputConPass)) {
			activity.showToast(getString("eff_reg_conpw_error"));
			return;
		}

		// Network is checked last, so input errors are reported even while offline.
		if (!VelritoSDKUtil.checkNetworkState(context)) {
			activity.showAlertDialog();
			return;
		}

		// Loading is shown before the request is sent; nothing in this class hides it again.
		activity.showLoading();
		action.userRegister(inputNam, inputPass, isPhone);
	}

	public String getString(String s) {
		// An unknown name gives id 0, and context.getString(0) throws Resources.NotFoundException.
		int strId = context.getResources().getIdentifier(s, "string",
				context.getPackageName());
		return context.getString(strId);
	}

	public View getView() {
		return view;
	}

	public boolean isNumeric(String str) {
		// The * quantifier lets the empty string match, so "" and "123" give true and "12a" gives
		// false.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		velritoReg();
	}

	/**
	 * Landscape sizes text from screen height. On a 720 px tall screen, labels get 0.0556 × 720 =
	 * 40 px, inputs 0.0389 × 720 = 28 px and the button 0.0694 × 720 = 50 px.
	 */
	public void setLandScape(ScreenUtil su) {
		su.setViewLayoutParams(name, 0.8125f, 0.0972222222222222222222222f);
		su.setViewLayoutParams(pw, 0.8125f, 0.0972222222222222222222222f);
		su.setViewLayoutParams(conpw, 0.8125f, 0.0972222222222222222222222f);
		su.setViewLayoutParams(submit, 0.8125f, 0.0972222222222222222222222f);

		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenHeight());
		pwText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenHeight());
		conpwText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenHeight());

		inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenHeight());
		inputPw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenHeight());
		inputConPw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenHeight());
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenHeight());

		// Building new params from the current ones keeps the width and height set above and only
		// overwrites the margins. The int cast truncates, so the rows sit at 56, 148, 240 and 370
		// px on a 720 px tall screen, each indented 0.09375 of the width.
		RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(
				name.getLayoutParams());
		nameLP.topMargin = (int) (0.0777777777777777777777778f * su
				.getScreenHeight());
		nameLP.leftMargin = (int) (0.09375f * su.getScreenWidth());
		name.setLayoutParams(nameLP);

		RelativeLayout.LayoutParams pwLP = new RelativeLayout.LayoutParams(
				pw.getLayoutParams());
		pwLP.topMargin = (int) (0.205555555555555555555556f * su
				.getScreenHeight());
		pwLP.leftMargin = (int) (0.09375f * su.getScreenWidth());
		pw.setLayoutParams(pwLP);

		RelativeLayout.LayoutParams conpwLP = new RelativeLayout.LayoutParams(
				conpw.getLayoutParams());
		conpwLP.topMargin = (int) (0.3333333333333333333333f * su
				.getScreenHeight());
		conpwLP.leftMargin = (int) (0.09375f * su.getScreenWidth());
		conpw.setLayoutParams(conpwLP);

		RelativeLayout.LayoutParams loginLP = new RelativeLayout.LayoutParams(
				submit.getLayoutParams());
		loginLP.topMargin = (int) (0.5138888888f * su.getScreenHeight());
		loginLP.leftMargin = (int) (0.09375f * su.getScreenWidth());
		submit.setLayoutParams(loginLP);

		// The submit listener is attached here and in setVertical rather than in initView.
		submit.setOnClickListener(this);
	}

	/**
	 * Portrait mirrors setLandScape but scales text by screen width and indents by 0.0278 of the
	 * width. On a 720 px wide screen that still gives labels 40 px, inputs 28 px and the button 50
	 * px, with rows at 0.0625, 0.1453, 0.2281 and 0.3844 of the height.
	 */
	public void setVertical(ScreenUtil su) {
		su.setViewLayoutParams(name, 0.9444444444444444444444444f, 0.0625f);
		su.setViewLayoutParams(pw, 0.9444444444444444444444444f, 0.0625f);
		su.setViewLayoutParams(conpw, 0.9444444444444444444444444f, 0.0625f);
		su.setViewLayoutParams(submit, 0.9444444444444444444444444f, 0.0625f);

		nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenWidth());
		pwText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenWidth());
		conpwText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.0555555555555555555555556f * su.getScreenWidth());

		inputName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenWidth());
		inputPw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenWidth());
		inputConPw.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.03888889f * su.getScreenWidth());
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				0.06944445f * su.getScreenWidth());

		RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(
				name.getLayoutParams());
		nameLP.topMargin = (int) (0.0625f * su.getScreenHeight());
		nameLP.leftMargin = (int) (0.0277777777777777777777778f * su
				.getScreenWidth());
		name.setLayoutParams(nameLP);

		RelativeLayout.LayoutParams pwLP = new RelativeLayout.LayoutParams(
				pw.getLayoutParams());
		pwLP.topMargin = (int) (0.145312500f * su.getScreenHeight());
		pwLP.leftMargin = (int) (0.0277777777777777777777778f * su
				.getScreenWidth());
		pw.setLayoutParams(pwLP);

		RelativeLayout.LayoutParams conpwLP = new RelativeLayout.LayoutParams(
				conpw.getLayoutParams());
		conpwLP.topMargin = (int) (0.2281250000f * su.getScreenHeight());
		conpwLP.leftMargin = (int) (0.0277777777777777777777778f * su
				.getScreenWidth());
		conpw.setLayoutParams(conpwLP);

		RelativeLayout.LayoutParams loginLP = new RelativeLayout.LayoutParams(
				submit.getLayoutParams());
		loginLP.topMargin = (int) (0.384375000f * su.getScreenHeight());
		loginLP.leftMargin = (int) (0.0277777777777777777777778f * su
				.getScreenWidth());
		submit.setLayoutParams(loginLP);

		submit.setOnClickListener(this);
	}

}
