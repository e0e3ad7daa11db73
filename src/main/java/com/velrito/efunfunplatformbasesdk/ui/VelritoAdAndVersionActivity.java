/*
 * Splash screen that compares the installed build with the server's version info and applies the
 * UI language before handing off to the game. onCreate issues a version check (request type 10)
 * and a language lookup (type 12) through injected actions. Their answers come back through the
 * base class's update into requestSuccess or requestFail. The version branch either enters the
 * game via goGameMain, shows an update dialog or shows a retry dialog. When the platform has a
 * version listener, each outcome is reported to it: 200 to proceed, 400 on going to update or
 * refusing a forced one, 300 on giving up after an error.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLanguageAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@ContentViewInject(name = "velrito_logo_layout", defType = "layout")
public class VelritoAdAndVersionActivity extends VelritoBaseView{

	private final static String TAG = "VelritoAdAndVersionActivity";
	
	/**
	 * Shared platform singleton. Its optional version listener receives every result code this
	 * screen reports, and goGameMain checks it to decide whether to launch the game activity
	 * itself.
	 */
	private VelritoBasePlatform mPlatform = VelritoBasePlatform.getInstance();
	
	/**
	 * Creation timestamp that requestSuccess compares against, so a fast version reply still
	 * leaves the splash up for roughly two seconds.
	 */
	private long initTime;

	/**
	 * Last version payload from a type-10 reply. The update dialogs and cancelUpdate read it, so
	 * they may only run after requestSuccess has stored a non-null value.
	 */
	private VelritoVersionInfo versionInfo;

	@ActionInject
	VelritoCheckVersionAction action;
	
	@ActionInject
	VelritoLanguageAction languageAction;
	
	private List<String> languageList;
	
	/**
	 * The base onCreate runs ViewUtil.inject before calling setVertical or setLandScape, so this
	 * view is already set when those overrides draw into it.
	 */
	@ViewInject(name = "eff_first_bg", defType = "id")
	private ImageView image;

	@Override
	public void setLandScape() {
		// Landscape counterpart of setVertical: the same steps with a different drawable. The base
		// class calls it on creation and on orientation change.
		Bitmap bm = VelritoSDKUtil.readBitMap(this,
				this.getVelritoResId("velrito_logo_heng", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bm));
	}

	@Override
	public void setVertical() {
		Bitmap bm = VelritoSDKUtil.readBitMap(this,
				this.getVelritoResId("velrito_logo_su", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bm));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTime = System.currentTimeMillis();
        // Background timer that posts AD_COUNT_MSG after two seconds. The handler was created on
        // the main thread during construction, so onAdCount runs on the main thread.
        new Thread(){
            public void run() {
                try {
                    //延迟2秒
                    sleep(2000);
                    handler.sendEmptyMessage(AD_COUNT_MSG);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            };
        }.start();
		// Chartboost starts right away, while the AppsFlyer and AdWords reporting waits for the
		// timer above.
		onNativeCount();
		mPlatform = VelritoBasePlatform.getInstance();
		// Without a network the error dialog is shown, but creation carries on and still sends
		// both requests. The dialog's retry button re-runs checkVersion.
		if(!VelritoSDKUtil.checkNetworkState(this)){
			showToast(getResString("velrito_no_network"));
			showUpdateExceptionDialog();
		}
		initLanguageList();
		// The language reply may arrive before or after the version reply. It only changes the
		// locale and the shared language state, never the navigation.
		languageAction.getLanguageList("NAYSQ");
		checkVersion();
		
		//Save the player record
		action.saveRecord();
	}

	public String localtime;
	public String MacA;
	public String deviceid;

	/**
	 * 检查游戏版本更新
	 */
	public void checkVersion() {
		// The installed versionCode is sent as a string, e.g. 10 becomes "10". If the package
		// lookup fails, no request is made and the retry dialog is shown instead.
		PackageInfo v = null;
		try {
			v = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			action.checkVersion("NAYSQ",
					"GET/Updol.do/getVersionInfo_appandroid", v.versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			showUpdateExceptionDialog();
		}
	}

	/**
	 * With a version listener registered, the host is told 200/true and no activity is started.
	 * Otherwise the class named by the game_main string resource is launched. Either way this
	 * screen closes.
	 */
	public void goGameMain() {
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(200, true);
		} else {
			Intent myintent = new Intent();
			myintent.setClassName(this,
					this.getString(this.getVelritoResId("game_main", "string")));
			startActivity(myintent);
		}
		finish();
	}

	// 显示版本更新对话框
	private void showVersionUpdateDailog() {

		// The reply may arrive after the screen has started closing, and a dialog shown then would
		// attach to a dead window.
		if (this.isFinishing()) {
			return;
		}

		AlertDialog alertDialog;
		// An isForce of "1" gives a dialog with only an Update button; any other value also offers
		// Cancel. The value "2" never reaches here, because requestSuccess sends it straight to
		// the game.
		if ("1".equals(versionInfo.getIsForce())) {// 强制更新
			alertDialog = getUpdateDialog();
		} else {// 非强制更新
			alertDialog = getUpdateDialogCancel();
		}

		String updateContent = versionInfo.getUpdateContent();
		String addContent = versionInfo.getAddContent();
		String tip = null;
		// The message depends on which notes are non-empty. Both give two labelled parts joined by
		// a line break, one gives just that part, and none gives the default text.
		if (updateContent != null && !"".equals(updateContent)
				&& addContent != null && !"".equals(addContent)) {
			tip = "*" + getResString("velrito_update_content")
					+ updateContent + "\n *."
					+ getResString("velrito_modify_content") + addContent;
		} else if (updateContent != null && !"".equals(updateContent)) {
			tip = getResString("velrito_update_content") + updateContent;
		} else if (addContent != null && !"".equals(addContent)) {
			tip = getResString("velrito_modify_content") + addContent;
		} else {
			tip = getResString("velrito_version_update_default");
		}
		// The back key or a tap outside cancels the dialog, and that cancel is handled exactly
		// like the Cancel button.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUpdate(dialog, versionInfo);
			}
		});
		alertDialog.setMessage(tip);
		alertDialog.show();
	}

	private void cancelUpdate(DialogInterface dialog,
			VelritoVersionInfo versionInfo) {
		if (dialog == null) {
			return;
		}
		// Declining a forced update reports 400/false and closes without entering the game.
		// Declining an optional one goes on to goGameMain, which reports 200.
		if ("1".equals(versionInfo.getIsForce())) {//强制更新
			dialog.dismiss();
			if (mPlatform.getVersionListener() != null) {
				mPlatform.getVersionListener().onCheckVersionResult(400, false);
			}
			finish();
		} else {//非强制更新
			dialog.dismiss();
			goGameMain();
		}
	}

	private AlertDialog getUpdateDialog() {
		return new AlertDialog.Builder(this)
				.setTitle(
						getResString("velrito_text_newversion")
								+ versionInfo.getVersion())
				.setIcon(
						this.getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(
						getResString("velrito_button_update"),
						new DialogInterface.OnClickListener() {

							// "更新" 按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With Play Store installed the store page opens and this screen
								// finishes; without it the user is told how to download, the
								// listener gets 400, and the screen finishes on that dialog's OK.
								if (installedGooglePlay()) {
									go2DownloadGooglePlay();
								} else {
									dialog.dismiss();
									showDownloadTypeDialog();
									return;
								}
								finish();
							}
						}).create();
	}

	/**
	 * Detects the Play Store app by scanning every installed package for its package name,
	 * stopping at the first match.
	 */
	private boolean installedGooglePlay(){
		boolean state = false;
		PackageManager pm = getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);  
	     for (int i = 0; i < pkgList.size(); i++)  
	     {  
	         PackageInfo pI = pkgList.get(i);  
	         if("com.android.vending".equals(pI.packageName)){
	        	 state = true;
	        	 break;
	         }
	     } 
	     return state;
	}
	
	/**
	 * The listener is told 400/false as soon as this prompt is shown, not when it is confirmed.
	 * Confirming only closes this screen.
	 */
	public void showDownloadTypeDialog() {//选择下载方式弹出框
		new AlertDialog.Builder(this)
		.setTitle(getResString("velrito_text_prompt"))
		.setIcon(this.getVelritoResId("eff_logo_small", "drawable"))
		.setMessage(
				getResString("velrito_prompt_content"))
		.setPositiveButton(getResString("velrito_confirm"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				finish();
			}
		})
		.create().show();
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(400, false);
		}
	}
	/**
	 * Optional-update variant of getUpdateDialog. The Update button behaves the same, and the
	 * extra Cancel button goes through cancelUpdate, just like cancelling the dialog.
	 */
	private AlertDialog getUpdateDialogCancel() {
		return new AlertDialog.Builder(this)
				.setTitle(
						getResString("velrito_text_newversion")
								+ versionInfo.getVersion())
				.setIcon(
						this.getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(
						getResString("velrito_button_update"),
						new DialogInterface.OnClickListener() {

							// "更新" 按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (installedGooglePlay()) {
									go2DownloadGooglePlay();
								} else {
									dialog.dismiss();
									showDownloadTypeDialog();
									return;
								}
								finish();
							}
						})
				.setNegativeButton(
						getResString("velrito_button_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cancelUpdate(dialog, versionInfo);
							}
						}).create();
	}

	private void go2DownloadGooglePlay() {
		// When the server supplies a package name, the Play web page for it is opened, e.g.
		// package a.b opens details?id=a.b. Otherwise a market search for the velrito_package_name
		// string is used.
		if (versionInfo.getGameParkage() != null
				&& !"".equals(versionInfo.getGameParkage())) {
			// GooglePlay 连接
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
					+ versionInfo.getGameParkage());

			Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(googlePlay);

		} else {
			Uri uri = Uri.parse("market://search?q="
					+ ResLoader
							.getString(this, "velrito_package_name"));
			Intent googlePlay = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(googlePlay);
		}
		// Sent after the store is launched, so the host learns that the game will not be started
		// from this screen.
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(400, false);
		}
	}

	// 显示弹出框
	public void showUpdateExceptionDialog() {

		if (this.isFinishing()) {// 如果当前的界面跳转了则什么也不做
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(getResString("velrito_update_error_title"))
				.setMessage(
						getResString("velrito_update_error_content"))
				.setIcon(
						this.getVelritoResId("eff_logo_small", "drawable"))
				.setPositiveButton(
						getResString("velrito_update_retry"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry sends the version request again, and the new reply goes
								// through requestSuccess or requestFail as before.
								checkVersion();
							}
						})
				.setNegativeButton(
						getResString("velrito_update_cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								if (mPlatform.getVersionListener() != null) {
									mPlatform
											.getVersionListener().onCheckVersionResult(
													300, false);
								}

							}
						}).create().show();

	}

	/**
	 * Only "zh_TW" is listed, so any language reply naming another locale falls back to
	 * setDefualtLanguage or is skipped.
	 */
	private void initLanguageList(){
		languageList = new ArrayList<String>();
		languageList.add("zh_TW");
	}
	
	/**
	 * Sets the shared language state to the device locale only when that locale is in
	 * languageList. For example, a zh_TW device gives "zh_TW", while en_US leaves the state as it
	 * was.
	 */
	private void setDefualtLanguage(){
		Locale l = getResources().getConfiguration().locale;
		if(languageList != null && languageList.contains(l.getLanguage() + "_" + l.getCountry())){
			VelritoConstant.VELRITO_LANGUAGE_STATE = l.getLanguage() + "_" + l.getCountry();
		}
	}

	/**
	 * Applies a locale to this activity's resources. zh with CN gives simplified Chinese, and zh
	 * with any other area gives traditional Chinese. Any other language uses new Locale(language)
	 * with the area dropped, e.g. ja and JP give plain ja.
	 */
	private void setLanguage(String language,String area){
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		//根据方法参数更改语种
		if("zh".equals(language)){
			if("CN".equals(area)){
				config.locale = Locale.SIMPLIFIED_CHINESE;// 设置为中文简体
			}else{
				config.locale = Locale.TRADITIONAL_CHINESE;// 设置为中文繁体
			}
		}else{
			config.locale =  new Locale(language);//设置语言为参数中的指定的其他语种
		}
		resources.updateConfiguration(config, dm);
	}

    public final static int AD_COUNT_MSG = 0x0000;

    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case  AD_COUNT_MSG:
                    onAdCount();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // When Chartboost consumes the back press the screen stays open; otherwise the normal back
        // handling closes it.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Called from onAdCount two seconds after creation. Starts AppsFlyer tracking for the whole
     * application with debug logging on and USD as the currency.
     */
    public void initAppsFlyer(){
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().setDebugLog(true);
        String currencyCode = "USD";
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
    }

    /**
     * 初始化AdMob
     */
    public void initAdmob() {
        // Reports a single conversion with the value "1.00".
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                "YOUR_CONVERSION_ID",
                "YOUR_CONVERSION_LABEL",
                "1.00", false);
    }

    /**
     * 应用外广告统计
     */
    public void onAdCount() {
        //appsflyer
        initAppsFlyer();
        //admob
        initAdmob();
    }

    /**
     * 原生界面广告统计
     */
    public void onNativeCount() {
        initChartboost();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every lifecycle override calls super first, so the base class's Facebook activation and
        // dialog clean-up still run, and then forwards the same event to Chartboost.
        Chartboost.onDestroy(this);
    }

    private void initChartboost(){
        //chartboost
        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // startWithAppId comes before Chartboost.onCreate, and both run inside onCreate after the
        // base setup.
        Chartboost.onCreate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    /**
     * @param form 返回请求结果
     */
    @Override
    public void requestSuccess(Form form) {
        Map<String, Object> data = form.getData();
        // Type 10 is the version reply to checkVersion; type 12 further down is the language
        // reply.
        if (form.getRequestType() == 10) {//检查版本更新
            // If the reply arrives within two seconds of creation, the thread sleeps a full 2000
            // ms rather than the remainder. A reply at 500 ms therefore continues at about 2500
            // ms.
            if(System.currentTimeMillis() - initTime < 2000){
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (Integer.valueOf(data.get("code").toString()) == 1000) {
                versionInfo = (VelritoVersionInfo) data
                        .get("versionInfo");
                // An isForce of "2" skips the version comparison and enters the game. A null
                // payload under code 1000 is treated like a server error.
                if (versionInfo != null && "2".equals(versionInfo.getIsForce())) {
                    goGameMain();
                } else {
                    if (versionInfo == null) {// 如果版本服务器异常
                        showUpdateExceptionDialog();
                    } else {// 有版本更新信息时
                        PackageInfo v = null;
                        try {
                            v = getPackageManager().getPackageInfo(
                                    getPackageName(), 0);
                            // An update dialog appears only when the server's real version is
                            // larger than the installed versionCode, e.g. "12" against 10. An
                            // equal, smaller or missing value enters the game, and a non-numeric
                            // value makes parseInt throw.
                            if (versionInfo != null
                                    && versionInfo.getRealVersion() != null
                                    && Integer.parseInt(versionInfo
                                    .getRealVersion()) > v.versionCode) {
                                showVersionUpdateDailog();
                            } else {
                                goGameMain();
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the app's own package cannot be found, only a stack trace is
                            // printed, and no dialog or navigation follows.
                            e.printStackTrace();
                        }
                    }
                }
            } else {//服务器异常
                showUpdateExceptionDialog();
            }
        } else if(form.getRequestType() == 12){//获取语种
			int code = Integer.valueOf(data.get("code").toString());
			// 91000 is the success code for the language reply. 11000 (no result) and 21000
			// (invalid parameter) are logged and then fall back to the device locale.
			if(code == 91000){
				// Flag "0" means the server names one language in customlanguage. Any other flag
				// sends a comma-separated list in systemlanguage to match against languageList.
				if("0".equals(data.get("flag").toString())){//自定义语种
					if("".equals(data.get("customlanguage"))){
						setDefualtLanguage();//更改语种
					}else{
						String customlanguage = data.get("customlanguage").toString();
						if(customlanguage == null || "".equals(customlanguage)){
							setDefualtLanguage();
						}else{
							// The value is stored before it is split. So a value without exactly
							// one underscore, e.g. "en", is still saved, and setDefualtLanguage
							// may then overwrite it with the device locale.
							VelritoConstant.VELRITO_LANGUAGE_STATE = customlanguage;
							String strs[] = customlanguage.split("_");
							if(strs.length == 2){
								setLanguage(strs[0],strs[1]);//更改语种
							}else{
								setDefualtLanguage();
							}
						}
					}
				}else{//按系统语种列表匹配
					Locale l = getResources().getConfiguration().locale;
					String systemlanguage = data.get("systemlanguage").toString();
					if("".equals(systemlanguage)){
						setDefualtLanguage();
					}else{
						// The first entry that is also in languageList wins, so "en_US,zh_TW"
						// selects zh_TW. If none matches, neither the state nor the locale
						// changes.
						String strs[] = systemlanguage.split(",");
						for(int i = 0; i < strs.length; i++){
							if(languageList.contains(strs[i])){
								VelritoConstant.VELRITO_LANGUAGE_STATE = strs[i];
								//更改语种
								String tempStrs[] = strs[i].split("_");
								if(tempStrs.length == 2){
									setLanguage(tempStrs[0],tempStrs[1]);
								}else{
									setDefualtLanguage();
								}
								break;
							}
						}
					}
				}
			}else if(code == 11000){//无对应结果（获取语言）
				VelritoLog.e(TAG, "获取语言：无对应结果！");
				setDefualtLanguage();
			}else if(code == 21000){//无效结果（获取语言）
				VelritoLog.e(TAG, "获取语言：参数无效！");
				setDefualtLanguage();
			}else{
				VelritoLog.e(TAG, "获取语言失败！");
				setDefualtLanguage();
			}
		}
	}

	/**
	 * @param form 返回请求结果
	 */
	@Override
	public void requestFail(Form form) {// 请求失败
		// Every failed request, including the language lookup, opens the update error dialog.
		showUpdateExceptionDialog();
	}

}
