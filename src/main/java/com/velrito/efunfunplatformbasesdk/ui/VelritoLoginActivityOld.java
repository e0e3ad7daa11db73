/*
 * Runs an account login screen: it checks the account and password fields, sends them through
 * VelritoLoginAction, and reads the coded Form reply in requestSuccess. A good reply goes to
 * VelritoBasePlatform.saveLoginInfo, or first to a guest-record request for state "1" users, and a
 * bad one shows a message chosen by request type and code. It also offers a guest login keyed on
 * the device machine code, gated by a bind check and a three-day confirmation window, plus links
 * to registration, password recovery and a Google login screen. Recent account names are kept as a
 * comma-separated SharedPreferences string that feeds the auto-complete field. Bind state, bound
 * account and game name are mirrored between the platform's cached values and files under
 * filePath, each side refilling the other when empty.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明： 登录界面
 */
@ContentViewInject(defType = "layout", name = "velrito_login_layout_old")
public class VelritoLoginActivityOld extends VelritoBaseView {

    /**
     * Log tag used by this class when writing to VelritoLog.
     */
    public final String TAG = "VelritoLoginAcitvity";

    /**
     * Folder shared by the bind-state, bound-account, game-name and recovery-image files. It is
     * built once per instance from the SD card path, so every file helper below reads and writes
     * in the same place.
     */
    public final String filePath = FileUtil.getSdCardPath() + "/velrito/" + "NAYSQ";

    @ViewInject(name = "velrito_login_layout")
    private LinearLayout velritoLoginLayout;

    @ViewInject(defType = "id", name = "velrito_header_logo")
    private ImageView logoView;
    @ViewInject(defType = "id", name = "velrito_header_back")
    private Button backButton;
    @ViewInject(defType = "id", name = "velrito_login_regist", onClick = "onClick")
    private Button rigistButton;
    @ViewInject(defType = "id", name = "velrito_login_forget_password", onClick = "onClick")
    private Button forgetPasswrod;
    @ViewInject(defType = "id", name = "velrito_login_guest_button", onClick = "onClick")
    private Button guestButton;
    @ViewInject(defType = "id", name = "velrito_login_title")
    private TextView titleView;

    // 头
    @ViewInject(defType = "id", name = "velrito_login_header_root")
    private RelativeLayout headerLayout;
    // 内容布局
    @ViewInject(defType = "id", name = "velrito_login_content_layout")
    private LinearLayout contentLayout;

    // 用户帐号布局
    @ViewInject(defType = "id", name = "velrito_login_user_layout")
    private LinearLayout userLayout;

    // 第三方布局
    @ViewInject(defType = "id", name = "velrito_login_party_layout")
    private LinearLayout partyLayout;

    // 账户布局
    @ViewInject(defType = "id", name = "velrito_login_account_layout")
    private LinearLayout accountLayout;
    @ViewInject(defType = "id", name = "velrito_login_account_text")
    private TextView accountText;
    @ViewInject(defType = "id", name = "velrito_login_auto_complete_text")
    private AutoCompleteTextView inputAccountText;
    @ViewInject(defType = "id", name = "velrito_login_down", onClick = "onClick")
    private ImageButton downButton;

    // 密码布局
    @ViewInject(defType = "id", name = "velrito_login_password_layout")
    private LinearLayout passwordLayout;
    @ViewInject(defType = "id", name = "velrito_login_password_text")
    private TextView passwordText;
    @ViewInject(defType = "id", name = "velrito_login_input_password")
    private EditText inputPasswordText;

    // 提交按钮
    @ViewInject(defType = "id", name = "velrito_login_submit", onClick = "onClick")
    private Button submitButton;

    @ViewInject(defType = "id", name = "velrito_login_google_button", onClick = "onClick")
    private ImageButton googleButton;

    @ViewInject(defType = "id", name = "velrito_login_quick_text")
    private TextView quickText;

    /**
     * Read from the launching intent's "logintype" extra in onCreate, and null when that extra is
     * absent. It is passed on unchanged to the registration and Google screens, the guest record
     * action and saveLoginInfo.
     */
    private String loginType;

    /**
     * SharedPreferences key for the account history: one string, newest first, with each entry
     * followed by a comma, e.g. "amy,bob,".
     */
    private final String autoUseNameField = "userNameHistory";
    /**
     * Set by initAutoComplete only; saveUserHistory reads its own fresh copy from preferences
     * rather than this field.
     */
    private String longhistory;
    /**
     * Preferences file for the account history; the guest confirmation time is kept in the
     * activity's own preferences instead.
     */
    private final String VELRITO_USER = "velrito_user";

    /**
     * Filled in by the injection annotation; replies reach this class through the requestSuccess
     * and requestFail overrides, which tell requests apart by Form request type.
     */
    @ActionInject
    private VelritoLoginAction action;
    @ActionInject
    private VelritoPartnerLoginAction partyAction;
    @ActionInject
    private VelritoGuestLoginAction guestAction;
    @ActionInject
    private VelritoGuestLoginRecordAction guestRecordAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = this.getIntent().getStringExtra("logintype");

        // Loads the saved history into the account field before the editor listeners are attached.
        initAutoComplete(inputAccountText);
        inputAccountText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Both listeners return false, so the action is not consumed and the keyboard's
                // default handling still runs after this code.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    inputPasswordText.setFocusable(true);
                }
                return false;
            }
        });

        inputPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // GO on the password keyboard submits through the same checks as the submit
                // button.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    velritoLogin();
                }
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-empty findback_name extra prefills the account and moves focus to the
        // password; a null intent or empty name leaves the form as it was.
        if (null != intent) {
            String uname = intent.getStringExtra("findback_name");
            if (null != uname && !"".equals(uname)) {
                focusPass(uname);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void init() {
        // These two views are hidden, yet both orientation methods still size them and load the
        // Google image, so they keep a layout if made visible.
        googleButton.setVisibility(View.GONE);
        
        quickText.setVisibility(View.GONE);
    }

    @Override
    public void setVertical() {
        super.setLandScape();
        backButton.setVisibility(View.GONE);

        su.setViewLayoutParams(headerLayout, 1.0f, 0.08203125f);

        su.setViewLayoutParams(logoView, 0.20833333f, 0.0625f);
        titleView.setVisibility(View.VISIBLE);
        su.setViewLayoutParams(titleView, 1.0f, 0.0625f);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenWidth());

        su.setViewLayoutParams(contentLayout, 0.9444444f, 0.6015625f);
        su.setViewLayoutMagin(contentLayout, 0.027777778f, 0.0625f, 0.0f, 0.0f);

        su.setViewLayoutParams(accountLayout, 0.9444444f, 0.06640625f);

        // Text sizes are fractions of the figure from getScreenWidth, set in raw pixels so the
        // user's font scale has no effect. At 720 px, labels get 40 px and input text 28 px, and
        // the title, submit and guest text 50 px.
        float textSize = 0.055555556f * su.getScreenWidth();
        float inputTextSize = 0.03888889f * su.getScreenWidth();
        su.setViewLayoutParams(accountText, 0.19444445f, 0.06640625f);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        su.setViewLayoutByWidth(inputAccountText, 0.6111111f, 0.06640625f);
        inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(passwordLayout, 0.9444444f, 0.06640625f);
        su.setViewLayoutMagin(passwordLayout, 0.015625f, 1);
        su.setViewLayoutParams(passwordText, 0.19444445f, 0.06640625f);
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        su.setViewLayoutParams(inputPasswordText, 0.7222222f, 0.06640625f);
        inputPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(velritoLoginLayout, 0.9444444f, 0.140625f);
        su.setViewLayoutMagin(velritoLoginLayout, 0.03125f, 1);

        su.setViewLayoutParams(submitButton, 0.9444444f, 0.06640625f);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenWidth());

        su.setViewLayoutParams(guestButton, 0.9444444f, 0.06640625f);
        su.setViewLayoutMagin(guestButton, 0.0078125f, 1);
        guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenWidth());

        su.setViewLayoutParams(userLayout, 0.6666667f, 0.0625f);
        su.setViewLayoutMagin(userLayout, 0.2777778f, 0.0390625f, 0.0f, 0.0f);

        su.setViewLayoutParams(rigistButton, 0.33333334f, 0.0625f);
        rigistButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(forgetPasswrod, 0.33333334f, 0.0625f);
        su.setViewLayoutMagin(forgetPasswrod, 0.027777778f, 3);
        forgetPasswrod.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(quickText, 0.5555556f, 0.0546875f);
        quickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenWidth());
        su.setViewLayoutMagin(quickText, 0.01171875f, 1);

        su.setViewLayoutParams(partyLayout, 0.9444444f, 0.06640625f);
        su.setViewLayoutMagin(partyLayout, 0.01171875f, 1);

        su.setViewLayoutParams(googleButton, 0.41666666f, 0.0625f);
        // The image is looked up by resource name and set as the background, so it fills whatever
        // bounds the button was given above.
        Bitmap bitmap = VelritoSDKUtil.readBitMap(this,
                getVelritoResId("velrito_google_login", "drawable"));
        googleButton.setBackgroundDrawable(new BitmapDrawable(bitmap));

    }

    @Override
    public void setLandScape() {

        // The back button is hidden in both orientations. In landscape the title is hidden too,
        // leaving only the logo in the header.
        backButton.setVisibility(View.GONE);

        su.setViewLayoutParams(headerLayout, 1.0f, 0.14583333f);

        su.setViewLayoutParams(logoView, 0.1171875f, 0.11111111f);

        titleView.setVisibility(View.GONE);
        su.setViewLayoutParams(contentLayout, 0.8125f, 0.8055556f);
        su.setViewLayoutMagin(contentLayout, 0.09375f, 0.027777778f, 0.0f, 0.0f);

        // Landscape uses the same fractions but of the getScreenHeight figure: at 720 px high,
        // labels get 40 px, inputs 28 px, and submit and guest text 50 px.
        float textSize = 0.055555556f * su.getScreenHeight();
        float inputTextSize = 0.03888889f * su.getScreenHeight();
        su.setViewLayoutParams(accountLayout, 0.8125f, 0.090277776f);
        su.setViewLayoutParams(accountText, 0.140625f, 0.090277776f);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        su.setViewLayoutParams(inputAccountText, 0.609375f, 0.090277776f);
        inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(passwordLayout, 0.8125f, 0.090277776f);
        su.setViewLayoutMagin(passwordLayout, 0.020833334f, 1);
        su.setViewLayoutParams(passwordText, 0.140625f, 0.090277776f);
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        su.setViewLayoutParams(inputPasswordText, 0.640625f, 0.090277776f);
        inputPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(velritoLoginLayout, 0.8125f, 0.20833333f);
        su.setViewLayoutMagin(velritoLoginLayout, 0.020833334f, 1);

        su.setViewLayoutParams(submitButton, 0.8125f, 0.097222224f);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenHeight());

        su.setViewLayoutParams(guestButton, 0.8125f, 0.097222224f);
        su.setViewLayoutMagin(guestButton, 0.013888889f, 1);
        guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenHeight());

        su.setViewLayoutParams(userLayout, 0.421875f, 0.11111111f);
        su.setViewLayoutMagin(userLayout, 0.390625f, 0.027777778f, 0.0f, 0.0f);

        su.setViewLayoutParams(rigistButton, 0.203125f, 0.11111111f);
        rigistButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        su.setViewLayoutParams(forgetPasswrod, 0.203125f, 0.11111111f);
        forgetPasswrod.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        su.setViewLayoutMagin(forgetPasswrod, 0.015625f, 3);

        su.setViewLayoutParams(quickText, 0.3125f, 0.06944445f);
        quickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenHeight());

        su.setViewLayoutParams(partyLayout, 0.8125f, 0.125f);
        su.setViewLayoutMagin(partyLayout, 0.013888889f, 1);

        su.setViewLayoutParams(googleButton, 0.234375f, 0.11111111f);
        Bitmap bitmap = VelritoSDKUtil.readBitMap(this,
                getVelritoResId("velrito_google_login", "drawable"));
        googleButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    // 页面监听
    public void onClick(View v) {
        // Reached through the onClick names in the ViewInject annotations. The view is matched by
        // identity against the injected fields, and a click on any other view does nothing.
        if (v == downButton) { // 向下
            inputAccountText.showDropDown();
        } else if (v == submitButton) { // 登陆
            velritoLogin();
        } else if (v == guestButton) { // 游客登陆
            guestLogin();
        } else if (v == googleButton) {
            // With no network the screen stays put and shows the alert; otherwise this screen
            // finishes and the Google screen opens.
            if (!VelritoSDKUtil.checkNetworkState(this)) {
                showAlertDialog();
            } else {
                go2GoogleLogin();
            }
        } else if (v == forgetPasswrod) {// 找回密码
            // Recovery opens on top and this screen stays in the back stack. Registration below
            // forwards loginType and finishes this screen.
            Intent intent = new Intent(this, VelritoFindBackAccountActivity.class);
            startActivity(intent);
        } else if (v == rigistButton) { // 注册界面
            Intent intent = new Intent(this, VelritoRegActivity.class);
            intent.putExtra("logintype", loginType);
            startActivity(intent);
            finish();
        }
    }

    // 普通登陆
    private void velritoLogin() {
        // Both values are trimmed, so input of only spaces counts as empty.
        String userName = inputAccountText.getText().toString().trim();
        String password = inputPasswordText.getText().toString().trim();

        // Checks run in order (account, password, network), so at most one message is shown per
        // tap.
        if ("".equals(userName)) { // 判断账号是否为空
            showToast(getResString("velrito_account_limit"));
        } else if ("".equals(password)) { // 判断密码是否为空
            showToast(getResString("velrito_password_limit"));
        } else if (!VelritoSDKUtil.checkNetworkState(this)) { // 判断网络是否正常
            showAlertDialog();
        } else {
            // History is saved before the request goes out, so the name is remembered even if the
            // server then rejects the login.
            saveUserHistory(inputAccountText);
            // The loading indicator shown here is hidden again by the failure branch of
            // requestSuccess or by requestFail.
            showLoading();
            action.userLogin(userName, password); // 网络请求

        }
    }

    @Override
    public void requestSuccess(Form form) {
        Map<String, Object> map = form.getData();
        // Integer.valueOf throws NumberFormatException if the code value is not numeric text.
        int resultCode = Integer.valueOf(map.get("code").toString());

        // Only 1000 and 10000 count as success; every other code takes the failure branch below.
        if (resultCode == 1000 || resultCode == 10000) {
            VelritoUser user = (VelritoUser) map.get("userinfo");
            if("1".equals(user.getState())){
                String machineId = VelritoSDKUtil.getMachineCode(this);
                // An empty machine code ends the flow here: loading is hidden and no login info is
                // saved.
                if("".equals(machineId)){
                    //此设备不支持快速注册
                    showToast(getResString("velrito_guest_record_machineid_null"));
                    disLoading();
                    return;
                }
                //判断本地是否包含快速注册数据
                if(!FileUtil.isFileExist(filePath, "velrito_uid_recovery.png")||!getResString("game_name").equals(getGameName())){
                    //调用游客登陆记录接口     
                    guestRecordAction.setVelritoUser(user);  
                    // This record request runs when the recovery image is missing, or when the
                    // game_name resource differs from the name read by getGameName. Loading stays
                    // shown and nothing is saved here; the action is given the user and loginType
                    // to carry on. Otherwise the user is saved directly.
                    guestRecordAction.setLoginType(loginType);
                    guestRecordAction.getGuestLoginRecord(user.getLoginId(), machineId);
                }else{
                    // 登陆成功后处理
                    VelritoBasePlatform.getInstance().saveLoginInfo(this, (VelritoUser) map.get("userinfo"), false, loginType);
                }
            }else{
                // 登陆成功后处理
                VelritoBasePlatform.getInstance().saveLoginInfo(this, (VelritoUser) map.get("userinfo"), false, loginType);
            }
            
        } else { // 登陆失败
            // On failure the password is cleared but the account is kept for a retry.
            disLoading();
            inputPasswordText.setText("");
            // The message depends on request type and then code. For example, type 1 with 1005
            // shows velrito_login_1005, while type 6 with 1007 falls to the generic text followed
            // by the code.
            if (form.getRequestType() == 6) {// 第三方
                if (resultCode == 1004) {
                    showToast(getResString("velrito_partner_1004"));
                } else if (resultCode == 1005) {
                    showToast(getResString("velrito_partner_1005"));
                } else if (resultCode == 1006) {
                    showToast(getResString("velrito_partner_1006"));
                } else {
                    showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                            + resultCode);
                }

            } else {
                if (form.getRequestType() == 1 || form.getRequestType() == 3) {// 普通登陆
                    if (resultCode == 1004) {
                        showToast(getResString("velrito_login_1004"));
                    } else if (resultCode == 1005) {
                        showToast(getResString("velrito_login_1005"));
                    } else if (resultCode == 1006) {
                        showToast(getResString("velrito_login_1006"));
                    } else if (resultCode == 1007) {
                        showToast(getResString("velrito_login_1007"));
                    } else {
                        showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                                + resultCode);
                    }
                } else { // codeParamsError
                    // Apart from 10001, every code here, including 10002, produces the same
                    // generic failure text with the code appended.
                    if (resultCode == 10001) {
                        showToast(getResString("velrito_login_params_error"));
                    } else if (resultCode == 10002) {
                        showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                                + resultCode);
                    } else {
                        showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                                + resultCode);
                    }
                }
            }
        }
    }

    @Override
    public void requestFail(Form form) {
        // Transport failure: the indicator is hidden and one generic network message is shown,
        // whatever the request was.
        disLoading();
        showToast(getResString("velrito_network_fail"));

    }

    private void go2GoogleLogin() {
        // Like registration, this hands loginType on and finishes the login screen.
        Intent intent = new Intent(this, VelritoGoogleLoginActivity.class);
        intent.putExtra("logintype", loginType);
        startActivity(intent);
        finish();
    }
    
    private void guestLogin(){
        // The machine code doubles as the guest identifier; when it is null or empty a message is
        // shown and no request is made.
        final String guestCode = VelritoSDKUtil.getMachineCode(this);// 获取mac地址
        if (null == guestCode || guestCode.equals("")) {
            showToast(getResString("velrito_get_mac_fail"));
        } else {
            if (!VelritoSDKUtil.checkNetworkState(this)) {
                showAlertDialog();
            } else {
                // A bound device gets no guest login. Confirming the dialog only fills in the
                // bound account and focuses the password field.
                if (isBind()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResString("eff_find_back_have_account"))
                            .setMessage(getResString("eff_find_back_for_safe"))
                            .setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // getBindAccount calls disLoading before returning, so this
                                    // indicator only covers the account lookup.
                                    showLoading();
                                    focusPass(getBindAccount());
                                }
                            }).show();
                } else {
                    // A stored time of 0 means no confirmation was ever saved. A confirmation
                    // under timeDistance old skips the dialog: one made a day ago gives 86,400,000
                    // ms, under 259,200,000, so the request goes straight out.
                    if (getLoginTime() != 0) {        
                        Long time = System.currentTimeMillis() - getLoginTime();
                        if (time < timeDistance()) {
                            showLoading();
                            guestAction.guestLogin(guestCode);
                            return;
                        }   
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResString("eff_find_back_dialog_title"))
                            .setMessage(getResString("eff_find_back_dialog_message"))
                            .setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The time is saved only on confirmation, so the three-day
                                    // window counts from the last confirmed dialog, not from later
                                    // direct logins.
                                    saveCurrentTime();
                                    showLoading();
                                    guestAction.guestLogin(guestCode);
                                }
                            }).show();
                }

            }
        }
    }

    /**
     * Fills the account with the given name and moves the cursor to the password field, then
     * raises the keyboard after a delay.
     */
    private void focusPass(String uname) {
        inputAccountText.setText(uname);
        // Making the field focusable in touch mode lets requestFocus succeed when the user reached
        // the screen by touch.
        inputPasswordText.setFocusableInTouchMode(true);
        inputPasswordText.requestFocus();
        // The 500 ms delay lets the focus request take effect before the keyboard is requested.
        // The task runs once and then ends the timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) inputPasswordText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputPasswordText, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * The cached flag from VelritoBasePlatform and the file isBindState_file.db each fill in for
     * the other, and the result is true only if one of them says bound.
     */
    private boolean isBind() {
        boolean isBind = VelritoBasePlatform.getInstance().isBind(this);
        boolean fileExist =  FileUtil.isFileExist(filePath, "isBindState_file.db");
        
        // Cache false with the file present: the file is read, and a "true" flag is also written
        // back into the cache. This needs the SD card; if the read fails the result stays false.
        if (!isBind && fileExist) {
            if (FileUtil.isSdCardAvailable()) {// 本地有绑定账号但程序缓存无绑定账号
                try {
                    String bindState = FileUtil.readFile(filePath, "isBindState_file.db");
                    if ("true".equals(bindState)) {
                        isBind = true;
                        VelritoBasePlatform.getInstance().setIsBindState(this, isBind);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the cache says bound or the file is missing. Only a missing file is
            // written from the cached value; cache true with an existing file leaves the file as
            // it is.
            if (!fileExist) {
                try {
                    FileUtil.writeFile(filePath, "isBindState_file.db", isBind + "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isBind;
    }

    /**
     * Returns the bound account name, preferring the platform cache and falling back to
     * bindAccount_file.db. The result is an empty string when neither has one or the file cannot
     * be read.
     */
    private String getBindAccount() {
        // 从本地获取绑定过的账号
        String account = VelritoBasePlatform.getInstance().getBindAccount(this);
        boolean isFileExist = FileUtil.isFileExist(filePath, "bindAccount_file.db");
        
        try {
            // Cache empty with the file present: the file is read and a non-empty value is copied
            // into the cache. Otherwise a missing file is created from the cached value, even an
            // empty one.
            if ("".equals(account) && isFileExist) {
                account = FileUtil.readFile(filePath, "bindAccount_file.db");
                // A null read is treated as no account.
                if (null == account) {
                    account = "";
                }
                if (!"".equals(account)) {
                    VelritoBasePlatform.getInstance().setBindAccount(this, account);
                }

            } else {
                if (!isFileExist) {
                    FileUtil.writeFile(filePath, "bindAccount_file.db", account);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After an I/O error the account is treated as empty, so the image step below is
            // skipped.
            account = "";
        }
        if (!"".equals(account)) {
            // For a known account, the recovery image velrito_<account>.png is regenerated from a
            // drawable whenever it is missing, and the outcome is logged.
            if(!FileUtil.isFileExist(filePath, "velrito_" + account + ".png")){
                Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),
                        getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
                
                String success = VelritoBitmapUtil.saveVelritoCountBitmap(this, srcBitmap, account);
                VelritoLog.e(TAG, "save account again is success:" + success);
            }           
        }
        // Hides the indicator that guestLogin shows before calling this method.
        disLoading();
        return account;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is not passed to the superclass handler and is reported as unhandled; every other
        // key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 初始化自动补全
    private void initAutoComplete(AutoCompleteTextView auto) {
        // Reads the comma-separated history from the VELRITO_USER file under autoUseNameField.
        SharedPreferences sp = getSharedPreferences(VELRITO_USER, Context.MODE_PRIVATE);
        longhistory = sp.getString(autoUseNameField, "");
        // "amy,bob," splits into [amy, bob] because trailing empty strings are dropped. An empty
        // history splits into one empty element.
        String[] hisArrays = longhistory.split(",");
        String[] newArrays = new String[hisArrays.length];
        // The adapter gets a new array with the same entries as the split result.
        System.arraycopy(hisArrays, 0, newArrays, 0, hisArrays.length);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                newArrays);
        auto.setAdapter(adapter);
        // The drop-down is 250 px high and offers matches after one typed character.
        auto.setDropDownHeight(250);
        auto.setThreshold(1);
        // 设置下拉右边提示文字
        if ("".equals(longhistory)) {
            // The empty case is written out as 0 because splitting "" gives one element, which
            // would otherwise read as 1 record.
            auto.setCompletionHint(getResString("velrito_account_lately") + "0"
                    + getResString("velrito_account_record"));
        } else {
            auto.setCompletionHint(getResString("velrito_account_lately") + hisArrays.length
                    + getResString("velrito_account_record"));
        }

    }

    // 保存至本地
    private void saveUserHistory(AutoCompleteTextView auto) {
        // Uses the field text as it stands, and reads the stored history again rather than using
        // the field.
        String text = auto.getText().toString();
        SharedPreferences sp = getSharedPreferences(VELRITO_USER, Context.MODE_PRIVATE);
        String longhistory = sp.getString(autoUseNameField, "");
        // The duplicate test below puts a leading comma on the history, so whole entries are
        // matched: ",amy,bob," contains ",bob," but not ",bo,".
        String[] hisArrays = longhistory.split(",");
        // 按完整条目判断是否已存在
        if (!("," + longhistory).contains("," + text + ",")) {
            StringBuilder sb = null;
            // At 10 or more entries the oldest one is cut first. Dropping the final comma, then
            // cutting after the last comma left, turns "a,...,i,j," into "a,...,i,", and the new
            // name then makes ten again.
            if (hisArrays.length >= 10) {
                sb = new StringBuilder(longhistory.substring(0,
                        longhistory.substring(0, longhistory.length() - 1).lastIndexOf(",") + 1));// 如果超过10个，删掉最末尾一个后再插入

            } else {
                sb = new StringBuilder(longhistory);
            }
            // The new name goes to the front, so the history stays newest-first.
            sb.insert(0, text + ",");
            sp.edit().putString(autoUseNameField, sb.toString()).commit();
        }

    }
    
    /**
     * Public method that just calls disLoading, so code holding this activity can hide the
     * indicator.
     */
    public void myDisLoading(){
        disLoading();
    }
    
    /**
     * Returns the contents of game_name_file.db, or an empty string when the SD card is
     * unavailable, the file is missing or reading fails.
     */
    private String getGameName(){
        String nameInFile = "";
        try {
            if(!FileUtil.isSdCardAvailable()){
                nameInFile = "";
            }else if (!FileUtil.isFileExist(filePath, "game_name_file.db")) {
                nameInFile = "";
            } else {
                nameInFile = FileUtil.readFile(filePath, "game_name_file.db");
            }
        } catch (IOException e) {
            e.printStackTrace();
            nameInFile = "";
        }
        
        return nameInFile;        
    }
    
    /**
     * Stores the confirmation time in this activity's own preferences, separate from the
     * VELRITO_USER history file.
     */
    private void saveCurrentTime() {
        long time = System.currentTimeMillis();
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        sp.edit().putLong("guest_login_time", time).commit();
    }
    
    /**
     * Returns 0 when no guest confirmation has ever been saved.
     */
    private long getLoginTime(){
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        return sp.getLong("guest_login_time", 0);
    }

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    private Long timeDistance() {
        long second = 1000L;
        long min = 60L;
        long hour = 60L;
        long day = 24L;
        return 3 * day * hour * min * second;
    }

}
