/*
 * Shows the payment index page for a user and server passed in by intent, starts the network
 * requests that decide what it shows, and routes each reply by its request type. onCreate picks
 * the first request from the user's state: state "1" asks for a bind popup, and the reply to that
 * either hands off to the bind flow or requests the pay list. Otherwise it checks the session and
 * requests the pay list at once. The list reply fills a ListView whose rows open a web pay page.
 * The Google entry opens the Google pay screen. setLandScape and setVertical size every view from
 * screen fractions and rebuild the adapter from whatever list is held at that moment.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGetPayListAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.ObvaNiaItemAdapter;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_pay_root")
public class ObvaNiaIndexActivty extends
		VelritoBaseView implements
		AdapterView.OnItemClickListener {

	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_pay_role")
	private TextView roleView;
	@ViewInject(name = "eff_pay_server")
	private TextView serverView;
	@ViewInject(name = "eff_pay_index_title")
	private TextView title;
	@ViewInject(defType = "id", name = "eff_google_logo")
	private ImageView googleLogo;
	@ViewInject(name = "eff_google_text")
	private TextView googleText;
	@ViewInject(defType = "id", name = "eff_pay_google", onClick = "onClick")
	private LinearLayout googlePlayLayout;
	@ViewInject(defType = "id", name = "eff_pay_role_layout")
	private LinearLayout role_serverLayout;
	@ViewInject(defType = "id", name = "eff_pay_list_root")
	private RelativeLayout listLayout;
	/** new item list */
	private List<ObvaNiaEntry> payEntryList;
	@ViewInject(defType = "id", itemClick = "onItemClick", name = "eff_pay_list")
	private ListView list;
	/**
	 * Replaced, not reused, each time the list arrives or the orientation layout runs.
	 */
	private ObvaNiaItemAdapter newPayAdapter;
	@ViewInject(defType = "id", name = "eff_paylist_loading")
	private ProgressBar listLoading;
	@ActionInject
	private VelritoGetPayListAction payListAction;

	@ActionInject
	private VelritoCheckSessionAction checkSessionAction;
	@ActionInject
	private VelritoPopBindAction bindAction;

	/**
	 * server, roleName, roleId and user come from intent extras in init() and are read without
	 * null checks throughout.
	 */
	private VelritoServerInfo server;
	private String roleName = "";
	private String roleId = "";
	private VelritoUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			this.showToast(getResString("velrito_email_net_not_use"));
			finish();
		} else {
			this.showLoading();
			String typeStr = "";
			// user and server must already be filled by init(). In this branch the pay list is not
			// requested here; it is requested from the bind reply when its status is not 1.
			if (user.getState().equals("1")) {
				bindAction.getPopUpBind(user.getLoginId(),
						server.getServerid(), "NAYSQ");
			} else {
				checkSessionAction.checkSession(user);
				// Appending "" turns the network type into the string form that getPayList takes.
				typeStr = VelritoSDKUtil.checkNetworkType(this) + "";
				payListAction
						.getPayList(typeStr, user.getLoginId(), server.getServerid());
				// The spinner is shown only on this path and is hidden when the list reply
				// arrives.
				listLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void init() {
		server = getIntent().getParcelableExtra("serverinfo");
		roleName = getIntent().getStringExtra("role");
		roleId = getIntent().getStringExtra("rid");
		user = getIntent().getParcelableExtra("userinfo");
		roleView.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		// The two checks are independent ifs, so a view matches at most one of them.
		if (v == eff_back) {
			VelritoBasePlatform.getInstance().getPageCloseListener().onPageClosed(VelritoPageCloseListener.BUTTON_BACK);
			finish();
		}

		if (v == googlePlayLayout) {
			Intent intent = new Intent(this, VelritoGooglePayActivity.class);
			intent.putExtra("uid", user.getLoginId());
			intent.putExtra("sv", server.getServerid());
			intent.putExtra("gameCode", "NAYSQ");
			intent.putExtra("serverName", server.getName());
			intent.putExtra("roleName", roleName);
			intent.putExtra("rid", roleId);
			startActivity(intent);
			// Blocks a second tap while the pay screen is open; onResume makes the layout
			// focusable again on return.
			googlePlayLayout.setFocusable(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports KEY_BACK to the page close listener, while the on-screen back
			// button reports BUTTON_BACK.
			VelritoBasePlatform.getInstance().getPageCloseListener().onPageClosed(VelritoPageCloseListener.KEY_BACK);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		googlePlayLayout.setFocusable(true);
	}

	@Override
	public void requestFail(Form form) {
		this.disLoading();

		// A failed list request only hides the list area and keeps the page open. Any other failed
		// request shows a toast and closes the page.
		if(form.getRequestType() == 13){
			listLayout.setVisibility(View.GONE);
		}else{
			this.showToast(getResString("eff_no_network"));
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void requestSuccess(Form form) {
		this.disLoading();
		if (form.getRequestType() == 9) {
			String code = (String) form.getData().get("code");
			if (!"1000".equals(code))// session过期，返回首页进行重新登陆
			{
				this.toLogingPage("switchaccount");
			}

		} else if (form.getRequestType() == 13) {
			
			listLoading.setVisibility(View.GONE);
			Map<String, Object> map = form.getData();
			String code = (String)map.get("code");
			VelritoLog.e("tag", "code = "+code);
			// Any other code, or a missing one, falls through and hides the list area.
			if("91000".equals(code))		//请求成功
			{
				listLayout.setVisibility(View.VISIBLE);
				payEntryList =(List<ObvaNiaEntry>)map.get("payitem");
				// A null or empty item list leaves the list area visible with no rows or adapter
				// set.
				if (payEntryList != null && payEntryList.size()>0) {
					VelritoLog.e("tag", "payEntryList = "+payEntryList.size());
					list.setVisibility(View.VISIBLE);
					 newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, screenHeight, screenWidth);
					
					list.setAdapter(newPayAdapter);
					list.setOnItemClickListener(this);
					newPayAdapter.notifyDataSetChanged();
				}
			}else{
				listLayout.setVisibility(View.GONE);		//隐藏item布局
			}
		}else if(form.getRequestType() == 26){
			//绑定
			int bindFlag = Integer.valueOf(form.getData().get("status").toString());
			if(bindFlag == 1){
				// Status 1 passes role, user and server to the bind flow, tagged "pay_bind_type",
				// and closes this page. Any other status falls through to loading the pay list,
				// which the state-"1" path skipped in onCreate.
				VelritoBasePlatform.getInstance().velritoBindGuestUser(ObvaNiaIndexActivty.this, roleName, roleId,VelritoBasePlatform.getInstance().getBindListener(), user, server,"pay_bind_type");
				finish();
			}else{
				//	否则，请求点卡列表。
				this.showLoading();
				payListAction.getPayList(VelritoSDKUtil.checkNetworkType(this) + "",
						user.getLoginId(), server.getServerid());	
			}
		}

	}

	// 跳转到登陆页面
	private void toLogingPage(String type) {
		// The static flag on the platform is cleared before the login page opens. This page is not
		// finished here, so it stays on the back stack.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(this, VelritoLoginActivity.class);
		intent.putExtra("logintype", type);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches payEntryList because the same list backs the adapter.
		ObvaNiaEntry entry = payEntryList.get(position);
		int type = entry.getType();
		String url = "";
		if(type == 0){
			String payUrl = entry.getSkip_url();
			if( payUrl == null || payUrl.equals("") ){
				// The fallback comes from a string resource and gets no separator added, so its
				// text must already end so that "gameCode=" can follow directly.
				payUrl = this.getString(this.getVelritoResId("eff_newpay_weburl",
						"string"));	
			}else{
				// Adds the separator before the parameters: "pay/go" becomes "pay/go?", and
				// "pay/go?x=1" becomes "pay/go?x=1&".
				payUrl += payUrl.indexOf("?") > 0 ? "&" : "?";
			}
			String role = "";
			try {
				// Only the role name is URL-encoded. If encoding fails it stays "" and the URL
				// carries an empty roleName.
				role = URLEncoder.encode(roleName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The game code and language are fixed values. The ram parameter takes a new
			// Math.random() value on every click, so no two URLs built here are identical.
			url = payUrl + "gameCode=" + "NAYSQ"		//项目编号
					+ "&glodCode="	+ entry.getGold_code()		//计费点编号
					+ "&wireless="	+ VelritoSDKUtil.checkNetworkType(this)	//联网类型(WiFi或手机联网)
					+ "&languageCode=" + "EN_US"
					+ "&sessionID="	+ user.getSessionid() 	//session
					+ "&uid=" + user.getLoginId()			//登录ID
					+ "&sc=" + server.getServerid() 	
					+ "&roleName=" + role 	//角色名称
					+ "&roleid=" + roleId		//角色ID
					+ "&scName=" + server.getName()		//区
					+ "&areaCode=" + entry.getAreacode()
					+"&ram=" + Math.random();	
		}else{
			// Entries of any type other than 0 open their skip URL exactly as given.
			url = entry.getSkip_url();
		}

		Intent intent = new Intent(this, VelritoWebPayActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root
				.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(this.eff_title, 0.125f);
		su.setViewLayoutParams(this.eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutMagin(this.eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(this.eff_back, 0.1f, 3);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text")
				+ server.getName());
		// Integer arithmetic, multiplying before dividing: a 720 px tall screen gives a height of
		// 720*1/7 = 102 px and the same 102 px for the logo and text.
		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100,
				su.getScreenHeight() * 1 / 7);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 35/ 100,
				su.getScreenHeight() * 1 / 7);
		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		// The divider is 1/75 of screen height, for example 20 px on a 1500 px screen.
		list.setDividerHeight(su.getScreenHeight()/75);
		
		// In landscape the text sizes scale with screen height; for example 720 * 0.06944445 = 50
		// px for the title.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.06944445f);
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.055555556f);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.055555556f);
		// payEntryList may still be null here if no list reply has come in yet; the list reply
		// builds a fresh adapter with the loaded items.
		newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root
				.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(this.eff_title, 0.09375f);
		su.setViewLayoutParams(this.eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(this.eff_logo, 0.015625f, 1);
		su.setViewLayoutMagin(this.eff_back, 0.055555556f, 3);
		su.setViewLayoutParams(title, 1f, 0.065625f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text")
				+ server.getName());
		// 104/1280 of screen height, so a 1280 px screen gives 104 px and a 1920 px screen gives
		// 156 px.
		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100,
				su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 45 / 100,
				su.getScreenHeight() * 104 / 1280);
		
		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		list.setDividerHeight(su.getScreenHeight()/75);
		su.setViewLayoutMagin(googlePlayLayout, 0.013333334f, 1);
		// In portrait the same factors apply to screen width instead, so a 720 px wide screen
		// still gives a 50 px title.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.06944445f);
		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.055555556f);
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth() * 0.055555556f);
		
		newPayAdapter = new ObvaNiaItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();
	}

}
