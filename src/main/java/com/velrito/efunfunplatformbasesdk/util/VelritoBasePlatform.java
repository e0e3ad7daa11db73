/*
 * Singleton facade for the SDK's account login, server lookup, binding, support, payment and
 * Facebook pages. velritoLogin checks a logged-in flag saved in the "velrito" SharedPreferences.
 * If the flag is set, it restores the saved user and sends a session check. Otherwise it opens the
 * login page. The class registers itself as Observer on each action it creates, and update routes
 * their Form replies by request type: 9 after the background count, 14 after the session check, 24
 * after a user-service query and 25 after a new-user server lookup. Listener fields, user,
 * curentContext, currentLoginType and LOGIN_TYPE_FLAG are shared between these calls and their
 * replies.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBAppInviteListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBPictureListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookAppInviteActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookPhotoActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the Observer for every action it starts, so network replies come back through update on
 * this single instance.
 */
public class VelritoBasePlatform implements Observer{
	private final static String TAG ="VelritoBasePlatform";
	/**
	 * 
	 *判斷是否調用了登錄接口
	 */
	public static boolean LOGIN_TYPE_FLAG = false;
	/**
	 * Single instance, created lazily by getInstance; update and the login methods call through it
	 * rather than through this.
	 */
	private static VelritoBasePlatform mPlatform;
	/**
	 * Set only by initPlatform and used by the request-type-9 branch of update, so initPlatform
	 * must run before a background-count reply arrives.
	 */
	private Context mContext;
	private VelritoLoginListener loginListener;
	//保存在内存中的key
	private String key;
	/**
	 * Current user. It is set by saveLoginInfo, by velritoLogin from prefs, and by saveUserInfo
	 * after a successful commit. Every reply branch in update reads or stamps it.
	 */
	private VelritoUser user;
	private VelritoBindListener bindListener;
	private VelritoCSUser csuser;
	private VelritoCheckVersionListener versionListener;
	private VelritoChangeServiceListener serviceListener;
	/**
	 * Set by saveLoginInfo and velritoUserServiceLogin. Replies of types 14, 24 and 25 use it for
	 * toasts, prefs and page launches; velritoLogin does not set it.
	 */
	private Context curentContext;
	private boolean islogin;
	private boolean isBind;
	//获取用权限服务器信息的监听器
	private VelritoUserServiceListener userServiceListener;
	
	//新增页面关闭监听，对应页面有关闭按钮
	private VelritoPageCloseListener pageCloseListener;
	
	/**
	 * Name of the one SharedPreferences file that holds login, bind and server data for every
	 * persistence method below.
	 */
	private final String VELRITO="velrito";
	private final String IS_LOGINED="isLogined";
	private final String IS_BIND="isBind";
	private final String BIND_ACCOUNT="bindAccountName";
	
	/**
	 * Keys for the saved user, written by saveUserInfo and read back by getUserInfo.
	 */
	private final String LOGIN_ID="loginId";
	private final String LOGIN_STATE="loginState";
	private final String LOGIN_TYPE="loginType";
	private final String LOGIN_VALUE="loginValue";
	private final String LOGIN_SESSIONID="sessionid";
	/**
	 * Keys for the saved server, written by saveServerInfo and read by getLocalServerInfo; the key
	 * strings equal the constant names.
	 */
	private final String SERVER_ID="SERVER_ID";
	private final String SERVER_NAME="SERVER_NAME";
	private final String SERVER_ADDRESS="SERVER_ADDRESS";
	private final String SERVER_TYPE="SERVER_TYPE";
	private final String SERVER_PORT="SERVER_PORT";
	private final String SERVER_IS_WALLED="SERVER_IS_WALLED";
	private final String SERVER_VERS="SERVER_VERS";
	private final String SERVER_MD5="SERVER_MD5";
	private final String SERVER_STATUS="SERVER_STATUS";
	private final String SERVER_INFO="SERVER_INFO";
	private final String SERVER_GAME="SERVER_GAME";

	//記錄activity的集合
	private List<Activity> mList =new LinkedList<Activity>();

	private VelritoFBLoginListener fBLoginListener;

	private VelritoFBAppInviteListener fbAppInviteListener;

	private VelritoFBShareListener fbShareListener;

	/**
	 * Kept across calls so showToast can replace the visible text instead of stacking toasts.
	 */
	private Toast toast;
	
	//用来保存当前登录类型
	private String currentLoginType = "normallogin";
	/**
	 * Stores a user's server both in prefs and in a file keyed by user id; getUserService and the
	 * type-25 reply keep the two copies in step.
	 */
	VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();
	
	
	
	public VelritoFBShareListener getFbShareListener() {
		return fbShareListener;
	}
	public void setFbShareListener(VelritoFBShareListener fbShareListener) {
		this.fbShareListener = fbShareListener;
	}
	public VelritoFBLoginListener getfBLoginListener() {
		return fBLoginListener;
	}
	public void setfBLoginListener(VelritoFBLoginListener fBLoginListener) {
		this.fBLoginListener = fBLoginListener;
	}
	public void setFbAppInviteListener(
			VelritoFBAppInviteListener fbAppInviteListener) {
		this.fbAppInviteListener = fbAppInviteListener;
	}
	public  VelritoFBAppInviteListener getFbAppInviteListener() {
		return fbAppInviteListener;
	}

	/**
	 * Private so that getInstance and initPlatform are the only ways to obtain the object.
	 */
	private VelritoBasePlatform(){}

	@Override
	public void update(Observable observable, Object data) {
		Form form = (Form)data;
		Map<String, Object> map = null;
		// Background-count reply. On "1000" the returned key and ck value are stored and the user
		// is handed to saveLoginInfo with isCount false and the normal login type.
		if (form.getRequestType()== 9) {
			map = form.getData();
			String code =map.get("code").toString();
			if ("1000".equals(code)) {
				mPlatform.setKey(map.get("key").toString());
				user.setValue(map.get("ck").toString());
				mPlatform.saveLoginInfo(mContext, user, false, "normallogin");
			}else if("404".equals(code)){
				showToast(mContext, mContext.getString(
						mContext.getResources().getIdentifier("velrito_network_fail", "string", mContext.getPackageName())));
				go2LogingPage(mContext, currentLoginType);
			}else{
				go2LogingPage(mContext, "normallogin");
			}
		}else if (form.getRequestType() == 14) {//checksession
			String code =form.getData().get("code").toString();
			if ("1000".equals(code)) {
				saveUserInfo(curentContext, user);
				setLoginState(curentContext, true);
				getUserService(curentContext, user.getLoginId());
				VelritoAdUtilNew.getInstance().doVelritoBasePlatformLogin(curentContext, "");
			}else {
				// go2LogingPage has just cleared LOGIN_TYPE_FLAG, so the check below passes on
				// every failure and velritoExit finishes the pages recorded in mList so far.
				if("404".equals(code)){
					showToast(curentContext, curentContext.getString(
							curentContext.getResources().getIdentifier("velrito_network_fail", "string", curentContext.getPackageName())));
					go2LogingPage(curentContext, currentLoginType);
				}else{
					go2LogingPage(curentContext, currentLoginType);
				}
				if (!LOGIN_TYPE_FLAG) {
					finishActivity(curentContext);
				}
			}
		}else if (form.getRequestType() == 25) {
			map = form.getData();
			String code =map.get("code").toString();
			// On "9001" the server is written to SharedPreferences and then to a file. If the file
			// write throws, the prefs copy stays and control falls through, so the listener is
			// still called once, with the server kept in the prefs.
			VelritoServerInfo serverInfo = null;
			if("9001".equals(code)){
				// The service is stamped with the current login id before both saves, so later
				// lookups by that id in getUserService can find it.
				VelritoUserService userService =(VelritoUserService) map.get("userService");
				userService.setUserId(user.getLoginId());
				serviceHelp.saveUserServer(curentContext, userService);
				serverInfo = userService.getServerInfo();
				try {
					serviceHelp.saveUserServer(userService);
					// The early return keeps the listener from being called a second time by the
					// shared path below.
					mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
					if (!LOGIN_TYPE_FLAG) {
						finishActivity(curentContext);
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached for any code other than "9001", with serverInfo still null, and also after a
			// failed file write, with the server that was saved to prefs.
			mPlatform.getLoginListener().onLoginResult(user, serverInfo);
			if (!LOGIN_TYPE_FLAG) {
				finishActivity(curentContext);
			}
		}else if (form.getRequestType() == 24) {//get adnd user service
			map =form.getData();
			String code =map.get("code").toString();
			if ("9001".equals(code)) {
				VelritoServerInfo serverInfo =(VelritoServerInfo) map.get("serverinfo");
				// Status must be a decimal string for Integer.valueOf. The listener runs before
				// saveServerInfo, so a getLocalServerInfo call inside the callback still returns
				// the previous server.
				getUserServiceListener().onUserServiceResult(Integer.valueOf(serverInfo.getStatus()), map.get("noticeAlt").toString(), serverInfo);
				saveServerInfo(curentContext, serverInfo);
			}else {
				if ("404".equals(code)) {
					getUserServiceListener().onUserServiceResult(-1,
							curentContext.getString(curentContext.getResources().getIdentifier("velrito_network_fail", "string", curentContext.getPackageName())), null);
				}else {
					// Status -1 with the server-fail text, the error-code label and the raw code
					// appended; a code of "500" ends the message with "500".
					getUserServiceListener().onUserServiceResult(-1,
							curentContext.getString(curentContext.getResources().getIdentifier("velrito_server_fail", "string", curentContext.getPackageName()))
							+curentContext.getString(curentContext.getResources().getIdentifier("velrito_error_code", "string", curentContext.getPackageName()))+code, null);
				}
			}
		} 
	}

	/**
	 * Looks up the user's server first in prefs, then in the file, then on the network. A prefs
	 * hit writes the file copy if it is missing. A file hit copies it back into prefs. A miss
	 * sends a new-user request whose reply is handled as type 25. Exceptions are printed and
	 * swallowed, so in that case the login listener is not called.
	 */
	private void getUserService(Context context, String userId) {
		try {
			VelritoUserService userService = serviceHelp.getUserServer(context,userId);//get userService from sharedpreferences
			if (userService!=null) {
				mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
				if (!serviceHelp.fileIsExist(userId)) {
					serviceHelp.saveUserServer(userService);
				}
				if (!LOGIN_TYPE_FLAG) {
					finishActivity(context);
				}
			}else {
				userService = serviceHelp.getUserServerByFile(userId);//get userService from a file
				if (userService !=null) {
					serviceHelp.saveUserServer(context, userService);
					mPlatform.getLoginListener().onLoginResult(user, userService.getServerInfo());
					if (!LOGIN_TYPE_FLAG) {
						finishActivity(context);
					}
				}else {//get userService from service
					VelritoUserServerAction userAction = new VelritoUserServerAction(context);
					userAction.addObserver(this);
					userAction.getServerByNewUser(userId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化平台，在应用启动时调用
	 * @param ctx Context(必须是Activity)
	 * 
	 * */
	public static void initPlatform(Context ctx) {
		mPlatform = getInstance();
		mPlatform.mContext = ctx;
		VelritoLog.setInDevelope(false);
		
		VelritoAdUtil.getInstance().sendAdRequest(ctx);
	}
	/**
	 * 获取实例
	 * @return VelritoBasePlatform
	 * 
	 * */
	public static VelritoBasePlatform getInstance() {
		if (mPlatform == null) {
			mPlatform=new VelritoBasePlatform();
		}
		return mPlatform;
	}

	/**
	 * 登陆接口，登录成功后返回EfunfunUser对象
	 * @param context 上下文(必须是Activity)
	 * @param loginListener 登陆监听器 
	 * 
	 * */
	public void velritoLogin(Context context,VelritoLoginListener loginListener) {
		setLoginListener(loginListener);
		if (getLoginState(context)) {//checkSession
			if(!VelritoSDKUtil.checkNetworkState(context)){
				showToast(context, context.getString(
						context.getResources().getIdentifier("velrito_no_network", "string", context.getPackageName())));
				go2LogingPage(context, "normallogin");
			}else{
				user = getUserInfo(context);
				LOGIN_TYPE_FLAG = true;
				VelritoCheckSessionAction action = new VelritoCheckSessionAction(context);
				action.addObserver(mPlatform);
				action.checkSession(user);
			}
		}else {
			go2LogingPage(context,"normallogin");
		}
	}

	/**
	 * 根据EfunfunUser和EfunfunServerInfo查询用户服务器信息
	 * @param context 上下文(必须是Activity)
	 * @param user 由sdk登陆接口返回
	 * @param serviceInfo
	 * */
	public void velritoUserServiceLogin(Context context, VelritoUser user,VelritoServerInfo serviceInfo,VelritoUserServiceListener userServiceListener) {
		setUserServiceListener(userServiceListener);
		curentContext = context;
		if(user==null||serviceInfo==null){
			showToast(context, context.getString(
					context.getResources().getIdentifier("velrito_parameter_no_null", "string", context.getPackageName())));			
		}else {
			VelritoUserServerAction userAction = new VelritoUserServerAction(context);
			userAction.addObserver(this);
			userAction.getServer(user.getLoginId(), serviceInfo.getServerid());	
		}
	}

	/**
	 * 绑定游客账号
	 * @param context 上下文(必须是Activity)
	 * @param bindListener 绑定监听器
	 * @param user 由sdk登陆接口返回 
	 * 
	 * */
	public void velritoBindGuestUser(Context context,VelritoBindListener bindListener,VelritoUser user) {
		setBindListener(bindListener);
		if (user!=null&& "1".equals(user.getState())) {
			Intent intent = new Intent(context,VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			context.startActivity(intent);
		}else {
			showToast(context, context.getString(
					context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
		}
	}
	/**
	 * 绑定游客账号
	 * @param role 角色名
	 * @param user 由sdk登陆接口返回
	 * @param server 由用户权限服务器接口返回 
	 * 
	 * */
	public void velritoBindGuestUser(Context context,String role,String roleId,VelritoBindListener bindListener,VelritoUser user,VelritoServerInfo server,String bindType){
		setBindListener(bindListener);
		if (user!=null&& "1".equals(user.getState())) {
			Intent intent = new Intent(context,VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			intent.putExtra("serverinfo", server);
			intent.putExtra("bindtype", bindType);
			intent.putExtra("role", role);
			if(roleId != null && !"".equals(roleId.trim()))
			intent.putExtra("rid", roleId);
			context.startActivity(intent);
		}else {
			showToast(context, context.getString(
					context.getResources().getIdentifier("eff_bind_player_no_guest", "string", context.getPackageName())));
		}
	}
	
	/**
	 * 前往客服中心
	 * @param context 上下文(必须是Activity)
	 * @param user 由sdk登陆接口返回
	 * @param server 由sdk用户权限服务器接返回 
	 * @param role 角色名
	 * @param bindListener 绑定监听器 
	 * 
	 * */
	public void velritoCSCenter(Context context,VelritoUser user, VelritoServerInfo server, String role,VelritoBindListener bindListener) {
		setBindListener(bindListener);
		Intent intent = new Intent(context,VelritoCsCenterActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("rolename", role);
		context.startActivity(intent);
	}
	/**
	 * 广告页面和版本更新
	 * @param context
	 */
	public  void velritoAdAndVersion(Context context,VelritoCheckVersionListener versionListener) {
		setVersionListener(versionListener);
		Intent intent = new Intent(context,VelritoAdAndVersionActivity.class);
		context.startActivity(intent);
	}

	/**
	 * sdk支付
	 * @param context 上下文(必须是Activity)
	 * @param user 由sdk登陆接口返回
	 * @param server 由sdk用户权限服务器接返回
	 * @param role 角色名
	 * 
	 * */
	public void obvaNia(Context context,VelritoUser user,VelritoServerInfo server,String role,String roleId,
			VelritoBindListener bindListener,VelritoPageCloseListener pageCloseListener){
		setBindListener(bindListener);
		setPageCloseListener(pageCloseListener);
		Intent intent = new Intent(context, ObvaNiaIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("role", role);
		if(roleId != null && !"".equals(roleId.trim()))
		intent.putExtra("rid", roleId);
		context.startActivity(intent);
	}

	/**
	 * 切换账号
	 * 
	 * @param context 上下文(必须是Activity)
	 * */
	public void velritoSwitchAccount(Context context){
		// Clears the saved flag so the next velritoLogin goes straight to the login page. Logging
		// out of Facebook stops the next Facebook login from reusing the old token.
		setLoginState(context, false);//退出登录，并清空登录状态
		//清空Facebook登录数据
		velritoClearFacebookSession();
		// The "switchaccount" type tells the login page this launch follows a logout rather than a
		// first login.
		go2LogingPage(context, "switchaccount");
	}

	/**
	 * 清空Facebook登录的Session
	 * 要在另一个用户登录的时候先清空Session
	 * 
	 * */
	public void velritoClearFacebookSession(){
		LoginManager.getInstance().logOut();
	}

	/**
	 * 判断是否已经Facebook登录
	 * 
	 * */
	public boolean isFbLogined(){
		if(getCurAccessTokenFB() != null){
			return true;
		}
		return false;
	}

	/**
	 * 获取Facebook登录的Token
	 * 
	 * */
	public AccessToken getCurAccessTokenFB(){
		return AccessToken.getCurrentAccessToken();
	}
	
	/**
	 * 短信分享
	 * 
	 * @param message 分享内容
	 * @param context 上下文(必须是Activity)
	 * */
	public void velritoSmsShare(Context context, String message){
		String imei = VelritoSDKUtil.getIMEI(context);
		if(imei != null && !"".equals(imei.trim())){			
			VelritoSDKUtil.sendMsg(context, message);
		}else{
			showToast(context, context.getString(
					context.getResources().getIdentifier("velrito_not_phone", "string", context.getPackageName())));
		}
	}
	
	/**
	 * Line分享
	 * 
	 * @param message 分享内容
	 * @param context 上下文(必须是Activity)
	 * */
	public void velritoLineShare(Context context, String message){
		VelritoSDKUtil.shareLine(context, message);
	}
	
	/**
	 * Facebook超链接分享，分享的内容是超链接
	 * 
	 * @param title
	 * @param description
	 * @param pictureUrl
	 * @param link
	 * @param activity 上下文(必须是Activity)
	 * @param fbShareListener Facebook的分享监听
	 * */
	public void velritoFbLinkShare(final Activity activity, final String title,final String description,
			final String link,final String pictureUrl,final VelritoFBShareListener fbShareListener){
		setFbShareListener(fbShareListener);
		if(isFbLogined()){
			Intent intent = new Intent(activity, VelritoFacebookShareActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("description",description);
			intent.putExtra("link",link);
			intent.putExtra("picture",pictureUrl);
			activity.startActivity(intent);
		}else{
			fbLogin(activity, new VelritoFBLoginListener() {
				
				@Override
				public void onFbLoginResult(boolean status, String fbUserid) {
					if(status){
						velritoFbLinkShare(activity, title,description,link,pictureUrl,fbShareListener);
					}else{
						VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
					}
				}
			});
		}
	}
	
	
	/**
	 * Facebook图片分享，分享的内容是图片
	 * 
	 * @param sharedPhoto
	 * @param quality
	 * @param context 上下文(必须是Activity)
	 * @param fbShareListener Facebook的分享监听
	 * */
	public void velritoFBPhotoShare(final Context context,final Bitmap sharedPhoto,final int quality,final VelritoFBShareListener fbShareListener){
		setFbShareListener(fbShareListener);
		if(isFbLogined()){
			Intent intent = new Intent(context, VelritoFacebookPhotoActivity.class);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			sharedPhoto.compress(Bitmap.CompressFormat.PNG, quality, baos);
			byte[] bitmapByte = baos.toByteArray();
			intent.putExtra("bitmap", bitmapByte);
			context.startActivity(intent);
		}else{
			fbLogin(context, new VelritoFBLoginListener() {
				
				@Override
				public void onFbLoginResult(boolean status, String fbUserid) {
					if(status){
						velritoFBPhotoShare(context, sharedPhoto, quality, fbShareListener);
					}else{
						VelritoBasePlatform.getInstance().getFbShareListener().onShareCallBack(false);
					}
				}
			});
		}
	}
	
	/**
	 * 保存Activity
	 * 
	 * @param activity 需要保存的activity
	 * */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}
	/**
	 * 关闭sdk打开的所有页面
	 */
	public void velritoExit(){
		try {
			for (Activity activity :mList) {
				if (activity != null) {
					activity.finish();
				}
			}

			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存登录信息
	 * <p>loginId 登录id
	 * <p>loginState 登录状态,1为游客
	 * <p>loginType 登录类型
	 * <p>sessionid 会话id
	 * */
	private synchronized void saveUserInfo(Context context,VelritoUser user){
		SharedPreferences sharedPreferences =context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LOGIN_ID, user.getLoginId());
		editor.putString(LOGIN_STATE, user.getState());
		editor.putString(LOGIN_TYPE, user.getUserType());
		editor.putString(LOGIN_SESSIONID, user.getSessionid());
		if (editor.commit()) {
			this.user =user;
		}else {
			showToast(context, "保存用戶信息失敗！");
		}
	}

	/*
	 * 登陆成功后保存用户信息，isCount:false先进行后台统计，true直接保存
	 * */
	public void saveLoginInfo(Context context,VelritoUser user,final boolean isCount,String loginType) {
		setUser(user);
		curentContext = context;
		currentLoginType = loginType;
		if (!isCount) {
			String machineId = VelritoSDKUtil.getMachineCode(context);
			if (machineId == null || "".equals(machineId)) {
				showToast(context, context.getString(
						context.getResources().getIdentifier("velrito_get_mac_fail", "string", context.getPackageName())));
				go2LogingPage(context, loginType);
				if (context instanceof Activity) {
					((Activity)context).finish();
				}
				return;
			}
			VelritoBackgroundCountAction countAction = new VelritoBackgroundCountAction(context);
			countAction.addObserver(this);
			countAction.startCount(user, machineId);
		}else {
			islogin =true;
			saveUserInfo(context, user);
		}
	}
	/**
	 * 获取登录信息
	 * 
	 * */
	private VelritoUser getUserInfo(Context context){
		VelritoUser user = new VelritoUser();
		SharedPreferences sharedPreferences =context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		user.setLoginId(sharedPreferences.getString(LOGIN_ID, ""));
		user.setState(sharedPreferences.getString(LOGIN_STATE, ""));
		user.setUserType(sharedPreferences.getString(LOGIN_TYPE, ""));
		user.setSessionid(sharedPreferences.getString(LOGIN_SESSIONID, ""));
		
		return user;
	}

	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queueing. It is
	 * bound to the application context, not to the first caller's page.
	 */
	public void showToast(Context context,CharSequence messageStr){
		if(toast == null){	
			toast = Toast.makeText(context.getApplicationContext(), messageStr, Toast.LENGTH_SHORT);
		}else{
			toast.setText(messageStr);
		}
		toast.show();
	}

	/**
	 * 跳转到登陆和游客提示页面
	 * */
	private void go2LogingPage(Context curentContext, String loginType) {
		LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(curentContext, VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		curentContext.startActivity(intent);
	}

	/**
	 * 获取是否已经登录
	 * 
	 * */
	private boolean getLoginState(Context context) {
		SharedPreferences sharedPreferences =context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		islogin = sharedPreferences.getBoolean(IS_LOGINED, false);
		return islogin;
	}

	/**
	 * 设置是否已经登录
	 * 
	 * */
	private boolean setLoginState(Context context,boolean flag){
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_LOGINED, flag);
		return editor.commit();
	}

	/**
	 * 获取当前是绑定了账号
	 * 
	 * */
	public boolean isBind(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		isBind = sharedPreferences.getBoolean(IS_BIND, false);
		return isBind;
	}

	/**
	 * 设置是否绑定了账号状态
	 * 
	 * */
	public boolean setIsBindState(Context context,boolean flag){
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_BIND, flag);
		return editor.commit();
	}

	/**
	 * 获取绑定的账号
	 * 
	 * */
	public String getBindAccount(Context context){    
		SharedPreferences sharedPreferences = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		String bindAccount = sharedPreferences.getString(BIND_ACCOUNT, "");
		return bindAccount;
	}

	/**
	 * 设置绑定的账号
	 * 
	 * */
	public boolean setBindAccount(Context context,String bindAccount){
		SharedPreferences share = context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BIND_ACCOUNT, bindAccount);
		return editor.commit();
	}

	/**
	 * 结束activity
	 * 
	 */
	private void finishActivity(Context context) {
		velritoExit();
	}

	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}

	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}

	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}
	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}
	public void setVersionListener(VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}
	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}
	public void setServiceListener(VelritoChangeServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}
	//visit change server
	public void velritoChangeService(Context context,VelritoUser user,VelritoChangeServiceListener listener) {
		setServiceListener(listener);
		Intent intent = new Intent(context,VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", user);
		context.startActivity(intent);
	}

	/**
	 * A null server shows a toast and writes nothing, so the previously saved server survives. All
	 * eleven fields go into one commit, and a failed commit only toasts.
	 */
	public  synchronized void saveServerInfo(Context context, VelritoServerInfo serverInfo) {
		SharedPreferences sharedPreferences =context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (serverInfo ==null) {
			showToast(context, context.getString(
					context.getResources().getIdentifier("eff_service_list_null", "string", context.getPackageName())));
			return;
		}
		editor.putString(SERVER_ID, serverInfo.getServerid());
		editor.putString(SERVER_NAME, serverInfo.getName());
		editor.putString(SERVER_ADDRESS, serverInfo.getAddress());
		editor.putString(SERVER_GAME, serverInfo.getGame());
		editor.putString(SERVER_TYPE, serverInfo.getType());
		editor.putString(SERVER_IS_WALLED, serverInfo.getIswalled());
		editor.putString(SERVER_VERS, serverInfo.getVers());
		editor.putString(SERVER_MD5, serverInfo.getMd5());
		editor.putString(SERVER_STATUS, serverInfo.getStatus());
		editor.putString(SERVER_INFO, serverInfo.getInfo());
		editor.putString(SERVER_PORT, serverInfo.getPort());
		if (!editor.commit()) {
			showToast(context, context.getString(
					context.getResources().getIdentifier("eff_save_service_info_error", "string", context.getPackageName())));
		}
	}
	
	/**
	 * An empty saved id means nothing is stored and yields null, so other fields are read only
	 * after a server was saved. The result is marked as history to show it came from local
	 * storage.
	 */
	public VelritoServerInfo getLocalServerInfo(Context context) {
		VelritoServerInfo server = new VelritoServerInfo();
		SharedPreferences sharedPreferences =context.getSharedPreferences(VELRITO, Context.MODE_PRIVATE);
		server.setServerid(sharedPreferences.getString(SERVER_ID, ""));
		if ("".equals(server.getServerid())) {
			return null;
		}
		server.setName(sharedPreferences.getString(SERVER_NAME, ""));
		server.setAddress(sharedPreferences.getString(SERVER_ADDRESS, ""));
		server.setGame(sharedPreferences.getString(SERVER_GAME, ""));
		server.setType(sharedPreferences.getString(SERVER_TYPE, ""));
		server.setIswalled(sharedPreferences.getString(SERVER_IS_WALLED, ""));
		server.setVers(sharedPreferences.getString(SERVER_VERS, ""));
		server.setMd5(sharedPreferences.getString(SERVER_MD5, ""));
		server.setStatus(sharedPreferences.getString(SERVER_STATUS, ""));
		server.setInfo(sharedPreferences.getString(SERVER_INFO, ""));
		server.setPort(sharedPreferences.getString(SERVER_PORT, ""));
		server.setHistory(true);
		return server;
	}

	/**
	 * 注册Facebook的回调接口
	 * 
	 * */
	public void registerCallbackFB(CallbackManager callbackManager,
			FacebookCallback<LoginResult> facebookCallback){
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
	}

	/**
	 * Facebook邀请好友登录游戏
	 * 
	 * @param appLinkUrl
	 * @param previewImageUrl
	 * @param activity 上下文(必须是Activity)
	 * @param fbAppInviteListener Facebook的邀请好友监听
	 * */
	public void velritoAppInviteFriends(final Activity activity,final String appLinkUrl, final String previewImageUrl,
			final VelritoFBAppInviteListener fbAppInviteListener){
		setFbAppInviteListener(fbAppInviteListener);
		appInviteFriends(activity, appLinkUrl, previewImageUrl,fbAppInviteListener);
	}

	/**
	 * Shares the retry pattern of the share methods. On a failed login, false goes to the listener
	 * stored by velritoAppInviteFriends.
	 */
	private void appInviteFriends(final Activity activity,final String appLinkUrl, final String previewImageUrl,
			final VelritoFBAppInviteListener fbAppInviteListener){
		if(isFbLogined()){
			Intent intent = new Intent(activity, VelritoFacebookAppInviteActivity.class);
			intent.putExtra("appLinkUrl", appLinkUrl);
			intent.putExtra("previewImageUrl",previewImageUrl);
			activity.startActivity(intent);
		}else{
			fbLogin(activity, new VelritoFBLoginListener() {
				
				@Override
				public void onFbLoginResult(boolean status, String fbUserid) {
					if(status){
						appInviteFriends(activity, appLinkUrl, previewImageUrl,fbAppInviteListener);
					}else{
						VelritoBasePlatform.getInstance().getFbAppInviteListener().onAppInviteCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * 获得Facebook头像的网络地址
	 * 
	 * @param fbPictureListener
	 * @param activity 上下文(必须是Activity)
	 * */
	public void returnPictureUrl(final Activity activity,
			final VelritoFBPictureListener fbPictureListener){
		if(fbPictureListener == null){
			showToast(activity, "fbPictureListener is null");
			return;
		}
		if(isFbLogined()){
			returnPic(fbPictureListener);
		}else{
			fbLogin(activity, new VelritoFBLoginListener() {
				
				@Override
				public void onFbLoginResult(boolean status, String fbUserid) {
					if(status){
						returnPic(fbPictureListener);
					}else{
						fbPictureListener.onReturnUrl(1, null);
					}
				}
			});
		}
	}
	/**
	 * Builds the Graph API picture path for the token's user id with the large size and logs it at
	 * error level. A user id of "123" gives a path ending in "/123/picture?type=large". It relies
	 * on a current token, so callers check isFbLogined or log in first.
	 */
	private void returnPic(VelritoFBPictureListener fbPictureListener){
		AccessToken accessToken = getCurAccessTokenFB();
		StringBuilder pictureUrl = new StringBuilder("https://graph.facebook.com/");
		pictureUrl.append(accessToken.getUserId());
		pictureUrl.append("/picture?type=large");
		VelritoLog.e(TAG, "pictureUrl:"+pictureUrl);
		fbPictureListener.onReturnUrl(0, pictureUrl.toString());
	}

	/**
	 * Facebook登录
	 * 
	 * @param context 上下文(必须是Activity)
	 * @param fbLoginListener Facebook的登录监听
	 * */
	public void fbLogin(Context context,
			VelritoFBLoginListener fbLoginListener){
		this.setfBLoginListener(fbLoginListener);
		Intent intent = new Intent(context, VelritoFacebookLoginActivity.class);
		context.startActivity(intent);
	}

	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}

	private void setUserServiceListener(VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}

	public VelritoPageCloseListener getPageCloseListener() {
		return pageCloseListener;
	}

	public void setPageCloseListener(VelritoPageCloseListener pageCloseListener) {
		this.pageCloseListener = pageCloseListener;
	}
	
}
