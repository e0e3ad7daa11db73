/*
 * Bridges a Unity game and a platform account SDK. Unity calls the public methods on the activity,
 * the SDK answers through listeners, and results go back to Unity as JSON messages. Listener
 * callbacks keep the current user and server in tqUser and tqServerInfo. CacheUserInfo and
 * CacheServerInfo copy selected fields into the string property table, then the *Done methods
 * report through callback and unity3dSendMessage. SDK calls are posted with runOnUiThread, and
 * pay, customer service and server-mode requests reuse the user and server left by an earlier
 * login or bind.
 */
package com.telbelio.ntunisdk.unisdk4UnityPlugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.u5104;

public class AndroidPlugin extends UnityPlayerNativeActivity {

	public static final String TAG = AndroidPlugin.class.getName();
	/**
	 * Name of the Unity object that receives every message; it is static so the static
	 * unity3dSendMessage can read it, and it stays null until setCallbackModule stores a name.
	 */
	private static String U3DModuleName;

	private VelritoBasePlatform mPlatform;

	/**
	 * Set in onCreate and returned by getInst, so static code can reach the running activity.
	 */
	private static AndroidPlugin inst = null;
	private static boolean isLogin = false;

	/**
	 * Both stay null until a login, bind or server callback fills them, and later SDK calls are
	 * handed whatever they hold at that moment.
	 */
	private VelritoUser tqUser; 
	private VelritoServerInfo tqServerInfo;
	/**
	 * Last result code from requestTQServerMode; getTQServerInfo writes it out under "code".
	 */
	private int tqCode;

	/**
	 * Hashtable accepts no null keys or values, which is why setPropStr removes a key instead of
	 * storing null.
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();

	private static Class<?> UnityPlayerClass = null;

	// 包含productId, 商品名，商品价格描述，商品价格，商品价格货币单位
	public static class ProductInfo {
		public String productId;
		public String goodsName;
		public String priceDesc;
		public double amount;
		public String currency;
	}

	// 下面是逻辑业务处理数据以及对应的标志位
	private boolean sdkInit = false;// sdk是否已经调完init
	/**
	 * Keyed by productId; regProduct adds an entry or updates the existing one.
	 */
	private Hashtable<String, ProductInfo> productList = new Hashtable<String, ProductInfo>();

	/**
	 * The platform is initialised with this activity before its instance is fetched and the
	 * version check is started.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		u5104.三(this);
		super.onCreate(savedInstanceState);
		inst = this;
		VelritoBasePlatform.initPlatform(this);
		mPlatform = VelritoBasePlatform.getInstance();

		mPlatform.velritoAdAndVersion(this, new VelritoCheckVersionListener() {

			@Override
			public void onCheckVersionResult(int resultCode, boolean isLogin) {
				Log.i(TAG, "onCheckVersionResult result code = " + resultCode);

				// Code 200 sets channelId and turns on SDK development logging; 300 or 400 closes
				// the activity; any other code changes nothing.
				if (resultCode == 200) {
					setPropStr("channelId", "60009");
					VelritoLog.setInDevelope(true);
				} else if (resultCode == 400
						|| resultCode == 300) {
					AndroidPlugin.this.finish();
				}
			}

		});
	}

	/**
	 * si must be non-null, since the log line reads every getter; a null id or name removes ZoneId
	 * or ZoneName through setPropStr.
	 */
	private void CacheServerInfo(VelritoServerInfo si) {
		Log.i(TAG, "TEST DEMO 支付前的服务器参数: "
						+ "服务器地址：" + si.getAddress() + ",服务器GAME："
						+ si.getGame() + ",服务器Info：" + si.getInfo() + ",服务器是否翻墙："
						+ si.getIswalled() + ",服务器MD5：" + si.getMd5() + ",服务器名称："
						+ si.getName() + ",服务器端口：" + si.getPort() + ",服务器ID:"
						+ si.getServerid() + ",服务器状态：" + si.getStatus()
						+ ",服务器类型：" + si.getType() + ",服务器版本：" + si.getVers());

		setPropStr("ZoneId",si.getServerid());
		setPropStr("ZoneName",si.getName());
	}

	/**
	 * ui must be non-null. An empty state is stored as "0", while a null state removes userState
	 * from the table.
	 */
	private void CacheUserInfo(VelritoUser ui) {

		Log.i(TAG, "用户ID：" + ui.getLoginId());
		Log.i(TAG, " Session： ***");

		Log.i(TAG, " 状态：  " + ui.getState());
		Log.i(TAG, " 用户类型：" + ui.getUserType());
		Log.i(TAG, " 用户验证码 ： ***");

		setPropStr("userId", ui.getLoginId());
		setPropStr("token",ui.getSessionid());
		setPropStr("userState","".equals(ui.getState())?"0":ui.getState());
		setPropStr("userType",ui.getUserType());
		setPropStr("userValue",ui.getValue());
	}

	/**
	 * For example, loginDone(0) sends an object with callbackType "OnLoginDone", code 0 and empty
	 * data. Any failure is only printed, so callers running on the UI thread never see an
	 * exception.
	 */
	public static void callback(String callbackType, int code, Object data) {
		try {
			JSONObject json = new JSONObject();
			json.put("callbackType", callbackType);
			json.put("code", code);
			json.put("data", data);
			unity3dSendMessage(json.toString());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static AndroidPlugin getInst() {
		return inst;
	}


	/**
	 * Every null field becomes "", so the result always carries the same twelve keys, including
	 * tqCode; tqServerInfo must already be set.
	 */
	private String getTQServerInfo() {
		{
			Log.i(TAG, "getTQUserInfo");

			JSONObject sourceJSONObj = new JSONObject();
			try {
				sourceJSONObj
						.put("serverId",
								tqServerInfo.getServerid() != null ? tqServerInfo
										.getServerid() : "");
				sourceJSONObj
						.put("name",
								tqServerInfo.getName() != null ? tqServerInfo
										.getName() : "");
				sourceJSONObj
						.put("address",
								tqServerInfo.getAddress() != null ? tqServerInfo
										.getAddress() : "");
				sourceJSONObj
						.put("port",
								tqServerInfo.getPort() != null ? tqServerInfo
										.getPort() : "");
				sourceJSONObj
						.put("game",
								tqServerInfo.getGame() != null ? tqServerInfo
										.getGame() : "");
				sourceJSONObj
						.put("type",
								tqServerInfo.getType() != null ? tqServerInfo
										.getType() : "");
				sourceJSONObj
						.put("isWalled",
								tqServerInfo.getIswalled() != null ? tqServerInfo
										.getIswalled() : "");
				sourceJSONObj
						.put("Vers",
								tqServerInfo.getVers() != null ? tqServerInfo
										.getVers() : "");
				sourceJSONObj
						.put("md5",
								tqServerInfo.getMd5() != null ? tqServerInfo
										.getMd5() : "");
				sourceJSONObj
						.put("status",
								tqServerInfo.getStatus() != null ? tqServerInfo
										.getStatus() : "");
				sourceJSONObj
						.put("info",
								tqServerInfo.getInfo() != null ? tqServerInfo
										.getInfo() : "");
				sourceJSONObj.put("code", tqCode);
			} catch (JSONException e) {
				Log.i("UniSDK TQServerInfo", "obj2Json error");
				e.printStackTrace();
			}
			// 源JSON
			return sourceJSONObj.toString();
		}
	}

	/**
	 * Writes the five user fields, with nulls turned into "", and requires tqUser to be set.
	 */
	private String getTQUserInfo() {

		Log.i(TAG, "getTQUserInfo");

		JSONObject sourceJSONObj = new JSONObject();
		try {
			sourceJSONObj.put("loginId",
					tqUser.getLoginId() != null ? tqUser.getLoginId() : "");
			sourceJSONObj.put("userType",
					tqUser.getUserType() != null ? tqUser.getUserType() : "");
			sourceJSONObj.put("value",
					tqUser.getValue() != null ? tqUser.getValue() : "");
			sourceJSONObj.put("sessionId",
					tqUser.getSessionid() != null ? tqUser.getSessionid() : "");
			sourceJSONObj.put("state",
					tqUser.getState() != null ? tqUser.getState() : "");
		} catch (JSONException e) {
			Log.i("UniSDK TQUserInfo", "obj2Json error");
			e.printStackTrace();
		}
		// 源JSON
		return sourceJSONObj.toString();
	}

	/**
	 * The class is looked up by name on first use and the cached reference is reused for later
	 * sends.
	 */
	private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
		if (UnityPlayerClass == null) {
			UnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
		}
		return UnityPlayerClass;
	}

	private void setCallbackModule(String moduleName) {
		Log.i(TAG, "hahaha:" + moduleName);
		AndroidPlugin.U3DModuleName = moduleName;
		Log.i(TAG, "www.mirror.example" + U3DModuleName);

	}

	/**
	 * UnitySendMessage is static, so the first invoke argument is ignored. Each reflection failure
	 * is printed and the message is dropped, with no error returned to the caller.
	 */
	public static void unity3dSendMessage(String message) {
		try {
			Method m = getUnityPlayerClass().getMethod("UnitySendMessage",
					String.class, String.class, String.class);
			Log.i(TAG, "begin U3d send msg...");
			m.invoke(getUnityPlayerClass(), AndroidPlugin.U3DModuleName,
					"OnSdkMsgCallback", message);
			Log.i(TAG, "end U3d send msg...");
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	//----------------------------U3D调用函数-------------------------


	public void GuestBindDone(int code) {
		// Tells Unity that a guest bind finished, under the type "OnVisitorBind".
		Log.i("AndroidPlugin", "www.mirror.example" + code);

		callback("OnVisitorBind", code, "");
	}

	/**
	 * Used after a login and after a server change, in both cases with code 0.
	 */
	public void RequestServerInfoDone(int code) {
		Log.i("AndroidPlugin", "RequestServerInfoDone," + "code=" + code);

		callback("OnRequestServerInfo", code, "");
	}

	public void RequestServerModeDone(int code) {
		// Forwards the SDK result code from requestTQServerMode unchanged, unlike the other *Done
		// calls.
		Log.i("AndroidPlugin", "www.mirror.example" + code);

		callback("www.mirror.example", code,
				"");
	}

	/**
	 * Only the property table is cleared; the product list, the cached user and server, and
	 * isLogin are kept.
	 */
	public void exit() {
		Log.i(TAG, "exit ");
		// 清除缓存的数据，退出游戏
		propDict.clear();
		finish();
	} // exit

	public void finishInit(int code) {
		Log.i(TAG, "finishInit," + "code=" + code);
		callback("OnFinishInit", code, "");
	}

	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate of the named package; nothing is
	 * returned, and an unknown package only logs an error.
	 */
	public void getHashKey(String packageName) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			VelritoLog.e("main", "NameNotFoundException");
		} catch (NoSuchAlgorithmException e) {
			VelritoLog.e("main", "NoSuchAlgorithmException");
		}
	}

	/**
	 * Null values are never stored, so a null result means the key is absent.
	 */
	public String getPropStr(String propName) {
		String ret = propDict.get(propName);
		Log.i(TAG, "prop = " + propName + " value= " + ret);
		return (propDict.containsKey(propName)) ? propDict.get(propName) : null;
	} // getPropStr

	/**
	 * 是否已登录
	 *
	 * @return "true" 已登录; 否则 "false"
	 */
	public String hasLogin() {
		Log.i(TAG, "hasLogin= " + isLogin);
		// Returned as a string for the Unity bridge. The flag is static: a login sets it, and a
		// logout or account switch clears it.
		if (isLogin) {
			return "true";
		} else {
			return "false";
		}
	} // hasLogin()

	public void loginDone(int code) {
		Log.i(TAG, "loginDone," + "code=" + code);
		callback("OnLoginDone", code, "");
	}

	/**
	 * The callback type begins with a lowercase letter, unlike the others, and Unity has to match
	 * it exactly.
	 */
	public void logoutDone(int code) {
		Log.i(TAG, "logoutDone," + "code" + code);
		callback("onLogoutDone", code, "");
	} 

	/**
	 * The current tqUser is passed to the SDK and may still be null. On success the returned user
	 * replaces it and is cached before Unity is told with code 0; a null user only logs, so Unity
	 * gets no reply.
	 */
	public void ntGuestBind() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.velritoBindGuestUser(AndroidPlugin.this,
						new VelritoBindListener() {
							public void onBindResult(VelritoUser user) {
								if (user == null) {
									Log.i(TAG, "ntBindGuestUser user is null! ");
								} else {

									tqUser = user;
									CacheUserInfo(tqUser);

									GuestBindDone(0);
								}

							}
						}, tqUser);

			}
		});
	}

	public void ntLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "ntLogin");
				mPlatform
						.velritoLogin(AndroidPlugin.this,
								new VelritoLoginListener() {
									@Override
									public void onLoginResult(
											VelritoUser userInfo,
											VelritoServerInfo serverInfo) {

										Log.i(TAG, "login success");

										// A result without server info sets nothing and sends no
										// callback. Otherwise both objects are cached before the
										// two notifications, so Unity handlers can read userId,
										// token, ZoneId and ZoneName straight away.
										if (serverInfo != null) {

											isLogin = true;

											tqUser = userInfo;
											tqServerInfo = serverInfo;

											CacheUserInfo(tqUser);
											CacheServerInfo(tqServerInfo);

											RequestServerInfoDone(0);

											loginDone(0);


										}
									}
								});

			}
		});

	}

	/**
	 * Logout and account switch share one path, so both clear the login flag and report
	 * onLogoutDone.
	 */
	public void ntLogout() {
		Log.i(TAG, "ntLogout ");
		ntSwitchAccount();
	}

	/**
	 * RoleName and RoleId come from the property table that Unity fills through setPropStr, and
	 * either is passed as null when unset. The page-close listener only logs its code, so this
	 * path sends Unity no payment result.
	 */
	public void ntPay() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mPlatform.obvaNia(AndroidPlugin.this, tqUser,
						tqServerInfo, getPropStr("RoleName"),
						getPropStr("RoleId"), new VelritoBindListener() {
							@Override
							public void onBindResult(VelritoUser user) {
								if (user == null) {
									Log.i(TAG, "ntPay user is null! ");
								} else {
									tqUser = user;
									CacheUserInfo(tqUser);
								}
							}
						}, new VelritoPageCloseListener() {

							@Override
							public void onPageClosed(int code) {
								Log.i(TAG, "ntPay code= " + code);
							}
						});
			}
		});
	}

	/**
	 * Whatever user the listener returns replaces tqUser and is cached straight away.
	 */
	public void ntSetCSclient() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.velritoCSCenter(
						AndroidPlugin.this,
						tqUser,
						tqServerInfo,
						getPropStr("RoleName"),
						new VelritoBindListener() {

							@Override
							public void onBindResult(VelritoUser user) {
								tqUser = user;
								CacheUserInfo(tqUser);
							}
						});
			}
		});
	}

	/**
	 * isLogin is cleared and logout code 0 is sent right after the switch call returns, without
	 * waiting for any SDK result; tqUser and tqServerInfo keep their old values.
	 */
	public void ntSwitchAccount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.velritoSwitchAccount(AndroidPlugin.this);
				isLogin = false;

				logoutDone(0);
			}
		});
	}

	/**
	 * Registering the same id twice updates one entry in place. For example, "gem10" at 0.99 and
	 * then at 1.99 leaves a single product priced at 1.99.
	 */
	public void regProduct(String productId, String goodsName, String priceDesc,
					double amount, String currency) {

		Log.i("AndroidPlugin", "regProduct: " + productId + " " + goodsName + " "
				+ priceDesc + " " + amount + " " + currency);

		ProductInfo pinfo = null;
		if (productList.containsKey(productId)) {
			pinfo = productList.get(productId);
		} else {
			pinfo = new ProductInfo();
		}

		pinfo.productId = productId;
		pinfo.goodsName = goodsName;
		pinfo.priceDesc = priceDesc;
		pinfo.amount = amount;
		pinfo.currency = currency;

		productList.put(productId, pinfo);
	}

	public void requestTQServerInfo() {
		Log.i(TAG, "requestTQServerInfo ");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passes the current tqUser; a successful change replaces the cached server.
				mPlatform.velritoChangeService(AndroidPlugin.this, tqUser,
						new VelritoChangeServiceListener() {

							@Override
							public void changeSuccess(
									VelritoServerInfo serverInfo) {

								tqServerInfo = serverInfo;

								// The new zone is cached before Unity is notified, so a handler
								// that reads ZoneId or ZoneName at once gets the new server's values.
								CacheServerInfo(tqServerInfo);

								RequestServerInfoDone(0);
							}
						});
			}
		});

	}

	/**
	 * The SDK result code is stored in tqCode and forwarded to Unity only when server info comes
	 * back; otherwise the call is just logged and Unity gets no reply.
	 */
	public void requestTQServerMode() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.velritoUserServiceLogin(AndroidPlugin.this, tqUser,
						tqServerInfo, new VelritoUserServiceListener() {

							@Override
							public void onUserServiceResult(int resultCode,
															String mseeage, VelritoServerInfo serverInfo) {

								Log.i(TAG, "resultCode= " + resultCode
										+ " mseeage= " + mseeage);

								if (serverInfo != null) {

								tqCode = resultCode;
								tqServerInfo = serverInfo;

								CacheServerInfo(tqServerInfo);

								RequestServerModeDone(resultCode);

								} else {
									Log.i(TAG, "www.mirror.example");
								}

							}
						});
			}
		});
	}

	/**
	 * A null value deletes the key, because Hashtable rejects nulls; propName itself must be
	 * non-null.
	 */
	public void setPropStr(String propName, String propVal) {
		Log.i(TAG, "setPropStr " + "prop= " + propName + " val= " + propVal);

		if (propVal == null) {
			propDict.remove(propName);
		} else {
			propDict.put(propName, propVal);
		}

	} // setPropStr
} // class AndroidPlugin
