/*
 * Stand-alone screen that requests the support phone list as soon as it is created and shows it in
 * its own ListView, calling the tapped number. If no IMEI is readable, the numbers appear as text
 * instead. A failed request, or a reply without a usable cslist, closes the screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsPhoneAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoCsPhoneAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCsPhoneInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 客服电话列表
 * 
 */
@ContentViewInject(defType = "layout", name = "velrito_cs_phone")
public class VelritoCsPhoneActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {

	@ActionInject
	private VelritoCsPhoneAction action;
	@ViewInject(defType = "id", name = "eff_phone_text_root")
	private RelativeLayout rootView;

	@ViewInject(defType = "id", name = "eff_cs_phone_list")
	private ListView phoneView;

	private ArrayList<VelritoCsPhoneInfo> list;
	/**
	 * Built only in the dialable branch of requestSuccess; onItemClick reads rows through it.
	 */
	private VelritoCsPhoneAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLoading();
		action.getCsPhone();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The appended cancel entry has an empty number, so it skips the call. Any tap, call or
		// cancel, then closes the screen.
		String phone = ((VelritoCsPhoneInfo) adapter.getItem(index)).getPhoneNumner();
		if (!"".equals(phone)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		}
		finish();

	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
		// Unlike the center screen, every failure closes this one after the toast.
		this.finish();
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		if (form.isSuccess() && form.getRequestType() == 20) {
			if (form.getData() != null && form.getData().get("cslist") != null) {
				list = (ArrayList<VelritoCsPhoneInfo>) form.getData().get("cslist");
				String imei = VelritoSDKUtil.getIMEI(this);
				// A null or empty IMEI shows the numbers as text in an alert whose only button
				// closes the screen.
				if (imei == null || "".equals(imei)) {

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
					builder.setNegativeButton(getResString("velrito_retry"), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dissAlertDialog();
							VelritoCsPhoneActivity.this.finish();
						}
					});

					builder.create().show();
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					phoneView.setLayoutParams(params);
					VelritoCsPhoneInfo info = new VelritoCsPhoneInfo();
					info.setArea(getResString("velrito_canel"));
					info.setPhoneNumner("");
					// The cancel entry goes last, so with two numbers it sits at index 2.
					list.add(info);
					adapter = new VelritoCsPhoneAdapter(this, this.su.getScreenHeight(), this.su.getScreenWidth(), list);
					phoneView.setAdapter(adapter);
					phoneView.setOnItemClickListener(this);
					phoneView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Closes the screen when the reply lacks a cslist; the outer else also closes on
				// unsuccessful replies or any type other than 20.
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
	}

	@Override
	public void setVertical() {
		super.setVertical();
	}
}
