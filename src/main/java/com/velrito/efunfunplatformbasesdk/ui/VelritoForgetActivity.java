/*
 * Drives a password-recovery screen: the user types an email address, and the submit button or the
 * keyboard's Go action runs local checks and hands the address to the injected action. The
 * server's reply comes back through requestSuccess or requestFail. Reply codes become messages
 * through a fixed code-to-text map, and the success code starts a 60-second cooldown. During the
 * cooldown a Timer thread decrements the shared counter and posts messages to the handler, which
 * rewrites the submit button's label on the thread that created it, while canSubmit blocks further
 * requests until the count reaches zero.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ContentViewInject(defType = "layout", name = "velrito_forgetpassword_layout")
public class VelritoForgetActivity extends VelritoBaseView {
	/**
	 * Message codes sent from the timer to the handler: NO_SUBMIT carries the remaining seconds in
	 * its bundle, and CAN_SUBMIT marks the end of the cooldown.
	 */
	private static final int NO_SUBMIT = 1;
	private static final int CAN_SUBMIT = 2;

	@ViewInject(defType = "id", name = "velrito_login_header_root")
	private RelativeLayout top;
	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button back;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logo;

	@ViewInject(defType = "id", name = "eff_forget_title")
	private TextView title;

	@ViewInject(defType = "id", name = "eff_forget_mailinput_layout")
	private LinearLayout email_layout;

	@ViewInject(defType = "id", name = "eff_forget_findback_mail")
	private EditText et_forget_email;

	@ViewInject(defType = "id", name = "eff_forgetpassword_submit", onClick = "onClick")
	private Button bt_forget_submit;

	/**
	 * Cleared when the success code arrives and set again by the timer at zero; while it is false,
	 * forgetPassSubmit does nothing and shows no message.
	 */
	private boolean canSubmit = true;

	@ActionInject
	private VelritoForgetPassAction action;

	/**
	 * Static, so every instance of this screen shares the value; requestSuccess resets it to 60
	 * before each cooldown starts.
	 */
	private static int remainSeconds = 60;

	/**
	 * Created without an explicit Looper, so it is bound to the thread that builds the activity;
	 * the timer's updates reach the button only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NO_SUBMIT) {
				int seconds = msg.getData().getInt("seconds");
				bt_forget_submit.setText(getResString("eff_forget_send_again")
						+ "(" + seconds + ")");
			} else if (msg.what == CAN_SUBMIT) {
				bt_forget_submit.setText(getResString("velrito_retry"));
			}
		};
	};

	private void forgetPassSubmit() {
		String forgetpass_email = et_forget_email.getText().toString();

		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			if (canSubmit) {
				if (forgetpass_email == null
						|| "".equals(forgetpass_email.trim())) {
					showToast(getResString("velrito_email_not_null"));
				} else {
					if (forgetpass_email.trim().length() < 6) {
						showToast(getResString("velrito_email_limit"));
					} else {
						if (!VelritoSDKUtil.validateEmail(forgetpass_email)) {
							showToast(getResString("eff_reg_email_format_error"));
						} else {
							// The loading indicator is dismissed in requestSuccess or requestFail
							// once the action reports back.
							showLoading();
							action.forgetPassSubmit(forgetpass_email);
						}
					}
				}
			}
		}
	}

	/**
	 * Built fresh on every lookup; the 1020 entry appends its own code to the text, and 9905 is
	 * the code requestSuccess treats as a sent email.
	 */
	private Map<String, String> getVelritoForgetMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1006", getResString("velrito_verify_fail"));
		map.put("1001", getResString("velrito_email_err"));
		map.put("1005", getResString("velrito_email_format"));
		map.put("1022", getResString("velrito_email_notequals"));
		map.put("1020", getResString("velrito_email_sendfail") + ","
				+ getResString("velrito_error_code") + "1020");
		map.put("1021", getResString("velrito_email_err"));
		map.put("9905", getResString("velrito_email_suc"));
		return map;
	}

	/**
	 * Returns null for any code not in the map, and requestSuccess turns that into the generic
	 * failure toast.
	 */
	private String getErrorMsg(String code) {
		return getVelritoForgetMap().get(code);
	}

	// Counts the resend delay down once a second and allows submitting again at zero.
	private void setTimmer() {
		// A new Timer is created for each cooldown, and its task cancels it once the count reaches
		// zero.
		Timer timer = new Timer();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				remainSeconds--;
				Bundle bundle = new Bundle();
				bundle.putInt("seconds", remainSeconds);
				Message msg = new Message();
				if (remainSeconds == 0) {
					// Set on the timer thread before the message is posted, so submits are
					// accepted again even before the label changes.
					canSubmit = true;
					msg.what = CAN_SUBMIT;
					handler.sendMessage(msg);
					timer.cancel();
				} else {
					msg.what = NO_SUBMIT;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		};

		// The first tick comes after one second, then one every second: starting from 60 the
		// button shows 59, 58 and so on, and the sixtieth tick reaches 0 and posts CAN_SUBMIT
		// instead.
		timer.schedule(timerTask, 1000, 1000);
	}

	@Override
	public void init() {
		super.init();

		et_forget_email
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Go action submits, and returning false leaves the event to the
						// default handling as well.
						if (actionId == EditorInfo.IME_ACTION_GO) {
							forgetPassSubmit();
						}
						return false;
					}
				});
	}

	public void onClick(View v) {

		if (v == back) {
			this.finish();
		} else if (v == bt_forget_submit) {
			forgetPassSubmit();
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// A failed form only shows a toast here; the code is still read from the data map and
		// looked up below.
		if (!form.isSuccess()) {
			showToast(getResString("velrito_request_faile"));
		}
		Map<String, Object> map = form.getData();
		String code = map.get("code").toString();

		String message = getErrorMsg(code);
		if (message != null) {
			showToast(message);

			// Only 9905 starts the cooldown; the other mapped codes show their text and leave
			// submitting enabled.
			if ("9905".equals(code)) {
				canSubmit = false;
				remainSeconds = 60;
				setTimmer();
			}
		} else {
			showToast(getResString("velrito_request_faile"));
		}
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(top, 1.0f, 105.0f / 720.0f);
		su.setViewLayoutParams(back, 75.0f / 640.0f, 50.0f / 720.0f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenHeight());
		su.setViewLayoutParams(title, 1.0f, 85.0f / 720.0f);
		su.setViewLayoutParams(logo, 75.0f / 640.0f, 77.0f / 720.0f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				50.0f / 720.0f * su.getScreenHeight());
		su.setViewLayoutParams(email_layout, 520.0f / 640.0f, 85.0f / 720.0f);
		su.setViewLayoutMagin(email_layout, 60.0f / 640.0f, 85.0f / 720.0f,
				0.0f, 0.0f);

		su.setViewLayoutParams(et_forget_email, 480.0f / 640.0f,
				85.0f / 720.0f);
		su.setViewLayoutMagin(et_forget_email, 20.0f / 640.0f, 0.0f, 0.0f, 0.0f);
		et_forget_email.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				28.0f / 720.0f * su.getScreenHeight());
		su.setViewLayoutParams(bt_forget_submit, 520.0f / 640.0f,
				70.0f / 720.0f);
		su.setViewLayoutMagin(bt_forget_submit, 60.0f / 640.0f,
				85.0f / 720.0f, 0.0f, 0.0f);
		bt_forget_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				50.0f / 720.0f * su.getScreenHeight());
	}

	@Override
	public void setVertical() {
		su.setViewLayoutParams(top, 1.0f, 53.0f / 640.0f);
		su.setViewLayoutParams(back, 150.0f / 720.0f, 25.0f / 640.0f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenWidth());
		su.setViewLayoutParams(title, 1.0f, 85.0f / 1280.0f);
		su.setViewLayoutParams(logo, 152.0f / 720.0f, 39.0f / 640.0f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				50.0f / 720.0f * su.getScreenWidth());

		su.setViewLayoutParams(email_layout, 17.0f / 18.0f, 85.0f / 1280.0f);
		su.setViewLayoutMagin(email_layout, 5.0f / 180.0f, 85.0f / 1280.0f,
				0.0f, 0.0f);

		su.setViewLayoutParams(et_forget_email, 150.0f / 180.0f,
				85.0f / 1280.0f);
		su.setViewLayoutMagin(et_forget_email, 10.0f / 180.0f, 0.0f, 0.0f, 0.0f);
		et_forget_email.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				28.0f / 720.0f * su.getScreenWidth());

		su.setViewLayoutParams(bt_forget_submit, 17.0f / 18.0f, 85.0f / 1280.0f);
		su.setViewLayoutMagin(bt_forget_submit, 5.0f / 180.0f,
				85.0f / 1280.0f, 0.0f, 0.0f);
		bt_forget_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				50.0f / 720.0f * su.getScreenWidth());

	}

}
