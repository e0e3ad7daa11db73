/*
 * Loads the URL from the "url" extra into a WebView with JavaScript enabled and keeps the base
 * view's loading indicator up until a page finishes. The page reaches Java through the object
 * registered as "javatojs", and paySuccess passes the amount string on to VelritoAdUtilNew.
 * setVertical and setLandScape give the back button, logo, header and web view fixed ratios for
 * each orientation.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * Web pay page: shows the pay URL given in the "url" extra. The page calls paySuccess through
 * the "javatojs" interface with the amount paid.
 */
@ContentViewInject(defType = "layout", name = "velrito_webpay")
public class VelritoWebPayActivity extends VelritoBaseView {

	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logoView;
	@ViewInject(defType = "id", name = "velrito_webpay_header_root")
	private RelativeLayout headerLayout;
	@ViewInject(defType = "id", name = "velrito_header_back", onClick = "onClick")
	private Button backButton;
	@ViewInject(defType = "id", name = "velrito_webpay_webview")
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWebView();
	}

	private void setWebView() {
		WebSettings settings = webView.getSettings();
		// Without JavaScript the page could not call paySuccess through the interface added below.
		settings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode lays the page out at its declared width and
		// zooms out to fit the view.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				disLoading();
				super.onPageFinished(view, url);
			}
		});
		// Only methods annotated @JavascriptInterface, here just paySuccess, are reachable from
		// the page under this name.
		webView.addJavascriptInterface(this, "javatojs");
		// Shown before loadUrl so that it covers the wait until onPageFinished hides it.
		showLoading();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void setVertical() {
		su.setViewLayoutParams(backButton, 100.0f / 600.0f, 25.0f / 640.0f);
		// Text size in pixels is 35/720 of the getScreenWidth value. At 1080 that gives 52.5 px.
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenWidth());
		su.setViewLayoutParams(logoView, 125.0f / 600.0f, 40.0f / 640.0f);
		// The header and web view height ratios, 105/1280 and 1175/1280, add up to exactly 1.
		su.setViewLayoutParams(headerLayout, 1.0f, 105.0f / 1280.0f);
		su.setViewLayoutParams(webView, 1.0f, 1175.0f / 1280.0f);
	}

	@Override
	public void setLandScape() {
		su.setViewLayoutParams(backButton, 45.0f / 480.0f, 50.0f / 720.0f);
		// In landscape the size follows getScreenHeight instead. At 720 it gives 35 px.
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				35.0f / 720.0f * su.getScreenHeight());
		su.setViewLayoutParams(logoView, 375.0f / 1280.0f, 80.0f / 720.0f);
		// 105/720 plus 615/720 again add up to 1, so the header and web view split the height
		// between them.
		su.setViewLayoutParams(headerLayout, 1.0f, 105.0f / 720.0f);
		su.setViewLayoutParams(webView, 1.0f, 615.0f / 720.0f);
	}

	// Called by the pay page's JavaScript once the payment went through, with the amount paid.
	@JavascriptInterface
	public void paySuccess(String ePoint) {
		// WebView calls this on a background thread, not the UI thread. The amount goes on
		// unparsed, together with the application context.
		VelritoAdUtilNew.getInstance().doVelritoWebPayActivityPurchase(getApplicationContext(), ePoint);
	}

	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {

	}

	@Override
	public void requestFail(Form form) {

	}

}
