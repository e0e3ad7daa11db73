/*
 * Lets a user get an account back through two ViewPager pages, official and trial-play, which
 * VelritoFindBackBody builds from the two injected actions, and handles the server replies.
 * requestSuccess branches on the request type. For type 8 it looks the code up in a
 * code-to-message map and shows a toast. For type 23 a code either opens the path that saves an
 * account picture and bind info and then opens the login screen, or shows a dialog or toast. The
 * bind account is kept both in platform storage and in files under an SD card folder, and
 * getBindAccount keeps the two in step. Orientation hooks size the header from screen fractions.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentViewInject(defType="layout", name="velrito_findback_acount")
public class VelritoFindBackAccountActivity extends VelritoBaseView {
	
	@ViewInject(defType="id", name="eff_vp_vPager")
	private ViewPager viewPage;
	@ViewInject(name="eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name="eff_title")
	private ImageView eff_title;
	@ViewInject(name="eff_logo")
	private ImageView eff_logo;
	/**
	 * onClick="onClick" sends clicks on this button and both title texts to onClick(View).
	 */
	@ViewInject(name="eff_back",onClick="onClick")
	private Button eff_back;
	@ViewInject(defType="id", name="eff_tv_official_findback",onClick="onClick")
	private TextView officialTitle;
	@ViewInject(defType="id", name="eff_tv_try_play_find_back",onClick="onClick")
	private TextView tryPlayTitle;
	@ViewInject(defType="id", name="eff_ly_findback_title")
	private LinearLayout titleLayout;
	/**
	 * Both actions are passed to the body in init, so init must run after injection.
	 */
	@ActionInject
	private VelritoForgetPassAction officialAction;
	@ActionInject
	private VelritoTryPlayFindbackAction tryPlayAction;
	/**
	 * 0 means the official page and 1 the trial-play page, matching the order in which init adds
	 * the views.
	 */
	private int currentPage=0;
	private VelritoFindBackBody body;
	private List<View>views;
	/**
	 * Folder for the bind files and account pictures; saveBindInfo builds the same path inline, so
	 * the two must change together.
	 */
	public final String filePath = FileUtil.getSdCardPath()+"/velrito/"+"NAYSQ";
	
	 /**
	  * The platform value wins unless it is empty. If it is empty and the file exists, the file
	  * content is read and copied back into the platform. If the file is missing, the current
	  * value, possibly empty, is written to it. Example: platform "" and the file holds "abc", so
	  * "abc" is returned and stored. Any IOException makes the result "".
	  */
	 private String getBindAccount() {
		String account = VelritoBasePlatform.getInstance().getBindAccount(this);
		boolean isExist = FileUtil.isFileExist(filePath, "bindAccount_file.db");
		try {
			if ("".equals(account) && isExist) {
				account = FileUtil.readFile(filePath, "bindAccount_file.db");
				if (account == null) {
					account = "";
				}
				if (!"".equals(account)) {
					VelritoBasePlatform.getInstance().setBindAccount(this, account);
				}
			} else {
				if (!isExist) {
					FileUtil.writeFile(filePath, "bindAccount_file.db", account);
				}
			}
		} catch (IOException e) {
			account = "";
			e.printStackTrace();
		}
		if (!"".equals(account)) {
			// The account picture is created only once per account name; an existing
			// "velrito_<account>.png" is left as is.
			if (!FileUtil.isFileExist(filePath, "velrito_" + account + ".png")) {
				VelritoBitmapUtil.saveVelritoCountBitmap(this, BitmapFactory.decodeResource(getResources(), getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save")), account);
			}
		}
		// Runs on every path, including after an IOException, so the loading indicator is always
		// hidden.
		disLoading();
		return account;
	}

	/**
	 * The map is rebuilt on each lookup. A code it lacks yields null, which requestSuccess turns
	 * into a generic failure toast.
	 */
	private Map<String, String> getVelritoMsgMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("1006", getResString("velrito_verify_fail"));
		map.put("1001", getResString("velrito_email_err"));
		map.put("1005", getResString("velrito_email_format"));
		map.put("1022", getResString("velrito_email_notequals"));
		map.put("1020", getResString("velrito_email_sendfail"));
		map.put("1021", getResString("velrito_email_err"));
		map.put("9905", getResString("velrito_email_suc"));
		return map;
	}

	private String getErrorMsg(String code) {
		return getVelritoMsgMap().get(code);
	}
	
	private void gotoLoginPage(String loginName) {
		Intent loginIntent = new Intent(this, VelritoLoginActivity.class);
		loginIntent.putExtra("findback_name", loginName);
		startActivity(loginIntent);
	}
	/**
	 * Marks the account as bound in the platform and mirrors it to the two files only when the SD
	 * card is available; write errors are only printed. It then opens the login page and finishes,
	 * so it has to be the last step of the flow.
	 */
	private void saveBindInfo(String loginName){
		VelritoBasePlatform.getInstance().setIsBindState(this, true);
		VelritoBasePlatform.getInstance().setBindAccount(this, loginName);
		if (FileUtil.isSdCardAvailable()) {
			try {
				FileUtil.writeFile(FileUtil.getSdCardPath()+"/velrito/"+"NAYSQ", "isBindState_file.db", "true");
				FileUtil.writeFile(FileUtil.getSdCardPath()+"/velrito/"+"NAYSQ", "bindAccount_file.db", loginName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		gotoLoginPage(loginName);
		finish();
	}

	/**
	 * The drawable is found by name at run time. Unless saving returns "has_exception", a dialog
	 * appears whose button and cancel both lead to saveBindInfo. On "has_exception" no dialog
	 * appears and no bind info is saved.
	 */
	private void saveUnameBitmap(final String loginName) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("eff_guest_tryplay_findback_account_save", "drawable", getPackageName()));
		String result = VelritoBitmapUtil.saveVelritoCountBitmap(this, bitmap, loginName);
		if (!result.equals("has_exception")) {
			new AlertDialog.Builder(this).setPositiveButton(getResString("eff_find_back_picture_have_save"), new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveBindInfo(loginName);
				}
			}).setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					saveBindInfo(loginName);
				}
			}).show();
		}
	}
	public int getScreenHeight() {
		return this.screenHeight;
	}

	public int getScreenWidth() {
		return this.screenWidth;
	}
	@Override
	public void init() {
		super.init();
		// List order sets page indices: index 0 is the official view and index 1 the trial-play
		// view.
		views=new ArrayList<View>();
		body=new VelritoFindBackBody(this);
		body.setOfficialAction(officialAction);
		body.setTryPlayAction(tryPlayAction);
		views.add(body.getOfficial());
		views.add(body.getTryPlay());
		viewPage.setAdapter(new MyAdapter());
		viewPage.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				VelritoLog.i("FindBackAccount", "onPageSelected:"+position);
				// The selected title gets white text and the blue background, and the other title
				// gets the plain style.
				if (position == 0) {
					currentPage=0;
					officialTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this,"eff_white"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this,"eff_findback"));
					officialTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this,"eff_find_back_official_blue"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this,"eff_find_back_try_play"));
				}else if (position == 1) {
					currentPage=1;
					officialTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this,"eff_findback"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this,"eff_white"));
					officialTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this,"eff_find_back_official"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this,"eff_find_back_try_play_blue"));
				} 
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

	}
	/**
	 * setCurrentItem fires onPageSelected when the page really changes, which restyles the titles;
	 * currentPage is also set here directly.
	 */
	public void onClick(View v) {
		if (v ==eff_back) {
			finish();
		}else if (v==officialTitle) {
			viewPage.setCurrentItem(0);
			currentPage=0;
		}else if (v==tryPlayTitle) {
			viewPage.setCurrentItem(1);
			currentPage=1;
		}
	}
	@Override
	public void requestFail(Form form) {
		// Any failed request only hides loading and shows a network toast.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// 找回密码返回结果
		if (form.getRequestType() == 8) {
			String code = form.getData().get("code").toString();
			String msg = getErrorMsg(code);
			if (msg != null) {
				showToast(msg);
				// Only "9905", which maps to the success string, also calls holdSubmit on the
				// body.
				if ("9905".equals(code)) {
					body.holdSubmit();
				}
			} else {
				showToast(getResString("velrito_request_faile"));
			}
		} else if (form.getRequestType() == 23) {
			
			String code = form.getData().get("code").toString();
			String msg = form.getData().get("msg").toString();
			// On "10000" the returned uname is kept for the dialog. Pressing its button or
			// cancelling it both lead to saveUnameBitmap(uname).
			if ("10000".equals(code)) {
				final String uname = form.getData().get("uname").toString();
				new AlertDialog.Builder(this)
						.setTitle(getResString("eff_find_back_dialog_title_10000"))
						.setMessage(getResString("eff_find_back_dialog_message_10000"))
						.setPositiveButton(getResString("velrito_retry"), new OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveUnameBitmap(uname);
							}
						})
						.setOnCancelListener(new OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								saveUnameBitmap(uname);
							}
						})
						.show();
			}else if ("10008".equals(code)||"10007".equals(code)) {
				String title = "" ;
				if ("10008".equals(code)) {
					title = getResString("eff_find_back_code_10008");
				} else {
					title = getResString("eff_find_back_dialog_title_10007");
				}
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(getResString("eff_find_back_dialog_message_10007"))
					.setPositiveButton(getResString("velrito_retry"), new OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoLoginPage(getBindAccount());
							dialog.dismiss(); 
							finish();
						}
					}).show();
			
				}else {
					// Other codes show the server msg unless it is replaced. "10004" and "10009"
					// use resource text instead, and "10006" and "11111" append the code: msg "x"
					// with "10006" becomes "x,<error-code label>10006".
					if ("10004".equals(code)) {
						msg = getResString("eff_find_back_bind_fail") + "," + getResString("velrito_error_code") + code;
					}else if ("10009".equals(code)) {
						msg = getResString("eff_find_back_code_10009");
					}else if ("10006".equals(code) ||"11111".equals(code)) {
						msg = msg + "," + getResString("velrito_error_code") + code;
					}
					showToast(msg);
				}				
			}
		}
	/**
	 * Pages are the stored views themselves, so isViewFromObject compares by identity and
	 * instantiateItem returns the view it adds.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPage.addView(views.get(position));

			return views.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}
	
	/**
	 * Sizes are fractions of the screen. Text size is the width times 0.03125: 1280 px wide gives
	 * 40 px text.
	 */
	@Override
	public void setLandScape() {
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		 su.setViewLayoutHeight(eff_title, 0.125f);
		 su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		 su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		 su.setViewLayoutMagin(eff_back, 0.1f, 3);
		 su.setViewLayoutParams(titleLayout, 0.7984375f, 0.11111111f);
		 officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth()*0.03125f);
		 tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth()*0.03125f);
		 su.setViewLayoutMagin(titleLayout, 0.013888889f, 1);
		 body.setLandScape(true);
		 body.setLandScape(false);
	}

	/**
	 * Portrait uses larger fractions: a width of 720 times 0.055555556 gives about 40 px text, the
	 * same as landscape at 1280.
	 */
	@Override
	public void setVertical() {
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		su.setViewLayoutParams(titleLayout, 0.8888889f, 0.1015625f);
		officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth()*0.055555556f);
		tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,su.getScreenWidth()*0.055555556f);
		su.setViewLayoutMagin(titleLayout, 0.097222224f, 1);
		 body.setVertical(true);
		 body.setVertical(false);
	}

}
