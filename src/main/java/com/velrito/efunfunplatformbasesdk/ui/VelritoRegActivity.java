/*
 * Runs a registration screen with two tabs, phone and email, each page being the view of a
 * VelritoRegBody built in init with the shared register action. A ViewPager and a RadioGroup track
 * each other through two listeners, so swiping checks the matching tab and checking a tab moves
 * the pager. The orientation hooks size the header and refill the page list that the pager adapter
 * reads. A successful register reply saves the user through the platform and logs a registration
 * event. Back, from either the header button or the key, reopens the login page with the login
 * type this screen received.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoRegAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_reg")
public class VelritoRegActivity extends VelritoBaseView {
	@ViewInject(defType = "id", name = "eff_title")
	private RadioGroup title;
	@ViewInject(defType = "id", name = "eff_phone_reg")
	private RadioButton rbPhone;
	@ViewInject(defType = "id", name = "eff_email_reg")
	private RadioButton rbEmail;
	@ViewInject(defType="id",name="velrito_header_back",onClick="onClick")
	private Button back;
	@ViewInject(defType = "id", name = "eff_reg_vp")
	private ViewPager regBody;
	@ViewInject(defType = "id", name = "eff_top")
	private RelativeLayout top;
	@ViewInject(defType = "id", name = "velrito_header_logo")
	private ImageView logo;
	@ViewInject(defType = "id", name = "eff_phone_reg_line")
	private View phoneLine;
	@ViewInject(defType = "id", name = "eff_email_reg_line")
	private View emailLine;
	@ActionInject
	private VelritoRegAction action;
	private String loginType;
	private VelritoRegBody phoneReg;
	private VelritoRegBody emailReg;

	/**
	 * Holds exactly two pages after either orientation hook runs, phone at 0 and email at 1.
	 * MyAdapter keeps this same list object, so refilling it changes what the pager shows.
	 */
	private List<View> views = new ArrayList<View>();

	private void initView() {
		// Runs from onCreate after super.onCreate; the page list must already be filled by then or
		// the pager starts with no pages.
		regBody.setAdapter(new MyAdapter(views, regBody));
		regBody.setOnPageChangeListener(mPageChangeListener);
		title.setOnCheckedChangeListener(topTabRadioGroup);
	}

	private void go2LoginPage(){
		Intent intent = new Intent(this,VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);
	}
	@Override
	public void requestFail(Form form) {
		this.disLoading();
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			this.showAlertDialog();
		}else {
			this.showToast(this.getResString("velrito_network_fail"));
		}
	}

	@Override
	public void requestSuccess(Form form) {
		switch (form.getRequestType()) {
		case 2:
			Map<String,Object> data = form.getData();
			// code is cast to Integer, so a reply carrying it as another type throws
			// ClassCastException.
			int code = (Integer)data.get("code");
			if (1000 == code) {
				VelritoUser user = (VelritoUser)data.get("userinfo");
				//处理登录操作
				 VelritoBasePlatform.getInstance().saveLoginInfo(this, user, false,loginType);
				//接入appflyer
				 AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "registration",null);
			}else{
				this.showToast(data.get("message").toString());
				this.disLoading();
			}
			
			break;
		default:
			break;
		}
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				// Checking the button fires onCheckedChanged, which asks the pager for the page it
				// is already showing.
				title.check(getId("eff_phone_reg"));
				phoneLine.setVisibility(View.VISIBLE);
				emailLine.setVisibility(View.GONE);
				break;
			case 1:
				title.check(getId("eff_email_reg"));
				emailLine.setVisibility(View.VISIBLE);
				phoneLine.setVisibility(View.GONE);
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener topTabRadioGroup = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == rbPhone.getId()) {
				regBody.setCurrentItem(0);
			} else if (checkedId == rbEmail.getId()) {
				regBody.setCurrentItem(1);
			}
		}
	};
	
	private class MyAdapter extends PagerAdapter {
		private List<View> views;
		private ViewPager mViewPager;

		public MyAdapter(List<View> views, ViewPager viewPager) {
			this.views = views;
			this.mViewPager = viewPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// getCount equals views.size(), so the modulo leaves each position unchanged. Views
			// are added to and removed from the stored pager rather than the container argument.
			mViewPager.removeView(views.get(position % views.size()));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			mViewPager.addView(views.get(position % views.size()));
			return views.get(position % views.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity is the whole test.
			return view == object;
		}

	}
	
	public int getId(String name) {
		// Resolves an id by name at runtime; a name with no match gives 0, and title.check(0) then
		// matches neither tab.
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	@Override
	public void init(){
		super.init();
		// true builds the phone page and false the email page; the orientation hooks need both
		// objects.
		this.phoneReg = new VelritoRegBody(this, this,true,action);
		this.emailReg = new VelritoRegBody(this, this,false,action);
	}
	
	public void onClick(View view){
		if (view == back) {
			go2LoginPage();
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// loginType is read after the pager is set up and is used only when going back to the
		// login page.
		this.loginType = this.getIntent().getStringExtra("logintype");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			go2LoginPage();
			this.finish();
		}
		// After opening the login page and finishing, the key is still passed on to the
		// superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setLandScape() {
		super.setLandScape();
		su.setViewLayoutParams(top, 1f, 0.14583333f);
		su.setViewLayoutParams(back, 0.1171875f, 0.06944445f);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.048611112f);
		rbPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.055555556f);
		rbEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight() * 0.055555556f);
		su.setViewLayoutParams(logo, 0.1171875f, 0.10694444f);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		// The list is cleared before adding, so re-running this hook keeps it at two pages instead
		// of growing it.
		views.clear();
		phoneReg.setLandScape(su);
		emailReg.setLandScape(su);
		views.add(phoneReg.getView());
		views.add(emailReg.getView());
	}

	@Override
	public void setVertical() {
		super.setVertical();
		// One size for both tabs, taken from width: 720 px wide gives about 40 px.
		float txtSize = 0.055555556f * su.getScreenWidth(); 
		su.setViewLayoutParams(top, 1f, 0.0828125f);
		su.setViewLayoutParams(back, 0.20833333f, 0.0390625f);
		rbPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		rbEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		back.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f * su.getScreenWidth());
		su.setViewLayoutParams(logo, 0.21111111f, 0.0609375f);
		su.setViewLayoutParams(title, 1f, 0.065625f);
		views.clear();
		// Each body lays itself out with the shared sizing helper before its view is taken.
		phoneReg.setVertical(su);
		emailReg.setVertical(su);
		views.add(phoneReg.getView());
		views.add(emailReg.getView());
	}
	
}
