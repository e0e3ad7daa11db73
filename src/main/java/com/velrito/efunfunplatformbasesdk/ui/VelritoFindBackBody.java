/*
 * Builds and drives two account-recovery forms for the hosting activity: an email form that sends
 * a forgotten-password request, and a five-field form that sends an id, recovery value, email
 * account and new password along with a machine code. init inflates both layouts by resource name.
 * getOfficial or getTryPlay must then run so ViewUtil.inject fills the annotated fields before any
 * of them is touched; each then sizes its widgets for the screen orientation and wires the submit
 * button and the keyboard Go action. Input is validated here, and the request itself goes through
 * the action objects given to the two setters. After a send, holdSubmit starts a 60 second
 * countdown that blocks the email form, with a timer thread posting label updates to handler.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.velrito.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class VelritoFindBackBody implements View.OnClickListener{
	private final String TAG="VelritoFindBackBody";
	private VelritoFindBackAccountActivity context;
	private LayoutInflater inflater;
	private ScreenUtil su;
	
	/**
	 * Message codes for handler. NO_SUBMIT carries the remaining seconds while the countdown runs,
	 * and CAN_SUBMIT marks its end.
	 */
	private static final int NO_SUBMIT=1;
	private static final int CAN_SUBMIT=2;
	/**
	 * Gate read by officialFindBack. It starts open, holdSubmit closes it, and the timer task
	 * reopens it when remainSeconds reaches 0, so it is written on the timer thread and read on
	 * the UI thread.
	 */
	private boolean canSubmit=true;
	/**
	 * Countdown value; holdSubmit resets it to 60 before each run.
	 */
	private int remainSeconds=60; 
    
	/**
	 * Set through setOfficialAction. officialFindBack calls it with no null check, so it must be
	 * set before a valid email is submitted; tryPlayAction has the same rule for the five-field
	 * form.
	 */
	private VelritoForgetPassAction officialAction;
	private VelritoTryPlayFindbackAction tryPlayAction;
    
	/**
	 * Every field marked ViewInject stays null until getOfficial or getTryPlay injects it from the
	 * matching inflated view. The email group and officialSubmit come from the official layout,
	 * and the rest come from the five-field layout.
	 */
	@ViewInject(defType="id",name="eff_tv_declare")
	private TextView declare;
	@ViewInject(defType="id",name="eff_ly_uid")
	private RelativeLayout uid_layout;
	@ViewInject(defType="id",name="eff_ly_recovery")
	private RelativeLayout recovery_layout;
	@ViewInject(defType="id",name="eff_ly_account")
	private RelativeLayout account_layout;
	@ViewInject(defType="id",name="eff_ly_password")
	private RelativeLayout password_layout;
	@ViewInject(defType="id",name="eff_ly_surepass")
	private RelativeLayout surepass_layout;
	@ViewInject(defType="id",name="eff_et_uid")
	private EditText uid_editText;
	@ViewInject(defType="id",name="eff_et_recovery")
	private EditText recovery_editText;
	@ViewInject(defType="id",name="eff_et_account")
	private EditText account_editText;
	@ViewInject(defType="id",name="eff_et_password")
	private EditText password_editText;
	@ViewInject(defType="id",name="eff_et_surepass")
	private EditText surepass_editText;
	@ViewInject(name="eff_bt_commit_try_play")
	private Button tryPlaySubmit;
	
	@ViewInject(defType="id",name="eff_find_back_ly")
	private RelativeLayout emailLayout;
	@ViewInject(defType="id",name="eff_find_back_mail")
	private EditText emailEditText;
	@ViewInject(defType="id",name="eff_bt_commit",onClick="onClick")
	private Button officialSubmit;
	
	/**
	 * Created with no looper argument, so it runs on the thread that builds this object, and the
	 * timer thread's messages update the button there. For NO_SUBMIT the label becomes the resend
	 * text followed by the seconds in brackets, so 59 shows as the text plus (59); CAN_SUBMIT
	 * swaps in the retry text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==NO_SUBMIT) {
				Bundle bundle=msg.getData();
				int seconds=bundle.getInt("seconds");
				officialSubmit.setText(context.getResString("eff_forget_send_again")+"("+seconds+")");
			}else if (msg.what==CAN_SUBMIT) {
				officialSubmit.setText(context.getResString("velrito_retry"));
			}
		}
		
		
	};
	
	/**
	 * Each layout is inflated once in init with no parent, and the getters return these same
	 * instances on every call.
	 */
	private View officialView;
	private View tryPlayView;
	
	public VelritoFindBackBody(VelritoFindBackAccountActivity context){
		this.context=context;
		this.inflater=context.getLayoutInflater();
		init();
	}
	/**
	 * su is copied from the activity, so the activity must have it ready before this constructor
	 * runs. Layout ids are looked up by name at run time, and getIdentifier returns 0 when a name
	 * is not found.
	 */
	private void init(){
		su=context.su;
        int officialLayoutId=context.getResources().getIdentifier("velrito_findback_official_layout", "layout", context.getPackageName());
        officialView = inflater.inflate(officialLayoutId, null);
        int tryPlayLayoutId=context.getResources().getIdentifier("velrito_findback_try_play_layout", "layout", context.getPackageName());
        tryPlayView = inflater.inflate(tryPlayLayoutId, null);
	
	}
	/**
	 * Checks run in this order: network, countdown gate, blank, trimmed length under 6, then
	 * format. Only the first failure shows a message, and a closed gate returns with no message at
	 * all. The length is checked on the trimmed text, but the untrimmed email is the one validated
	 * and sent.
	 */
	private void officialFindBack(){
		String email=emailEditText.getText().toString();
		if (!VelritoSDKUtil.checkNetworkState(context)) {
			context.showAlertDialog();
		}else {
			if (!canSubmit) {
				return;
			}else {
				if (email==null||"".equals(email.trim())) {
					context.showToast(context.getResString("velrito_email_not_null"));
				}else {
					if(email.trim().length()<6){
						context.showToast(context.getResString("velrito_email_limit")); 
					}else{
						if (!VelritoSDKUtil.validateEmail(email)) {
							context.showToast(context.getResString("eff_reg_email_format_error"));
						} else {
							// The loading indicator appears before the request, and nothing in
							// this class hides it or calls holdSubmit.
							context.showLoading();
							officialAction.forgetPassSubmit(email);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @param values 要判断的字符串
	 * @return 返回的结果：0 没有空的字段；否则为第一个空字段的序号（从1开始）
	 */
	private String paramsIsEmpty(String... values){
		// Positions are 1-based, so ("a", "", "") gives "2". The result is a string because
		// tryPlayFindBack appends it to a resource name.
		int index=1;
		for (String string : values) {
			if (TextUtils.isEmpty(string)) {
				return index+"";
			}
			index++;
		}
		return "0";
	}
	
	/**
	 * Schedules a task on a new Timer thread that first runs after 1000 ms and then every 1000 ms.
	 * Starting from 60, the messages carry 59 down to 1. At 0 the gate reopens, CAN_SUBMIT is sent
	 * and the timer cancels itself. A fresh Message is built on each tick, and the bundle is
	 * attached only in the NO_SUBMIT branch.
	 */
	private void setTimmer(){
		final Timer timer = new Timer();        
		timer.schedule(new TimerTask() {    
		    @Override    
		    public void run() {    
		    	remainSeconds=remainSeconds-1;
		    	Bundle bundle=new Bundle();
		    	bundle.putInt("seconds", remainSeconds);
		    	Message msg=new Message();
		    	if (remainSeconds==0) {
		    		canSubmit=true;
					msg.what=CAN_SUBMIT;
					handler.sendMessage(msg);
					timer.cancel();
				}else {
					msg.what=NO_SUBMIT;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

		    } 
		}, 1000, 1000);
	}
	
	

	/**
	 * All five inputs are trimmed before any check, so input made only of spaces counts as empty,
	 * and the trimmed password is the one that is compared and sent.
	 */
	private void tryPlayFindBack(){
		String uid=uid_editText.getText().toString().trim();
		String recovery=recovery_editText.getText().toString().trim();
		String account=account_editText.getText().toString().trim();
		String password=password_editText.getText().toString().trim();
		String surePass=surepass_editText.getText().toString().trim();
		if (!VelritoSDKUtil.checkNetworkState(context)) {
			context.showAlertDialog();
		}else {
			// Only the first empty field is reported. A result of "3" picks the resource whose
			// name ends in _3, which belongs to the account field.
			String empty=paramsIsEmpty(uid,recovery,account,password,surePass);
			if (!empty.equals("0")) {		// 存在为空的选项
				context.showToast(context.getResString("eff_find_back_params_not_null_"+empty));
			}else{
				// The account must be 6 to 32 characters long and match the email format. The
				// password must be 6 to 32 characters and equal the confirmation. Checking stops
				// at the first failure.
				if (account.length()<6) {
					context.showToast(context.getResString("velrito_account_limit"));
				}else if (account.length()>32) {
					context.showToast(context.getResString("velrito_account_much"));
				}else if(!VelritoSDKUtil.validateEmail(account)){
					context.showToast(context.getResString("eff_reg_email_format_error"));
				}else if (password.length() < 6) {
					context.showToast(context.getResString("eff_reg_pw_little"));
				} else if (password.length() > 32) {
					context.showToast(context.getResString("eff_reg_pw_much"));
				}else if (!password.equals(surePass)) {
					context.showToast(context.getResString("eff_reg_conpw_error"));
				}else {
					// A null or empty machine code stops the request with a message. Otherwise the
					// code is sent last, with the recovery value placed after the password in the
					// argument order the action's method takes.
					String macString=VelritoSDKUtil.getMachineCode(context);
    	        	if (macString==null||"".equals(macString)) {
    	        		context.showToast(context.getResString("velrito_get_mac_fail"));
					}else {
						context.showLoading();
						tryPlayAction.tryPlayFindback(uid, account, password, recovery, macString);
					}
				}
			}
		}
	}
    /**
     * Injection runs on every call, so a second call binds the fields again and attaches fresh
     * listeners. Orientation comes from comparing the activity's screen height and width: taller
     * than wide counts as portrait, and a square screen gets the landscape sizes.
     */
    public View getOfficial(){
    	ViewUtil.inject(this, officialView, context);
    	if(context.getScreenHeight()>context.getScreenWidth()){
            setVertical(true);
        }else{
            setLandScape(true);
        }
    	officialSubmit.setOnClickListener(this);
    	emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					officialFindBack();
				}
				// Returning false leaves the framework's default handling of the editor action in
				// place.
				return false;
			}
		});
    	return officialView;
    }
	
	/**
	 * Follows the same flow as getOfficial for the five-field form; the Go key on the
	 * confirm-password field submits it.
	 */
	public View getTryPlay(){
		ViewUtil.inject(this, tryPlayView, context);
    	if(context.getScreenHeight()>context.getScreenWidth()){
            setVertical(false);
        }else{
            setLandScape(false);
        }
    	tryPlaySubmit.setOnClickListener(this);
    	surepass_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					tryPlayFindBack();
				}
				return false;
			}
		});
    	return tryPlayView;
	}
	
	/**
	 * 使公开找回密码按钮在60s内不可点击
	 */
	public void holdSubmit(){
		// Each call builds a new Timer through setTimmer, and the email form stays blocked until
		// that countdown reaches 0.
		canSubmit=false;
		remainSeconds=60;
		setTimmer();
	}
	
	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the two injected buttons. A button from a
		// layout that has not been injected is still null, so a click on it matches nothing here.
		if (v==officialSubmit) {
			officialFindBack();
		}else if (v==tryPlaySubmit) {
			tryPlayFindBack();
		}
	}

	/**
	 * Sizes are fractions handed to ScreenUtil. In landscape the email form's text scales with
	 * screen height, so a 720 px tall screen gives button text of about 50 px. The false branch
	 * touches only the five-field form's views and needs getTryPlay's injection; the true branch
	 * needs getOfficial's.
	 */
	public void setLandScape(boolean official){
		if(official){
            //公开帐号
            su.setViewLayoutParams(emailLayout, 0.796875f, 0.10277778f);
            su.setViewLayoutMagin(emailLayout, 0.097222224f, 1);
            emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03888889f*su.getScreenHeight());

            su.setViewLayoutParams(officialSubmit, 0.796875f, 0.10277778f);
            su.setViewLayoutMagin(officialSubmit, 0.125f, 1);
            officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenHeight());
        }else{
            //试玩
            su.setViewLayoutParams(declare, 0.4296875f,0.055555556f);
            // This line scales with screen width rather than height, so a 1280 px wide screen
            // gives about 30 px.
            declare.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.0234375f*su.getScreenWidth());
            
            // textSize is shared by all five inputs; for example, on a 720 px tall screen it is
            // about 30 px.
            float textSize=0.041666668f*su.getScreenHeight();
            
            // Each input is sized twice: once on its row layout and once on the EditText inside
            // the row.
            su.setViewLayoutParams(uid_layout, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(uid_layout, 0.09375f, 0.033333335f, 0.09375f, 0.0f);
            su.setViewLayoutParams(uid_editText,  0.65234375f, 0.048611112f);
            uid_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            
            su.setViewLayoutParams(recovery_layout, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(recovery_layout, 0.09375f, 0.008333334f, 0.09375f, 0.0f);
            
            su.setViewLayoutParams(recovery_editText,  0.65234375f, 0.048611112f);
            recovery_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            
            su.setViewLayoutParams(account_layout, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(account_layout, 0.09375f, 0.008333334f, 0.09375f, 0.0f);
            
            su.setViewLayoutParams(account_editText,  0.65234375f, 0.048611112f);
            account_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            su.setViewLayoutParams(password_layout, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(password_layout, 0.09375f, 0.008333334f, 0.09375f, 0.0f);
            
            su.setViewLayoutParams(password_editText,  0.65234375f, 0.048611112f);
            password_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            su.setViewLayoutParams(surepass_layout, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(surepass_layout, 0.09375f, 0.008333334f, 0.09375f, 0.0f);

            su.setViewLayoutParams(surepass_editText,  0.65234375f, 0.048611112f);
            surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            su.setViewLayoutParams(tryPlaySubmit, 0.8125f, 0.08888889f);
            su.setViewLayoutMagin(tryPlaySubmit, 0.09375f, 0.013888889f, 0.09375f, 0.0f);
            tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenHeight());

        }
	}
	
	public void setOfficialAction(VelritoForgetPassAction officialAction) {
		this.officialAction = officialAction;
	}
	
	public void setTryPlayAction(VelritoTryPlayFindbackAction tryPlayAction){
		this.tryPlayAction = tryPlayAction;
	}

	/**
	 * Portrait counterpart of setLandScape for the same views, with all text scaled by screen
	 * width. A 720 px wide screen gives input text of about 30 px and button text of about 50 px.
	 */
	public void setVertical(boolean official){
		if(official){
            //公开帐号
            su.setViewLayoutParams(emailLayout, 0.8888889f, 0.0625f);
            su.setViewLayoutMagin(emailLayout, 0.0546875f, 1);
            emailEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03888889f*su.getScreenWidth());

            su.setViewLayoutParams(officialSubmit, 0.8888889f, 0.0625f);
            su.setViewLayoutMagin(officialSubmit, 0.0703125f, 1);
            officialSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenWidth());
        }else{
            //试玩
        	su.setViewLayoutParams(declare, 0.7638889f,0.0625f);
        	declare.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041666668f*su.getScreenWidth());
        	
            su.setViewLayoutParams(uid_layout, 0.9444444f,0.06640625f);
            su.setViewLayoutMagin(uid_layout, 0.027777778f, 0.02734375f, 0.027777778f,  0.0f);
            
            su.setViewLayoutParams(uid_editText,  0.6944444f, 0.03125f);
            uid_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());
            
            
            su.setViewLayoutParams(recovery_layout, 0.9444444f,0.06640625f);
            su.setViewLayoutMagin(recovery_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0.0f);
            
            su.setViewLayoutParams(recovery_editText, 0.6944444f, 0.03125f);
            recovery_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());
            
            su.setViewLayoutParams(account_layout, 0.9444444f, 0.06640625f);
            su.setViewLayoutMagin(account_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0.0f);

            su.setViewLayoutParams(account_editText, 0.6944444f, 0.03125f);
            account_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());

            su.setViewLayoutParams(password_layout, 0.9444444f, 0.06640625f);
            su.setViewLayoutMagin(password_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0.0f);

            su.setViewLayoutParams(password_editText, 0.6944444f, 0.03125f);
            password_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());

            su.setViewLayoutParams(surepass_layout, 0.9444444f, 0.06640625f);
            su.setViewLayoutMagin(surepass_layout, 0.027777778f, 0.01171875f, 0.027777778f, 0.0f);

            su.setViewLayoutParams(surepass_editText, 0.6944444f, 0.03125f);
            surepass_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.041666668f*su.getScreenWidth());

            su.setViewLayoutParams(tryPlaySubmit, 0.9444444f, 0.06640625f);
            // The submit button's top margin fraction is larger than the 0.01171875 used between
            // the rows above it, which sets it further apart from the inputs.
            su.setViewLayoutMagin(tryPlaySubmit, 0.027777778f, 0.09140625f, 0.027777778f, 0.0f);
            tryPlaySubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f*su.getScreenWidth());
        }
	}
}
