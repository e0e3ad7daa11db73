/*
 * Abstract base activity for the SDK's screens. onCreate initialises the Facebook SDK, makes the
 * window full screen without a title and fixes the orientation from the manifest. It then runs
 * ViewUtil.inject, caches the screen size and calls the init and orientation hooks, before
 * creating the loading dialog and registering with the platform. Actions bound through setAction
 * call back update, which routes each Form to requestSuccess or requestFail by its success flag.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velrito.core.BaseAction;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.utils.GlobalUtil;
import com.velrito.utils.ScreenUtil;
import com.velrito.utils.ViewUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Observable;
import java.util.Observer;

public abstract class VelritoBaseView extends Activity implements Observer {

	/**
	 * Lazily built no-network dialog. showAlertDialog creates it once, and onDestroy dismisses it
	 * if it is showing.
	 */
	private AlertDialog alert = null;

	public ScreenUtil su;

	protected int screenWidth;

	protected int screenHeight;

	protected VelritoLoadingDialog loadingDialog;

	protected Toast toast;

	/**
	 * 获取resources中的资源String
	 *
	 * @param keyString
	 * @return
	 */
	public String getResString(String keyString) {

		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException, so every key must exist as a string resource of the app.
		int resId = getResources().getIdentifier(keyString, "string",
				getPackageName());
		return getString(resId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The screen is re-measured before the hook runs, so subclasses see the new screenWidth
		// and screenHeight. Orientations other than landscape and portrait call neither hook.
		su.setWidthAndHighByActivity(this);
		screenHeight = su.getScreenHeight();
		screenWidth = su.getScreenWidth();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setVertical();
		}
	}


	protected int getVelritoResId(String name, String defType) {
		int resId = getResources().getIdentifier(name, defType,
				this.getPackageName());
		return resId;
	}

	protected int getVelritoResIdForDrawable(String name) {
		int resId = getResources().getIdentifier(name, "drawable",
				this.getPackageName());
		return resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Facebook SDK is initialised before super.onCreate, so it is ready for the app event
		// calls in onResume.
		FacebookSdk.sdkInitialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before content is added, which is why the
		// title and fullscreen setup come ahead of injection and init.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setScreenDirection();
		ViewUtil.inject(this);
		su = new ScreenUtil();
		su.setWidthAndHighByActivity(this);
		screenHeight = su.getScreenHeight();
		screenWidth = su.getScreenWidth();
		init();
		// A square screen counts as landscape, because only a height strictly greater than the
		// width chooses setVertical. For example, 1080 by 1080 calls setLandScape.
		if (screenHeight > screenWidth) {
			setVertical();
		} else {
			setLandScape();
		}
		// The loading dialog's style is looked up by name, and setCancelable(false) stops the back
		// key from closing it.
		loadingDialog = new VelritoLoadingDialog(this, getResources()
				.getIdentifier("loading_dialog", "style", getPackageName()));
		loadingDialog.setCancelable(false);
		VelritoBasePlatform.getInstance().addActivity(this);
	}
	
	public void setVertical() {

	}

	public void setLandScape() {

	}

	public void init() {

	}

	/**
	 * @param actionObject
	 * @return 绑定ACTION
	 */
	public boolean setAction(BaseAction actionObject) {
		// Returns false and registers nothing for a null action. Otherwise this activity observes
		// the action and receives its results through update.
		boolean flag = false;
		if (actionObject != null) {
			actionObject.addObserver(this);
			flag = true;
		}
		return flag;
	}

	/**
	 * @param cl
	 * @param fm
	 *            页面跳转方法
	 */
	public void changeView(Class<? extends VelritoBaseView> cl, Form fm) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The Form travels to the next screen as a Serializable extra under the key "param".
		bundle.putSerializable("param", fm);
		intent.putExtras(bundle);
		intent.setClass(this, cl);
		startActivity(intent);
	}

	/**
	 * @param form
	 *            返回请求结果
	 */
	public abstract void requestSuccess(Form form);

	/**
	 * @param form
	 *            返回请求结果
	 */
	public abstract void requestFail(Form form);

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before super.onDestroy, so none stays tied to the destroyed
		// window.
		disLoading();
		dissAlertDialog();
		super.onDestroy();
	}

	protected void dissAlertDialog() {
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}

	protected void disLoading() {

		if (loadingDialog != null && loadingDialog.isShowing()) {

			loadingDialog.dismiss();
		}
	}

	public void showToast(String description) {
		// A single Toast is reused, so repeated calls replace its text instead of queuing several
		// toasts.
		if (toast == null) {
			toast = Toast.makeText(this, description, Toast.LENGTH_LONG);
		} else {
			toast.setText(description);
		}
		toast.show();
	}

	/**
	 * Facebook app events: mark the app as inactive
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Facebook app events: mark the app as active
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	@Override
	public void update(Observable observable, Object data) {
		// data must be a Form; the observable itself is not used.
		Form form = (Form) data;
		if (form.isSuccess()) {
			requestSuccess(form);
		} else {
			requestFail(form);
		}

	}

	/**
	 * 根据清单配置设置屏幕方向
	 */
	private void setScreenDirection() {
		// The direction is read from manifest meta-data only while GlobalUtil holds none, so later
		// screens reuse the cached value. A missing meta-data block or key falls back to "u".
		if (GlobalUtil.getDirection() == null
				|| GlobalUtil.getDirection().isEmpty()
				|| GlobalUtil.getDirection() == "") {
			try {
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA);
				if (appInfo.metaData == null) {
					GlobalUtil.setDirection("u");
				} else {
					String direction = appInfo.metaData
							.getString("com.velrito.direction"); // 未配置该字段时返回null
					if (direction == null || direction.isEmpty()
							|| direction == "") {
						GlobalUtil.setDirection("u");
					} else {
						GlobalUtil.setDirection(direction);
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// A value matching none of the three constants leaves the requested orientation unchanged.
		if (GlobalUtil.getDirection().equals(VelritoConstant.PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (GlobalUtil.getDirection().equals(VelritoConstant.LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if (GlobalUtil.getDirection().equals(
				VelritoConstant.UNSPECIFIED)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

	}

	public void showLoading() {

		if (loadingDialog != null && !loadingDialog.isShowing()) {

			loadingDialog.show();
		}
	}

	private AlertDialog initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResString("velrito_hint"));
		builder.setMessage(this.getResString("velrito_no_network"));
		builder.setIcon(getVelritoResIdForDrawable("eff_logo"));
		builder.setNegativeButton(this.getResString("velrito_retry"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The retry button opens the wireless settings rather than retrying a
						// request, and the dialog is then dismissed.
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
						dissAlertDialog();
					}
				});
		AlertDialog dialog = builder.create();
		return dialog;
	}

	public void showAlertDialog() {

		// The dialog is built once and reused, and a second call while it is showing does nothing.
		if (alert == null) {
			alert = initDialog();
		}
		if (!alert.isShowing()) {
			alert.show();
		}

	}
}
