/*
 * Runs the screen that binds a guest account to an account name or email and a password. onCreate
 * reads the user, server, bind type and role from the intent; the submit button or the keyboard's
 * Go action calls bindUser, which checks the input, the network and the machine code before
 * sending the request through the injected action. The server's reply comes back through
 * requestSuccess or requestFail. On success the stored account name and intent data are reused to
 * save bind state and, depending on the bind type, to start the payment or customer-service flow.
 * setLandScape and setVertical size and place the views as fractions of the screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.velrito.efunfunplatformbasesdk.action.VelritoBindAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Map;

/**
 * 创建游客账户绑定页面
 */
@ContentViewInject(defType = "layout", name = "velrito_bind")
public class VelritoBindActivity extends VelritoBaseView {
	/**
	 * Used as the log tag when the saved bind info is logged in requestSuccess.
	 */
	private String TAG = this.getClass().getSimpleName();
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	/**
	 * The onClick value names the onClick method below, which handles both this button and submit.
	 */
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_bind_title")
	private TextView eff_bind_title;

	@ViewInject(defType = "id", name = "eff_bind_name_layout")
	private RelativeLayout accountLayout;
	@ViewInject(defType = "id", name = "eff_bind_password_layout")
	private RelativeLayout passwordLayout;
	@ViewInject(defType = "id", name = "eff_reg_confirm_password")
	private RelativeLayout sec_passwordLayout;
	@ViewInject(defType = "id", name = "eff_bind_submit", onClick = "onClick")
	private Button submit;

	@ViewInject(name = "eff_bind_input_name")
	private EditText account;
	@ViewInject(name = "eff_bind_input_pw")
	private EditText password;
	@ViewInject(name = "eff_bind_input_conpw")
	private EditText sec_password;

	/**
	 * Sends the bind request; its result arrives in requestSuccess or requestFail.
	 */
	@ActionInject
	private VelritoBindAction action;

	/**
	 * userInfo must be present when binding, since bindUser reads its login id; it is also passed
	 * on to the follow-up flows.
	 */
	private VelritoUser userInfo;
	private VelritoServerInfo server;
	private String bindType;
	private String role;
	/**
	 * Set in bindUser just before the request and read in requestSuccess, so the saved account
	 * always matches the name that was sent.
	 */
	private String accountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userInfo = getIntent().getParcelableExtra("userinfo");
		server = getIntent().getParcelableExtra("serverinfo");
		bindType = getIntent().getStringExtra("bindtype");
		role = getIntent().getStringExtra("role");

	    sec_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {				
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action submits; returning false leaves the editor's default handling
				// in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					bindUser();
				}
				return false;
			}
		});
	}

	/**
	 *  校验用户输入，不合法时提示用户
	 * @return  true:用户输入非法，false:用户输入合法
	 */
	private boolean hasInvalidInput(){
		// Checks run in order and the first failure shows its toast and returns true, so the user
		// sees one message at a time.
		boolean isError = true;
		String acc = account.getText().toString().trim();
		String pw = password.getText().toString().trim();
		String conPw = sec_password.getText().toString().trim();

		// The trimmed account must be 6 to 32 characters; for example "abc12" (5 characters) fails
		// here.
		if (acc == null || acc.equals("") || acc.length() < 6
				|| acc.length() > 32) {
			showToast(getResString("eff_reg_account_format_hint"));
			return isError;
		}
		if(acc.length()>32){
			showToast(getResString("eff_reg_input_name_email"));
			return isError;
		}
		if (acc.contains("@") && acc.contains(".")) {
			if(!VelritoSDKUtil.validateEmail(acc)){
				showToast(getResString("eff_reg_email_format_error"));
				return isError;
			}
		} else {
			if(!VelritoSDKUtil.validateAccount(acc)){
				showToast(getResString("eff_reg_account_format_error"));
				return isError;
			}
		}
		// Both passwords need at least 6 characters after trimming and must match; "secret1" with
		// "secret2" passes the length checks but shows the mismatch toast.
		if (pw.equals("") || pw.length() < 6) {
			showToast(getResString("velrito_password_limit"));
			return isError;
		} else if (conPw.equals("") || conPw.length() < 6) {
			 showToast(getResString("eff_reg_se_pw_limit"));
			return isError;
		} else if(!conPw.equals(pw)){
			 showToast(getResString("eff_reg_conpw_error"));
			return isError;
		}
		isError = false;
		return isError;
	};
	
	/**
	 * Validation, network check and machine code come before showLoading, so an early return never
	 * leaves the loading view on screen.
	 */
	private void bindUser() {
		// 如果请求参数不符合规定直接返回
		if (hasInvalidInput()) {
			return;
		}
		
		// 如果没有网络连接，让用户去连接网络
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
			return;
		}
		// 获取机器码
		String macAddress = VelritoSDKUtil.getMachineCode(this);
		// A null or empty machine code stops the bind, because the request needs it.
		if (!(macAddress != null && !"".equals(macAddress))) {
			showToast(getResString("velrito_get_mac_fail"));
			return;
		}
		showLoading();
		// The trimmed text that validation checked is sent and stored as accountName.
		accountName=account.getText().toString().trim();
		// The login id comes from the intent's user and the key from the platform singleton.
		action.userBind(accountName, password.getText().toString().trim(), userInfo.getLoginId(),macAddress,VelritoBasePlatform.getInstance().getKey());
	}

	/**
	 * The two checks are separate ifs, each matching its own view.
	 */
	public void onClick(View v) {
		if (v == eff_back) {
			finish();
		}
		if (v == submit) {
			bindUser();
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// 处理服务器返回数据
		if (form.getRequestType() == 4) {
			Map<String, Object> data = form.getData();
			int code = (Integer) data.get("code");
			// 10000 means success. Only the bind listener's call needs a registered listener; saving
			// the login, setting bind state, writing the files, continuing to the next flow and
			// finishing always run.
			if (code == 10000) {
				showToast(getResString("eff_bind_suc"));
				VelritoUser user = (VelritoUser) data.get("user");
				if (VelritoBasePlatform.getInstance().getBindListener() != null) {
					// 返回绑定后的用户信息
					VelritoBasePlatform.getInstance().getBindListener()
							.onBindResult(user);
				}
				VelritoBasePlatform.getInstance().saveLoginInfo(this, user, true, "");
				VelritoBasePlatform.getInstance().setIsBindState(this, true);
				VelritoBasePlatform.getInstance().setBindAccount(this, accountName);
				// 写入新的bind状态，以及bind的账号
				if (FileUtil.isSdCardAvailable()) {
					try {
						FileUtil.writeFile(FileUtil.getSdCardPath()
								+ "/velrito/" + "NAYSQ",
								"isBindState_file.db", "true");
						FileUtil.writeFile(FileUtil.getSdCardPath()
								+ "/velrito/" + "NAYSQ",
								"bindAccount_file.db",
								accountName);
						// Decodes a drawable and saves it with the account name through
						// VelritoBitmapUtil, then logs the returned result.
						String saveResult = VelritoBitmapUtil.saveVelritoCountBitmap(VelritoBindActivity.this, BitmapFactory.decodeResource(getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save")),accountName);
						VelritoLog.e(TAG, "save bind info : "+saveResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// 如果bindTyoe为支付，进入支付流程
				if ("pay_bind_type".equals(bindType)) {
					VelritoBasePlatform.getInstance().obvaNia(this,
							userInfo, server, role,
							getIntent().getStringExtra("rid"),
							VelritoBasePlatform.getInstance().getBindListener(),
							VelritoBasePlatform.getInstance()
									.getPageCloseListener());
				}
				// 如果bindTyoe为游戏客服，进入游戏客服流程
				else if ("cs_bind_type".equals(bindType)) {
					VelritoBasePlatform.getInstance().velritoCSCenter(this,
							userInfo, server, role,
							VelritoBasePlatform.getInstance().getBindListener());
				}
				// 退出bind界面
				finish();
			} else if (code == 10003) {
				showToast(getResString("eff_bind_fail_10003"));
			} else if (code == 10004) {
				showToast(getResString("eff_bind_fail_10004"));
			} else if (code == 10005) {
				showToast(getResString("eff_bind_fail_10005"));
			} else {
				showToast(getResString("eff_bind_fail") + getResString("velrito_error_code") + code);
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		// Any failed request dismisses the loading view and shows the network failure toast.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void setLandScape() {
		// In landscape, heights, margins and text sizes scale with screen height; on a 720 px tall
		// screen the inputs get 0.03888889 × 720 = 28 px text and the submit button 50 px.
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125F);
		su.setViewLayoutParams(eff_logo, 0.1828125F,
				0.083333336F);
		su.setViewLayoutParams(accountLayout, 0.7984375F,
				0.1F);
		su.setViewLayoutParams(passwordLayout, 0.7984375F,
				0.1F);
		su.setViewLayoutParams(sec_passwordLayout, 0.7984375F,
				0.1F);
		su.setViewLayoutParams(submit, 0.7984375F,
				0.1F);
		// 设置边距
		su.setViewLayoutMagin(eff_logo, 0.020833334F, 1);
		su.setViewLayoutMagin(eff_back, 0.1F, 3);
		su.setViewLayoutMagin(eff_bind_title, 0.15277778F,
				1);
		su.setViewLayoutMagin(
				accountLayout,
				0.2638889F, 1);
		su.setViewLayoutMagin(
				passwordLayout,
				0.38333333F, 1);
		su.setViewLayoutMagin(
				sec_passwordLayout,
				0.50555557F, 1);
		su.setViewLayoutMagin(
				submit,
				0.7638889F, 1);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F
				* su.getScreenHeight());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight()
				* 0.03888889F);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.03888889F);
		sec_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.03888889F);
	}

	@Override
	public void setVertical() {
		// In portrait, text sizes scale with screen width instead; on a 720 px wide screen the
		// inputs again get 28 px text and the submit button 50 px.
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375F);
		su.setViewLayoutParams(eff_logo, 0.3888889F,
				0.0578125F);
		su.setViewLayoutParams(accountLayout, 0.8888889F,
				0.0625F);
		su.setViewLayoutParams(passwordLayout, 0.8888889F,
				0.0625F);
		su.setViewLayoutParams(sec_passwordLayout, 0.8888889F,
				0.0625F);
		su.setViewLayoutParams(submit, 0.8888889F,
				0.0625F);
		// 设置边距
		su.setViewLayoutMagin(eff_logo,
				0.015625F,
				1);
		su.setViewLayoutMagin(eff_back,
				0.055555556F,
				3);
		su.setViewLayoutMagin(eff_bind_title, 0.125F,
				1);
		su.setViewLayoutMagin(
				accountLayout,
				0.1984375F, 1);
		su.setViewLayoutMagin(
				passwordLayout,
				0.26875F, 1);
		su.setViewLayoutMagin(
				sec_passwordLayout,
				0.3390625F, 1);
		su.setViewLayoutMagin(
				submit,
				0.5F, 1);
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445F * su.getScreenWidth());
		password.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()
				* 0.03888889F);
		account.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.03888889F);
		sec_password
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.03888889F);
	}
}
