/*
 * Customer-service hub screen with three rows: phone, online chat and case submission. The phone
 * row is hidden once init runs. On creation it reads the user, server and role name from the
 * launching Intent. For a user whose state is "1" it also asks the bind action for a check, whose
 * type 26 reply can hand off to the guest-bind flow and close this screen. Taps on the online and
 * case rows store a VelritoCSUser on the platform singleton before starting the matching activity.
 * Type 20 replies carrying a cslist go either to a tappable list dialog or to a plain-text alert,
 * chosen by whether an IMEI is readable.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

/**客服中心
 * 
 * 
 */
@ContentViewInject(defType = "layout", name = "velrito_cs_index")
public class VelritoCsCenterActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {
	@ViewInject(name = "eff_cs_center_title")
	private TextView title;

	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(defType = "id", name = "eff_top")
	private RelativeLayout top;
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_cs_logo")
	private ImageView csLogo;

	@ViewInject(name = "eff_cs_phone", onClick = "onClick")
	private RelativeLayout csPhone;
	@ViewInject(name = "eff_cs_phone_text")
	private TextView phoneText;
	@ViewInject(name = "eff_cs_phone_image")
	private ImageView phoneImage;
	@ViewInject(name = "eff_cs_phone_line")
	private TextView phoneLine;
	@ViewInject(name = "eff_cs_phone_right")
	private ImageView phoneRightImage;

	@ViewInject(name = "eff_cs_online", onClick = "onClick")
	private RelativeLayout csOnline;
	@ViewInject(name = "eff_cs_online_text")
	private TextView onlineText;
	@ViewInject(name = "eff_cs_online_image")
	private ImageView onlineImage;
	@ViewInject(name = "eff_cs_online_line")
	private TextView onlineLine;
	@ViewInject(name = "eff_cs_online_right")
	private ImageView onlineRightImage;

	@ViewInject(name = "eff_cs_case", onClick = "onClick")
	private RelativeLayout csCase;
	@ViewInject(name = "eff_cs_case_text")
	private TextView caseText;
	@ViewInject(name = "eff_cs_case_image")
	private ImageView caseImage;
	@ViewInject(name = "eff_cs_case_line")
	private TextView caseLine;
	@ViewInject(name = "eff_cs_case_right")
	private ImageView caseRightImage;

	/**
	 * Set from Intent extras in onCreate and read by onClick without null checks, so the launching
	 * Intent must carry "userinfo" and "serverinfo".
	 */
	private VelritoUser user;
	private VelritoServerInfo server;
	@ActionInject
	private VelritoPopBindAction popBindAction;
	@ActionInject
	private VelritoCsPhoneAction action;

	/**
	 * Created by showPhoneList; onItemClick dismisses it when the empty-number cancel row is
	 * tapped.
	 */
	private Dialog dialog;
	/**
	 * Holds the last cslist reply, including the cancel entry showPhoneList appends; onItemClick
	 * indexes into it by row position.
	 */
	private ArrayList<VelritoCsPhoneInfo> list;
	
	/**
	 * Null if the Intent lacks "rolename"; passed as-is into VelritoCSUser and the guest-bind
	 * call.
	 */
	private String roleName;
	@Override
	public void init() {
		super.init();
		// The phone row is hidden from the start, so its click branch is reached only once the row
		// is made visible.
		csPhone.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		// A back tap finishes and returns before the network check.
		if (v == eff_back) {
			this.finish();
			return;
		}
		// With no network, any tap other than back shows the base alert instead of acting.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showAlertDialog();
		} else {
			if (v == csPhone) {
				// Loading stays up until requestSuccess or requestFail calls disLoading.
				showLoading();
				action.getCsPhone();
			}
			if (v == csOnline) {
				// Built from the login id, session id, server name and id, role name, the
				// game_name string and the fixed "NAYSQ" code, then stored on the platform
				// singleton before the launch.
				VelritoCSUser csuser=new VelritoCSUser(user.getLoginId(), user.getSessionid(), server.getName(), roleName, getResString("game_name"), "NAYSQ", server.getServerid());
				VelritoBasePlatform.getInstance().setCsuser(csuser);
				Intent i = new Intent(this, VelritoOnlineCSActivity.class);
				i.putExtra("userinfo", user);
				startActivity(i);
			}
			if (v == csCase) {
				// Same steps as the online branch: store the CS user, then pass the user as the
				// "userinfo" extra.
				VelritoCSUser csuser=new VelritoCSUser(user.getLoginId(), user.getSessionid(), server.getName(), roleName, getResString("game_name"), "NAYSQ", server.getServerid());
				VelritoBasePlatform.getInstance().setCsuser(csuser);
				Intent i = new Intent(this, VelritoCsCaseActivity.class);
				i.putExtra("userinfo", user);
				startActivity(i);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// getParcelableExtra returns null for a missing key, and user.getState() just below would
		// then throw.
		user = i.getParcelableExtra("userinfo");
		server = i.getParcelableExtra("serverinfo");
		roleName= i.getStringExtra("rolename");
		// Only state "1" triggers the bind check; its loading indicator stays until a reply or
		// failure clears it.
		if ("1".equals(user.getState())) {
			showLoading();
			popBindAction.getPopUpBind(user.getLoginId(), server.getServerid(), "NAYSQ");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The index maps straight into list because showPhoneList gave the adapter that same list.
		// With three numbers plus the appended cancel entry, rows 0-2 dial and row 3, whose number
		// is empty, dismisses the dialog.
		String phone = list.get(index).getPhoneNumner();
		if (!"".equals(phone)) {
			// ACTION_CALL asks the system to place the call at once rather than open the dialer,
			// which on Android needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		} else {
			dialog.dismiss();
		}

	}

	@Override
	public void requestFail(Form form) {
		// Every failure clears loading and toasts; only a failed type 26 request also closes the
		// screen.
		disLoading();
		showToast(getResString("velrito_network_fail"));
		if(form.getRequestType()==26){
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// A type 20 reply is used only when it is marked successful and holds a non-null cslist;
		// otherwise nothing is shown.
		if (form.isSuccess() && form.getRequestType() == 20) {
			if (form.getData() != null && form.getData().get("cslist") != null) {
				list = (ArrayList<VelritoCsPhoneInfo>) form.getData().get("cslist");
				// A non-empty IMEI picks the dialable list dialog; a null or empty one falls back
				// to showing the numbers as text.
				String imei = VelritoSDKUtil.getIMEI(this);
				if (imei != null && !"".equals(imei)) {
					showPhoneList(list);
				} else {
					showNoPhone(list);
				}
			}
		}else if(form.getRequestType()==26){
			// Assumes a type 26 reply always carries a numeric "status"; a missing key throws.
			// Status 1 starts the guest bind, which reopens the center once bound, and closes this instance.
			if(Integer.valueOf(form.getData().get("status").toString())==1){
				VelritoBasePlatform.getInstance().velritoBindGuestUser(this, roleName, null, VelritoBasePlatform.getInstance().getBindListener(), user, server, "cs_bind_type");
				finish();
			}
		}
	}

	/**
	 * Landscape sizes derive from screen measurements. On a 1280x720 screen each row gets
	 * 1280*1040/1280 = 1040 by 720*80/720 = 80 and row icons 60 by 60. Fonts become 0.06944445*720
	 * = 50 px for the title and 0.034722224*720 = 25 px for row text.
	 */
	@Override
	public void setLandScape() {
		super.setLandScape();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 1 / 12f);
		su.setViewLayoutMagin(eff_logo, 1 / 48f, 1);
		su.setViewLayoutMagin(eff_back, 1 / 10f, 3);
		su.setViewLayoutMagin(title, 1 / 24f, 1);

		su.setViewLayoutParams(csPhone, 0.8125f, 14 * (1 / 120f));
		su.setViewLayoutParams(csOnline, 0.8125f, 14 * (1 / 120f));
		su.setViewLayoutParams(csCase, 0.8125f, 14 * (1 / 120f));

		su.setViewLayoutMagin(csLogo, 3 / 128f, 1);
		csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo_lan"));
		su.setViewLayoutMagin(csPhone, 7 / 128f, 1);
		su.setViewLayoutMagin(csOnline, 5 / 180f, 1);
		su.setViewLayoutMagin(csCase, 5 / 180f, 1);

		// The logo keeps a fixed shape derived from screen height: 720 high gives 720*443/336,
		// about 949, by 720*13/72 = 130.
		su.setViewLayoutParams(csLogo, su.getScreenHeight(this) * 443 / 336, su.getScreenHeight(this) * 13 / 72);

		su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 1040 / 1280, su.getScreenHeight(this) * 80 / 720);
		su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 1040 / 1280, su.getScreenHeight(this) * 80 / 720);
		su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 1040 / 1280, su.getScreenHeight(this) * 80 / 720);

		su.setViewLayoutParams(phoneImage, su.getScreenHeight(this) * 60 / 720, su.getScreenHeight(this) * 60 / 720);
		su.setViewLayoutParams(onlineImage, su.getScreenHeight(this) * 60 / 720, su.getScreenHeight(this) * 60 / 720);
		su.setViewLayoutParams(caseImage, su.getScreenHeight(this) * 60 / 720, su.getScreenHeight(this) * 60 / 720);

		su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 600 / 1280, su.getScreenHeight(this) * 75 / 720);
		// Divider lines get a constant height argument of 2 that is not scaled to the screen.
		su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 1000 / 1280, 2);
		su.setViewLayoutParams(onlineText, su.getScreenWidth(this) * 600 / 1280, su.getScreenHeight(this) * 85 / 720);
		su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 1000 / 1280, 2);
		su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 600 / 1280, su.getScreenHeight(this) * 85 / 720);
		su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 1000 / 1280, 2);
		float titleFontSize = 0.06944445f * su.getScreenHeight();
		float fontsize = 0.034722224f * su.getScreenHeight();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
	}

	/**
	 * Portrait sizes derive from screen width. At 720 wide the logo is 680 by 720*5780/20808 =
	 * 200, rows are 680 by 100, icons are 85 by 85 and row text is 450 wide. The title font is 50
	 * px and the row font is 0.048611112*720 = 35 px.
	 */
	@Override
	public void setVertical() {
		super.setVertical();
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 3 / 32f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 1 / 64f, 1);
		su.setViewLayoutMagin(eff_back, 1 / 18f, 3);
		su.setViewLayoutMagin(title, 1 / 32f, 1);

		su.setViewLayoutMagin(csLogo, 1 / 32f, 1);
		su.setViewLayoutMagin(csPhone, 7 / 128f, 1);
		su.setViewLayoutMagin(csOnline, 5 / 180f, 1);
		su.setViewLayoutMagin(csCase, 5 / 180f, 1);

		su.setViewLayoutParams(csLogo, su.getScreenWidth(this) * 680 / 720, su.getScreenWidth(this) * 5780 / 20808);
		// Portrait uses the eff_cs_logo drawable, where landscape uses eff_cs_logo_lan.
		csLogo.setBackgroundResource(getVelritoResIdForDrawable("eff_cs_logo"));
		su.setViewLayoutParams(csPhone, su.getScreenWidth(this) * 680 / 720, su.getScreenWidth(this) * 100 / 720);
		su.setViewLayoutParams(csOnline, su.getScreenWidth(this) * 680 / 720, su.getScreenWidth(this) * 100 / 720);
		su.setViewLayoutParams(csCase, su.getScreenWidth(this) * 680 / 720, su.getScreenWidth(this) * 100 / 720);

		su.setViewLayoutParams(phoneImage, su.getScreenWidth(this) * 85 / 720, su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(onlineImage, su.getScreenWidth(this) * 85 / 720, su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(caseImage, su.getScreenWidth(this) * 85 / 720, su.getScreenWidth(this) * 85 / 720);

		su.setViewLayoutParams(phoneText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(phoneLine, su.getScreenWidth(this) * 620 / 720, 2);
		su.setViewLayoutParams(onlineText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(onlineLine, su.getScreenWidth(this) * 620 / 720, 2);
		su.setViewLayoutParams(caseText, su.getScreenWidth(this) * 450 / 720, su.getScreenWidth(this) * 85 / 720);
		su.setViewLayoutParams(caseLine, su.getScreenWidth(this) * 620 / 720, 2);
		float titleFontSize = 0.06944445f * su.getScreenWidth();
		float fontsize = 0.048611112f * su.getScreenWidth();
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		onlineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		caseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

	}

	/**
	 * Shows the phone numbers as text when the device cannot place calls
	 * 
	 * @param list
	 */
	public void showNoPhone(ArrayList<VelritoCsPhoneInfo> list) {
		// Builds one "area:number" line per entry, so two entries give "A:1\nB:2\n". The result is
		// the single format argument of the eff_no_phone string.
		StringBuffer strb = new StringBuffer();
		for (VelritoCsPhoneInfo info : list) {
			strb.append(info.getArea());
			strb.append(":");
			strb.append(info.getPhoneNumner());
			strb.append("\n");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResString("velrito_hint"));
		builder.setMessage(String.format(getResString("eff_no_phone"), strb.toString()));
		builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		// The retry-labelled negative button only calls dissAlertDialog; it issues no new request.
		builder.setNegativeButton(getResString("velrito_retry"), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dissAlertDialog();
			}
		});

		builder.create().show();
	}

	/**
	 * Shows a dialog listing the phone numbers to call, with a cancel entry at the end
	 * 
	 * @param list
	 */
	public void showPhoneList(ArrayList<VelritoCsPhoneInfo> list) {
		// A new Dialog is built on each call and kept in dialog so onItemClick can dismiss it.
		dialog = new Dialog(this, getVelritoResId("CustomProgressDialog", "style"));
		View view = View.inflate(this, getVelritoResId("velrito_cs_phone", "layout"), null);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(view);
		// Outside taps leave the dialog open; the appended cancel row dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		ListView phoneView = (ListView) view.findViewById(getVelritoResId("eff_cs_phone_list", "id"));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		phoneView.setLayoutParams(params);
		VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
		info.setArea(getResString("velrito_canel"));
		info.setPhoneNumner("");
		// Appending changes the reply's list object itself, the same one onItemClick reads by
		// index.
		list.add(info);
		VelritoCsPhoneAdapter adapter = new VelritoCsPhoneAdapter(this, this.su.getScreenHeight(), this.su.getScreenWidth(), list);
		phoneView.setAdapter(adapter);
		phoneView.setOnItemClickListener(this);
		phoneView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		dialog.show();
	}
}
