/*
 * Registration activity whose views and VelritoRegAction are filled by annotation; it checks
 * username, password and confirmation and sends them with false as the phone flag. init wires the
 * submit button, the back button and the Go key on the email field to velritoRegist or finish.
 * Replies come back through requestSuccess or requestFail. For request type 2, code 1000 saves the
 * returned user with the loginType read in onCreate and reports the registration; any other code
 * toasts the server message and hides loading.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

/**
 * Registration screen whose layout is injected by name. It sends a non-phone registration through
 * VelritoRegAction.
 */
@ContentViewInject(name = "velrito_regist_layout")
public class VelritoRegistActivity extends VelritoBaseView implements
		View.OnClickListener {

	/**
	 * Read from the "logintype" extra in onCreate and null when that extra is absent; it is passed
	 * to saveLoginInfo after a successful registration.
	 */
	private String loginType;

	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;

	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;

	@ViewInject(name = "eff_back")
	private Button eff_back;

	@ViewInject(name = "eff_regist_text")
	private TextView eff_regist_text;

	@ViewInject(name = "eff_reg_username_layout")
	private RelativeLayout eff_reg_username_layout;

	@ViewInject(name = "eff_reg_password_layout")
	private RelativeLayout eff_reg_password_layout;

	@ViewInject(name = "eff_reg_confirm_password_layout")
	private RelativeLayout eff_reg_confirm_password_layout;

	@ViewInject(name = "eff_reg_email_layout")
	private RelativeLayout eff_reg_email_layout;

	@ViewInject(name = "eff_login_button")
	private Button eff_login_button;

	@ViewInject(name = "eff_reg_username_input")
	private EditText eff_reg_username_input;

	@ViewInject(name = "eff_reg_password_input")
	private EditText eff_reg_password_input;

	@ViewInject(name = "eff_reg_confirm_password_input")
	private EditText eff_reg_confirm_password_input;

	@ViewInject(name = "eff_reg_email_input")
	private EditText eff_reg_email_input;

	@ActionInject
	private VelritoRegAction action;

	@Override
	public void init() {

		// Base setup runs before the listeners below are attached to the injected views.
		super.init();

		eff_login_button.setOnClickListener(this);

		eff_back.setOnClickListener(this);

		// Go on the last field submits like the button; returning false leaves the key event to
		// default handling.
		eff_reg_email_input.setImeOptions(EditorInfo.IME_ACTION_GO);

		eff_reg_email_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					velritoRegist();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Views are compared by identity, and clicks on any other view do nothing.
		if (v == eff_login_button) {
			velritoRegist();
		} else if (v == eff_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loginType = getIntent().getStringExtra("logintype");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called for back, but every key code, back included, is still passed on to
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
		}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void requestFail(Form form) {
		// Loading is hidden first. The network check then separates an offline device, which gets
		// an alert dialog, from a failed request on a working network, which gets a toast.
		disLoading();
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			showToast(getResString("velrito_network_fail"));
		}
	}

	@Override
	public void requestSuccess(Form form) {
		// Only request type 2 is handled. "code" must be an Integer in the data map, or the cast
		// or unboxing throws.
		switch (form.getRequestType()) {
		case 2: {

			Map<String, Object> data = form.getData();
			int resultCode = (Integer) data.get("code");
			// The 1000 branch saves the user with false and loginType and sends a registration
			// event with an empty string. Loading is not hidden in this branch.
			if (1000 == resultCode) {
				VelritoUser user = (VelritoUser) data.get("userinfo");

				VelritoBasePlatform.getInstance().saveLoginInfo(this,
						user, false, loginType);

				// 注册统计
				VelritoAdUtilNew.getInstance()
						.doVelritoRegistActivityRegistration(
								getApplicationContext(), "");

			} else {
				// A missing "message" entry makes toString throw a NullPointerException before the
				// toast.
				String msg = data.get("message").toString();
				showToast(msg);
				disLoading();
			}
		}
			break;
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();

		// Landscape text follows screen height, so all four inputs get 0.0389 × 720 ≈ 28 px on a
		// 720 px tall screen.
		float baseTextSize = su.getScreenHeight() * 0.038888888889f;

		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.08333333333f);
		// Each row is given as fractions through su. The margins below then stack the rows at
		// 0.264, 0.383, 0.506, 0.625 and 0.764, each row 0.1 high.
		su.setViewLayoutParams(eff_reg_username_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_reg_password_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_reg_confirm_password_layout, 0.7984375f,
				0.1f);
		su.setViewLayoutParams(eff_reg_email_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_login_button, 0.7984375f, 0.1f);

		// margin direction: 1 = column, 3 = row
		su.setViewLayoutMagin(eff_logo, 0.0208333333333f, 1);
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		su.setViewLayoutMagin(eff_regist_text, 0.1527777777f, 1);
		su.setViewLayoutMagin(eff_reg_username_layout, 0.2638888888f, 1);
		su.setViewLayoutMagin(eff_reg_password_layout, 0.3833333333f, 1);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 0.5055555555f,
				1);
		su.setViewLayoutMagin(eff_reg_email_layout, 0.6250f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.7638888888f, 1);

		eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);

	}

	@Override
	public void setVertical() {
		super.setVertical();

		// Portrait text follows screen width instead, so a 720 px wide screen also gives 28 px.
		float baseTextSize = su.getScreenWidth() * 0.038888888889f;

		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888888888889f, 0.0578125f);
		// Portrait rows are 0.0625 high and are stacked by the margins below from 0.198 to 0.50.
		su.setViewLayoutParams(eff_reg_username_layout, 0.88888888889f, 0.0625f);
		su.setViewLayoutParams(eff_reg_password_layout, 0.88888888889f, 0.0625f);
		su.setViewLayoutParams(eff_reg_confirm_password_layout,
				0.88888888889f, 0.0625f);
		su.setViewLayoutParams(eff_reg_email_layout, 0.88888888889f, 0.0625f);
		su.setViewLayoutParams(eff_login_button, 0.88888888889f, 0.0625f);

		// margin direction: 1 = column, 3 = row
		su.setViewLayoutMagin(eff_logo, 0.0156250f, 1);
		su.setViewLayoutMagin(eff_back, 0.0555555555f, 3);
		su.setViewLayoutMagin(eff_regist_text, 0.1250f, 1);
		su.setViewLayoutMagin(eff_reg_username_layout, 0.1984375f, 1);
		su.setViewLayoutMagin(eff_reg_password_layout, 0.2687500f, 1);
		su.setViewLayoutMagin(eff_reg_confirm_password_layout, 0.3390625f, 1);
		su.setViewLayoutMagin(eff_reg_email_layout, 0.4125f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.50f, 1);

		eff_reg_username_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_confirm_password_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
		eff_reg_email_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				baseTextSize);
	}

	/***
	 * 注册
	 */
	private void velritoRegist() {

		// This form checks only emptiness and password confirmation. There are no length or format
		// rules like those in VelritoRegBody.
		String username = eff_reg_username_input.getText().toString();
		String password = eff_reg_password_input.getText().toString();
		String confirmPassword = eff_reg_confirm_password_input.getText()
				.toString();
		String email = eff_reg_email_input.getText().toString();
		// The checks run in order, and the first failure toasts and returns. The network is
		// checked only after the input passes.
		if (TextUtils.isEmpty(username)) {

			showToast(ResLoader.getString(this, "eff_reg_name_not_null"));

			return;
		}

		if (TextUtils.isEmpty(password)) {
			showToast(ResLoader.getString(this, "eff_reg_pw_not_null"));
			return;
		}

		if (TextUtils.isEmpty(confirmPassword)) {
			showToast(ResLoader.getString(this, "eff_reg_conpw_not_null"));
			return;
		}

		if (!password.equals(confirmPassword)) {
			showToast(ResLoader.getString(this, "eff_reg_conpw_error"));
			return;
		}

		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
			return;
		}

		// Loading is shown before the request. requestFail, or a non-1000 code in requestSuccess,
		// hides it again.
		showLoading();
		action.userRegister(username, password, false);
	}

}
