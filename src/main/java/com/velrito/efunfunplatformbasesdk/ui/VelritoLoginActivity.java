/*
 * Shows the SDK's login choice screen and runs whichever path the user taps: guest login, Facebook
 * login, account login, or the privacy page. Guest and Facebook logins send requests through
 * injected actions, whose replies come back in requestSuccess; on success it either hands a guest
 * to the record action or saves the login and closes. Bind state, bound account name and game name
 * are kept both in the platform object and in files under filePath, and each read re-syncs one
 * side from the other. showLoading is called before each request and disLoading on failure replies
 * or in getBindAccount.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.facebook.AccessToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The layout and every view field marked with ViewInject are bound by name through these
 * annotations, so a renamed layout id would leave its field unset.
 */
@ContentViewInject(name = "velrito_login_layout")
public class VelritoLoginActivity extends VelritoBaseView implements
		View.OnClickListener {

	public final String TAG = "VelritoLoginAcitvity";
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	@ViewInject(name = "eff_guest_login_layout")
	private RelativeLayout eff_guest_login_layout;
	@ViewInject(name = "eff_fb_login_layout")
	private RelativeLayout eff_fb_login_layout;
	@ViewInject(name = "eff_account_login")
	private Button eff_account_login;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_or")
	private ImageView eff_or;
	@ViewInject(name = "eff_privacy_page")
	private TextView eff_privacy_page;
	/**
	 * Only read as an extra by the account login screen opened from here.
	 */
	private String loginRequest;
	@ActionInject
	private VelritoPartnerLoginAction partyAction;
	@ActionInject
	private VelritoGuestLoginAction guestAction;
	@ActionInject
	private VelritoLoginAction action;
	@ActionInject
	private VelritoGuestLoginRecordAction guestRecordAction;
	private String longhistory;
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static List<String> fbPermissions = Arrays.asList("email",
			"public_profile", "user_friends", "publish_actions");
	/**
	 * Taken from the launching intent in onCreate and passed on unchanged to the account login
	 * screen, the guest record action and saveLoginInfo; it is null when the extra is absent.
	 */
	private String loginType;
	/**
	 * Computed once per instance from the SD card path; bindAccount_file.db, isBindState_file.db,
	 * game_name_file.db and the account images live in this folder.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
			+ "NAYSQ";
	private final String autoUseNameField = "userNameHistory";
	private final String VELRITO_USER ="velrito_user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any click, since every login path forwards loginType.
		this.loginType = this.getIntent().getStringExtra("logintype");
	}


	@Override
	public void init() {
		// The superclass call comes first so the injected views exist before listeners are
		// attached.
		super.init();
		this.eff_guest_login_layout.setOnClickListener(this);
		this.eff_fb_login_layout.setOnClickListener(this);
		this.eff_account_login.setOnClickListener(this);
		this.eff_privacy_page.setOnClickListener(this);
	}

	/**
	 * The platform value wins unless it is empty; then the file copy is read and written back into
	 * the platform. If the file is missing, the current value, possibly empty, is written to
	 * create it.
	 */
	private String getBindAccount() {
		String bindAccount = VelritoBasePlatform.getInstance().getBindAccount(
				this);
		boolean isExist = FileUtil.isFileExist(filePath,
				"bindAccount_file.db");
		try {
			if ("".equals(bindAccount) && isExist) {
				bindAccount = FileUtil.readFile(filePath,
						"bindAccount_file.db");
				if (bindAccount == null) {
					bindAccount = "";
				}
				if (!"".equals(bindAccount)) {
					VelritoBasePlatform.getInstance().setBindAccount(this,
							bindAccount);
				}
			} else if (!isExist) {
				FileUtil.writeFile(filePath,
						"bindAccount_file.db", bindAccount);
			}
		} catch (IOException e) {
			// A read or write failure yields no bound account, which also skips the image step
			// below.
			bindAccount = "";
			e.printStackTrace();
		}
		// Saves a bitmap for the account only when velrito_<account>.png is not yet in the folder;
		// the result is only logged.
		if (!"".equals(bindAccount)
				&& !FileUtil.isFileExist(filePath, "velrito_"
						+ bindAccount + ".png")) {
			String issuccess = VelritoBitmapUtil.saveVelritoCountBitmap(this,
					BitmapFactory.decodeResource(getResources(),
							getVelritoResIdForDrawable(
									"eff_guest_tryplay_findback_account_save")),
					bindAccount);
			VelritoLog.e(TAG, "save account again is success:" + issuccess);
		}
		// Ends the loading shown by the dialog in guestLogin, which calls this before focusPass.
		this.disLoading();
		return bindAccount;
	}

	/**
	 * Returns an empty string when there is no SD card, no file or a read error; a null read
	 * passes through, and requestSuccess then treats it as a mismatch.
	 */
	private String getGameName() {
		String gameName = "";
		try {
			if (!FileUtil.isSdCardAvailable()) {
				gameName = "";
			} else {
				boolean fileExist = FileUtil.isFileExist(filePath,
						"game_name_file.db");
				if (!fileExist) {
					gameName = "";
				} else {
					gameName = FileUtil.readFile(filePath,
							"game_name_file.db");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return gameName;
	}

	/**
	 * Does not finish this screen, unlike the account button in onClick.
	 */
	private void focusPass(String bindAccount) {
		Intent intent = new Intent(this, VelritoAccountLoginActivity.class);
		intent.putExtra("isBinded", true);
		intent.putExtra("bindedName", bindAccount);
		startActivity(intent);
	}

	/**
	 * Same two-way sync as getBindAccount: only a file reading exactly "true" turns a false
	 * platform flag true. A true platform flag never updates an existing file, and a missing file
	 * is created with "true" or "false".
	 */
	private boolean isBind() {
		boolean isbind = VelritoBasePlatform.getInstance().isBind(this);
		boolean isExist = FileUtil.isFileExist(filePath,
				"isBindState_file.db");

		if (!isbind && isExist) {
			if (FileUtil.isSdCardAvailable()) {
				try {
					String result = FileUtil.readFile(filePath,
							"isBindState_file.db");

					if ("true".equals(result)) {
						isbind = true;
						VelritoBasePlatform.getInstance().setIsBindState(this,
								true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else if (!isExist) {
			try {
				FileUtil.writeFile(filePath,
						"isBindState_file.db",
						isbind + "");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return isbind;
	}

	/**
	 * Checks run in order: machine code, network, bind state, then the age of the last confirmed
	 * guest login.
	 */
	private void guestLogin() {
		final String machineCode = VelritoSDKUtil.getMachineCode(this);
		if (machineCode == null || machineCode.equals(""))
			showToast(getResString("velrito_get_mac_fail"));
		else {
			if (!VelritoSDKUtil.checkNetworkState(this)) {
				showAlertDialog();
			} else {
				if (isBind()) {
					// 提示用户之前绑定过账号，建议用账号登陆
					new AlertDialog.Builder(this)
							.setTitle(
									getResString("eff_find_back_have_account"))
							.setMessage(
									getResString("eff_find_back_for_safe"))
							.setPositiveButton(getResString("velrito_retry"),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											showLoading();
											// getBindAccount runs first as the argument, so its
											// disLoading happens before the account screen starts.
											focusPass(getBindAccount());
										}
									}).show();

				} else {
					// A stored time of 0 means no confirmation yet. Example: confirmed two days
					// ago gives 172,800,000 ms, below the 259,200,000 ms limit, so the request
					// goes straight out.
					if (getLoginTime() != 0
							&& Long.valueOf(System.currentTimeMillis()
									- getLoginTime()) < timeDistance()) {
						showLoading();
						guestAction.guestLogin(machineCode);
					} else {
						// The timestamp is saved only when this dialog is confirmed, so direct
						// logins do not extend the window and the dialog returns three days after
						// the last confirmation.
						new AlertDialog.Builder(this)
								.setTitle(
										getResString("eff_find_back_dialog_title"))
								.setMessage(
										getResString("eff_find_back_dialog_message"))
								.setPositiveButton(
										getResString("velrito_retry"),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												saveCurrentTime();
												showLoading();
												guestAction
														.guestLogin(machineCode);

											}
										}).show();
					}

				}
			}
		}
	}

	/*- 使用保存登录时间判断 -*/
	private void saveCurrentTime() {
		// getPreferences is private to this activity, so the time is not shared with other
		// screens.
		long currentTime = System.currentTimeMillis();
		getPreferences(Context.MODE_PRIVATE).edit()
				.putLong("guest_login_time", currentTime)
				.commit();
	}

	private long getLoginTime() {
		return getPreferences(Context.MODE_PRIVATE).getLong(
				"guest_login_time", 0l);
	}

	/**
	 * 3 days × 24 × 60 × 60 × 1000 = 259,200,000 ms.
	 */
	private Long timeDistance() {
		return 3 * 24 * 60 * 60 * 1000l;
	}

	/**
	 * fb登录
	 */
	private void fbbLogin() {
		if (VelritoBasePlatform.getInstance().isFbLogined()) {
			AccessToken curAccessTokenFB = VelritoBasePlatform.getInstance()
					.getCurAccessTokenFB();
			// With no token or user id, nothing is sent and no loading is shown.
			if (curAccessTokenFB == null
					|| curAccessTokenFB.getUserId() == null) {

			} else {
				showLoading();
				partyAction.partyLogin(curAccessTokenFB.getUserId(),
						"GET/allGame/fblogin.do", "fb");
			}
		} else {
			VelritoBasePlatform.getInstance().fbLogin(this,
					new VelritoFBLoginListener() {

						@Override
						public void onFbLoginResult(boolean isSuccess,
								String userId) {

							// A failed Facebook login leaves the screen as it is.
							if (isSuccess) {
								showLoading();
								partyAction.partyLogin(userId,
										"GET/allGame/fblogin.do",
										"fb");
							}
						}

					});
		}
	}

	@Override
	public void requestFail(Form form) {

	}

	@Override
	public void requestSuccess(Form form) {

		Map<String, Object> data = form.getData();
		// Assumes the reply always carries "code"; a missing key throws a NullPointerException and
		// a non-number a NumberFormatException.
		int code = Integer.valueOf(data.get("code").toString());

		// Both 1000 and 10000 count as success.
		if (code == 1000 || code == 10000) {
			VelritoUser user = (VelritoUser) data
					.get("userinfo");
			// State "1" users need a recovery image and a matching game name; if either is
			// missing, the guest record action takes over and this screen stays open.
			if ("1".equals(user.getState())) {
				String machineCode = VelritoSDKUtil.getMachineCode(this);
				if ("".equals(machineCode)) {
					showToast(getResString("velrito_guest_record_machineid_null"));
					disLoading();
					return;
				}
				if (!FileUtil.isFileExist(filePath,
						"velrito_uid_recovery.png")
						|| !getResString("game_name")
								.equals(getGameName())) {
					guestRecordAction.setVelritoUser(user);
					guestRecordAction.setLoginType(this.loginType);
					guestRecordAction.getGuestLoginRecord(user.getLoginId(),
							machineCode);
					return;
				}
			}
			// Reached by non-"1" users or by "1" users whose recovery image and game name are
			// already in place.
			VelritoBasePlatform.getInstance().saveLoginInfo(this,
					(VelritoUser) data.get("userinfo"), false, this.loginType);
			this.finish();
		} else {
			this.disLoading();
			// Type 6 is the partner login sent by fbbLogin; types 1 and 3 get their own code
			// messages and every other type the generic one.
			if (form.getRequestType() == 6) {
				// 第三方登陆
				if (code == 1004) {
					showToast(getResString("velrito_partner_1004"));
				} else if (code == 1005) {
					showToast(getResString("velrito_partner_1005"));
				} else if (code == 1006) {
					showToast(getResString("velrito_partner_1006"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}
			} else if (form.getRequestType() == 1
					|| form.getRequestType() == 3) {
				if (code == 1004) {
					showToast(getResString("velrito_login_1004"));
				} else if (code == 1005) {
					showToast(getResString("velrito_login_1005"));
				} else if (code == 1006) {
					showToast(getResString("velrito_login_1006"));
				} else if (code == 1007) {
					showToast(getResString("velrito_login_1007"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}
			} else {
				if (code == 10001) {
					// 登录参数有误
					showToast(getResString("velrito_login_params_error"));
				} else if (code == 10002) {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + code);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the superclass handling, so this screen cannot be left with the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == this.eff_guest_login_layout) {
			guestLogin();
		} else if (v == eff_fb_login_layout) {
			fbbLogin();
		} else if (v == eff_account_login) {
			Intent intent = new Intent();
			intent.putExtra("logintype", this.loginType);
			intent.setClass(this, VelritoAccountLoginActivity.class);
			startActivity(intent);
			// Finishing here replaces this screen with the account login screen.
			finish();
		}else if(v==eff_privacy_page){
			// The privacy page opens on top, so returning comes back here.
			startActivity(new Intent(this,VelritoPrivatcyPageActivity.class));
		}

	}

	public void myDisLoading() {
		disLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Landscape uses the "_h" background and its own size and margin values for the same views set
	 * in setVertical.
	 */
	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root
				.setBackground(ResLoader.getDrawable(this,
						"velrito_layout_bg_h"));
		su.setViewLayoutParams(eff_logo, 0.1953125f, 0.31944445f);
		su.setViewLayoutParams(eff_account_login, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_guest_login_layout, 0.7984375f, 0.1f);
		su.setViewLayoutParams(eff_fb_login_layout, 0.7984375f, 0.1f);
		su.setViewLayoutWidth(eff_or, 0.740625f);
		su.setViewLayoutMagin(eff_logo, 0.06944445f, 1);
		su.setViewLayoutMagin(eff_account_login, 0.7416667f,
				1);
		su.setViewLayoutMagin(eff_guest_login_layout, 0.41666666f,
				1);
		su.setViewLayoutMagin(eff_fb_login_layout, 0.5277778f,
				1);
		su.setViewLayoutMagin(eff_or, 0.055555556f, 1);
	}

	/**
	 * Portrait uses the "_s" background and taller-screen values for the same views.
	 */
	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root
				.setBackground(ResLoader.getDrawable(this,
						"velrito_layout_bg_s"));
		su.setViewLayoutParams(eff_logo, 0.3472222f, 0.1796875f);
		su.setViewLayoutParams(eff_guest_login_layout, 0.8888889f, 0.0625f);
		su.setViewLayoutParams(eff_fb_login_layout, 0.8888889f, 0.0625f);
		su.setViewLayoutParams(eff_account_login, 0.8888889f, 0.0625f);
		su.setViewLayoutWidth(eff_or, 0.7916667f);
		su.setViewLayoutMagin(eff_logo, 0.1328125f, 1);
		su.setViewLayoutMagin(eff_guest_login_layout, 0.35f, 1);
		su.setViewLayoutMagin(eff_fb_login_layout, 0.4171875f, 1);
		su.setViewLayoutMagin(eff_account_login, 0.53125f, 1);
		su.setViewLayoutMagin(eff_or, 0.025f, 1);
	}
}
