/*
 * Shows a web sign-in page inside a WebView and completes a partner login from what that page
 * reports back. onCreate reads the login type from the intent and loads the page with JavaScript
 * enabled and this activity exposed to it. The page calls getIdentity, which either returns to the
 * regular login screen on an empty identity or starts the partner login request. The injected
 * action answers through requestSuccess or requestFail, and a success code hands the returned user
 * to the platform singleton. Both the header back button and the hardware back key leave through
 * toLoginPage, which carries the login type along.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.Map;

@ContentViewInject(defType = "layout",name = "velrito_google_login")
public class VelritoGoogleLoginActivity extends VelritoBaseView {
	private final String tag = "VelritoGoogleLoginActivity";
	private final String LOAD_URL = "https://mport.gameportal.example/GameAccess/mobileGoogleAuth.jsp?efunfunauth=true";
	/**
	 * Read from the "logintype" extra in onCreate and passed both to the saved login and to the
	 * login screen.
	 */
	private String loginType;
	/**
	 * Written by getIdentity before partnerLogin reads it.
	 */
	private String identity;
	protected VelritoBasePlatform mVelritoPlatform;
	
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logoView;
	@ViewInject(defType = "id", name = "velrito_login_header_root")
	private RelativeLayout headerLayout;
	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button backButton;
	@ViewInject(defType = "id", name="velrito_google_login_webview")
	private WebView webView ;
	@ActionInject
	private VelritoPartnerLoginAction action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVelritoPlatform = VelritoBasePlatform.getInstance();
		loginType = getIntent().getStringExtra("logintype");
		setWebView() ;

	}

	private void setWebView() {
		WebSettings settings = webView.getSettings();  
		settings.setJavaScriptEnabled(true); 
		//设置显示缩放按钮  
		settings.setBuiltInZoomControls(true);  
		settings.setSupportZoom(true);  
		settings.setUseWideViewPort(true) ;
		settings.setLoadWithOverviewMode(true) ;
		// Dismisses the loading indicator that setWebView shows right before it loads the page.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				disLoading();
				super.onPageFinished(view, url);
			}
		}) ;
		// Exposes this activity to the page's scripts as javatojs; only methods annotated
		// @JavascriptInterface, here getIdentity, can be called from the page.
		webView.addJavascriptInterface(this, "javatojs") ;
		showLoading() ;
		webView.loadUrl(LOAD_URL); 
	}

	@Override
	public void setVertical() {
		super.setLandScape();
		su.setViewLayoutParams(backButton, 100.0f / 600.0f, 25.0f / 640.0f);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenWidth());
		su.setViewLayoutParams(logoView, 125.0f / 600.0f, 40.0f / 640.0f);
		su.setViewLayoutParams(headerLayout, 480.0f / 480.0f, 105.0f / 1280.0f);
		su.setViewLayoutParams(webView, 1.0f, 1175.0f / 1280.0f) ;
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(backButton, 45.0f / 480.0f, 50.0f / 720.0f);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenHeight());
		su.setViewLayoutParams(logoView, 375.0f / 320.0f, 80.0f / 720.0f);
		su.setViewLayoutParams(headerLayout, 480.0f / 480.0f, 105.0f / 720.0f);
		su.setViewLayoutParams(webView, 1.0f, 615.0f / 720.0f) ;

	}

	@Override
	public void requestFail(Form form) {
		disLoading() ;
		showToast(getResString("velrito_network_fail"));

	}

	@Override
	public void requestSuccess(Form form) {
		Map<String, Object> map = form.getData();
		int code = (Integer) map.get("code");
		// Code 1000 saves the user together with the login type; 1004, 1005 and 1006 have their
		// own messages, and any other code gets the generic login failure.
		if (code == 1000) {
			VelritoBasePlatform.getInstance().saveLoginInfo(VelritoGoogleLoginActivity.this, (VelritoUser)map.get("userinfo"), false, loginType);
		} else {
			disLoading() ;
			if (code == 1004) {
				showToast(getResString("velrito_partner_1004"));
			} else if (code == 1005) {
				showToast(getResString("velrito_partner_1005")) ;
			} else if (code == 1006) {
				showToast(getResString("velrito_partner_1006"));
			} else {
				showToast(getResString("velrito_fail_login"));
			}
			
		}

	}

	public void onClick(View v) {
		if (v == backButton) {
			toLoginPage();
		}

	}

	// Called by the login page's JavaScript with the signed-in identity.
	@JavascriptInterface
	public void getIdentity(String identity) {
		this.identity = identity ;
		// A blank value counts as empty because isEmptyString trims first. Otherwise the login
		// request is posted to the UI thread, since interface calls arrive on a WebView background
		// thread and partnerLogin shows a loading view.
		if(isEmptyString(identity)) {
			toLoginPage() ;
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					partnerLogin();
					
				}
			});
			
		}
	}

	protected boolean isEmptyString(String s) {

		return s == null || "".equals(s.trim());
	}
	
	private void partnerLogin() {
		showLoading() ;
		// Sends the stored identity with fixed path and type arguments; the answer arrives in
		// requestSuccess or requestFail.
		action.partyLogin(identity,"GET/allGame/go.do","go") ;
	}
	
	private void toLoginPage() {


		// Clears the platform flag before returning to VelritoLoginActivity, and finishing
		// afterwards keeps this screen off the back stack.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false ;
		Intent intent = new Intent();
		intent.setClass(VelritoGoogleLoginActivity.this,
				VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);
		VelritoGoogleLoginActivity.this.finish();
	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed, so the default finish does not run and the user goes to the
		// login screen instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toLoginPage() ;
			handled = true ;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
