/*
 * Account-and-password login screen: the entered name and password are checked and passed to the
 * injected login action, and the reply comes back through requestSuccess. On a success code the
 * returned user goes to the platform singleton; otherwise a toast is chosen by request type and
 * response code. Each submitted username is kept in shared preferences as a comma-separated
 * history, newest first, which feeds the username field's drop-down suggestions. onCreate reads
 * the intent extras to either prefill a bound name or remember the login type, which is forwarded
 * to the login and registration screens. setLandScape and setVertical swap the root background and
 * apply a separate set of fractions for each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


@ContentViewInject(name = "velrito_account_login_layout")
public class VelritoAccountLoginActivity extends VelritoBaseView
		implements OnClickListener, OnEditorActionListener {

	@ActionInject
	private VelritoLoginAction action;

	/**
	 * Read from the extras in onCreate; getBoolean gives false when the key is absent, so a
	 * missing flag takes the unbound path.
	 */
	private Boolean isBinded;
	@ViewInject(name = "eff_layout_root")
	private RelativeLayout eff_layout_root;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_account_login_text")
	private TextView eff_account_login_text;
	@ViewInject(name = "eff_login_username_layout")
	private RelativeLayout eff_login_username_layout;
	@ViewInject(name = "eff_login_username_input")
	private AutoCompleteTextView eff_login_username_input;
	@ViewInject(name = "eff_login_password_layout")
	private RelativeLayout eff_login_password_layout;
	@ViewInject(name = "eff_login_password_input")
	private EditText eff_login_password_input;
	@ViewInject(name = "eff_forget_password")
	private TextView eff_forget_password;
	@ViewInject(name = "eff_login_button")
	private Button eff_login_button;
	@ViewInject(name = "eff_regist")
	private TextView eff_regist;
	@ViewInject(name = "eff_back")
	private Button eff_back;

	/**
	 * Set only on the unbound path, so after a bound start it stays null, and null is what goes to
	 * saveLoginInfo, the registration intent and the login page intent.
	 */
	private String loginType;
	private String bindName;
	@ViewInject(defType = "id", name = "velrito_login_down", onClick = "onClick")
	private ImageButton downButton;
	/**
	 * Snapshot taken in initAutoComplete only; saveUserHistory reads its own local copy, so this
	 * field does not change after a save.
	 */
	private String longhistory;
	private final String VELRITO_USER = "velrito_user";
	/**
	 * Stored value is a list of names, each followed by a comma, newest first, for example
	 * "bob,amy,".
	 */
	private final String autoUseNameField = "userNameHistory";


	/**
	 * The down button is not registered here; its click reaches onClick through the onClick
	 * attribute of its ViewInject annotation.
	 */
	@Override
	public void init() {
		super.init();
		eff_login_button.setOnClickListener(this);
		eff_back.setOnClickListener(this);
		eff_forget_password.setOnClickListener(this);
		eff_regist.setOnClickListener(this);
		eff_login_username_input.setOnEditorActionListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The suggestions are built before any bound name is written into the field.
		initAutoComplete(eff_login_username_input);
		isBinded = extras.getBoolean("isBinded");

		if (isBinded) {
			bindName = extras.getString("bindedName");
			setBindedName(bindName);

		} else {
			loginType = getIntent().getStringExtra("logintype");
		}
	}

	@Override
	public void requestSuccess(Form form) {
		Map<String, Object> respondData = form.getData();
		// Parsed through toString, so a numeric or a textual code in the map gives the same int.
		int respondCode = Integer.valueOf(respondData.get("code").toString());
		// Codes 1000 and 10000 both count as success; this branch neither dismisses the loading
		// view nor finishes the screen.
		if (respondCode == 1000 || respondCode == 10000) {
			VelritoBasePlatform.getInstance().saveLoginInfo(this,
					(VelritoUser) respondData.get("userinfo"), false, loginType);

		} else {
			disLoading();
			// The message set is picked by request type first: type 6 uses the partner strings,
			// types 1 and 3 use the login strings with an extra case for 1007, and any other type
			// only has a special text for 10001. For example, code 1007 on type 3 shows
			// velrito_login_1007, but on type 6 shows the generic failure text followed by 1007.
			if (form.getRequestType() == 6) {
				if (respondCode == 1004) {
					showToast(getResString("velrito_partner_1004"));
				} else if (respondCode == 1005) {
					showToast(getResString("velrito_partner_1005"));
				} else if (respondCode == 1006) {
					showToast(getResString("velrito_partner_1006"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + respondCode);
				}
			} else if (form.getRequestType() == 1
					|| form.getRequestType() == 3) {
				if (respondCode == 1004) {
					showToast(getResString("velrito_login_1004"));
				} else if (respondCode == 1005) {
					showToast(getResString("velrito_login_1005"));
				} else if (respondCode == 1006) {
					showToast(getResString("velrito_login_1006"));
				} else if (respondCode == 1007) {
					showToast(getResString("velrito_login_1007"));
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + respondCode);
				}
			} else {
				if (respondCode == 10001) {
					showToast(getResString("velrito_login_params_error"));
				} else if (respondCode == 10002) {
					// 10002 gives the same generic text as any other unmatched code.
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + respondCode);
				} else {
					showToast(getResString("velrito_fail_login")
							+ getResString("velrito_error_code") + respondCode);
				}
			}
		}
	}

	@Override
	public void requestFail(Form form) {

	}

	/**
	 * Checks run in order: empty name, empty password (both after trimming), then network. Only
	 * when all pass is the history saved, the loading shown and the request sent. The history
	 * stores the field text as typed, while the request uses the trimmed values.
	 */
	private void velritoLogin() {
		String userName = eff_login_username_input.getText().toString().trim();
		String userPassword = eff_login_password_input.getText().toString()
				.trim();
		if ("".equals(userName)) {
			showToast(getResString("velrito_account_limit"));
		} else if ("".equals(userPassword)) {
			showToast(getResString("velrito_password_limit"));
		} else if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			saveUserHistory(eff_login_username_input);
			showLoading();
			action.userLogin(userName, userPassword);
		}
	}

	private void initAutoComplete(AutoCompleteTextView actv) {

		SharedPreferences sharedata = getSharedPreferences(VELRITO_USER,
				Context.MODE_PRIVATE);
		longhistory = sharedata.getString(autoUseNameField, "");
		// Splitting an empty string gives one empty element, so with no history the adapter holds
		// a single blank entry; that is why the hint below uses a literal 0 instead of the array
		// length. For "bob,amy," the trailing empty piece is dropped, giving two entries and a
		// count of 2.
		String[] hisArrays = longhistory.split(",");

		String[] newArrays = new String[hisArrays.length];
		System.arraycopy(hisArrays, 0, newArrays, 0, hisArrays.length);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, newArrays);


		actv.setAdapter(arrayAdapter);
		// Height is in pixels; a threshold of 1 starts suggesting after a single typed character.
		actv.setDropDownHeight(250);
		actv.setThreshold(1);
		if ("".equals(longhistory)) {
			actv.setCompletionHint(getResString("velrito_account_lately") + "0"
					+ getResString("velrito_account_record"));
		} else {
			actv.setCompletionHint(getResString("velrito_account_lately")
					+ hisArrays.length
					+ getResString("velrito_account_record"));
		}


	}

	@Override
	public void onClick(View view) {
		if (view == downButton) {
			// Opens the whole history list without needing any typed text.
			eff_login_username_input.showDropDown();

		} else if (view == eff_login_button) {
			velritoLogin();
		} else if (view == eff_back) {

			// The login page receives the current login type, and finishing removes this screen
			// from the back stack.
			goLoginPage();
			finish();
		} else if (view == eff_forget_password) {
			// Unlike registration, the find-back screen is started without the login type.
			startActivity(new Intent(this, VelritoFindBackAccountActivity.class));
		} else if (view == eff_regist) {
			Intent intent = new Intent();
			intent.setClass(this, VelritoRegistActivity.class);
			intent.putExtra("logintype", loginType);
			startActivity(intent);
		}

	}

	private void goLoginPage() {
		Intent intent = new Intent(this, VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);

	}


	private void saveUserHistory(AutoCompleteTextView actv) {
		String text = actv.getText().toString();
		SharedPreferences sharedata = this.getSharedPreferences(VELRITO_USER,
				Context.MODE_PRIVATE);
		String longhistory = sharedata.getString(autoUseNameField, "");

		// The array is used only for its length, to test the ten-entry limit.
		String[] hisArrays = longhistory.split(",");

		// Membership is tested on ",name," against the list with a leading comma, so only a whole
		// stored name counts as present.
		if (!("," + longhistory).contains("," + text + ",")) {
			StringBuilder longhistoryBuilder;
			// keep at most 10 entries: drop the oldest one before prepending
			if (hisArrays.length >= 10) {
				// Example with ten stored names "n1,...,n10,": dropping the final comma and
				// finding the last remaining comma keeps "n1,...,n9,", and prepending the new name
				// brings the count back to ten.
				longhistoryBuilder = new StringBuilder(
						longhistory.substring(
								0,
								longhistory.substring(0,
										longhistory.length() - 1).lastIndexOf(
										",") + 1));
			} else {
				longhistoryBuilder = new StringBuilder(longhistory);
			}
			// A name already stored is left where it is and not moved to the front.
			longhistoryBuilder.insert(0, text + ",");
			// commit writes synchronously, and this runs before the login request is sent, so the
			// name is kept whatever the reply.
			sharedata.edit()
					.putString(autoUseNameField, longhistoryBuilder.toString())
					.commit();

		}
	}

	/**
	 * Called only from onCreate on the bound path, after the suggestions are set up.
	 */
	private void setBindedName(String bindedName) {
		eff_login_username_input.setText(bindedName);
		eff_login_username_input.setFocusableInTouchMode(true);
		eff_login_username_input.requestFocus();

		final Timer timer = new Timer();
		// The keyboard is shown after a 500 ms delay on a timer thread, giving the view time to
		// take focus; a shown keyboard request made earlier may be ignored. The timer then ends.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) eff_login_username_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(eff_login_username_input, 0);
				timer.cancel();
			}

		}, 500);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key navigates, so a repeating back key does not start the
		// login page several times; the event is then passed to super in every case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			goLoginPage();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Next on the username field moves focus to the forgot-password link rather than to the
		// password field; returning false leaves the action unconsumed.
		if (EditorInfo.IME_ACTION_NEXT == actionId) {
			eff_forget_password.setFocusable(true);
			eff_forget_password.setFocusableInTouchMode(true);
			eff_forget_password.requestFocus();
			eff_forget_password.requestFocusFromTouch();
		}
		return false;
	}

	@Override
	public void setLandScape() {
		// super runs first, then the landscape background and the landscape fractions are applied
		// to the title, logo, login button, both input rows and the text margins.
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);

		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutParams(eff_login_button, 0.7984375f, 1.0f / 10);
		su.setViewLayoutParams(eff_login_username_layout, 0.7984375f,
				1.0f / 10);
		su.setViewLayoutParams(eff_login_password_layout, 0.7984375f, 1.0f/ 10);

		su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(eff_back, 1.0f / 10, 3);
		su.setViewLayoutMagin(eff_account_login_text, 0.15277778f, 1);
		su.setViewLayoutMagin(eff_login_username_layout, 0.26944444f, 1);
		su.setViewLayoutMagin(eff_login_password_layout, 0.38055557f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.5555556f, 1);
	}

	@Override
	public void setVertical() {
		// Same views as in landscape, with portrait values, for example the input rows and button
		// get 1/16 in place of 1/10.
		super.setVertical();
		eff_layout_root.setBackground(ResLoader.getDrawable(this,
				"velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);

		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutParams(eff_login_button, 0.8888889f, 1.0f / 16);
		su.setViewLayoutParams(eff_login_username_layout, 0.8888889f,
				1.0f / 16);
		su.setViewLayoutParams(eff_login_password_layout, 0.8888889f, 1.0f/ 16);

		su.setViewLayoutMagin(eff_logo, 1.0f/64, 1);
		su.setViewLayoutMagin(eff_back, 1.0f / 18, 3);
		su.setViewLayoutMagin(eff_account_login_text, 1.0f/8, 1);
		su.setViewLayoutMagin(eff_login_username_layout, 0.203125f, 1);
		su.setViewLayoutMagin(eff_login_password_layout, 0.2734375f, 1);
		su.setViewLayoutMagin(eff_login_button, 0.375f, 1);
	}

}
