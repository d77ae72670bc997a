/*
 * Sets up the application process and holds app-wide state: the saved access token, the current
 * user, the current activity and preference access. onCreate points the IM file cache at a storage
 * directory in every process. Only in the main process does it then restore the login from
 * preferences, start the IM SDK, install an offline-push notification handler and register vendor
 * push. JPush is started or stopped by manufacturer in every process whose name resolves.
 * initConfig attaches connection, status and event listeners to the IM user config, and
 * setPushToken reports a vendor push token to the IM service. getAppPreference and
 * getUserSharePreference share one SharedPreferencesTool, and each call reopens it on a different
 * file.
 */
package com.tellevia.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tellevia.im.account.AccountSetting;
import com.tellevia.ui.SplashActivity;
import com.tellevia.ui.bean.User;
import com.tellevia.util.ILog;
import com.tellevia.util.PushUtil;
import com.tellevia.util.Session;
import com.tellevia.util.SharedPreferencesTool;
import com.google.gson.Gson;
import com.huawei.android.pushagent.api.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.msg.FileUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zstax.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class App extends Application {
	/**
	 * Assigned only in initData, so it stays null in processes other than the main one, and
	 * getInstance and getContext return null there.
	 */
	protected static App INSTANCE;
	/**
	 * Static copy of the token saved under "access_token"; an empty or null value means logged
	 * out, which is what isLogin checks.
	 */
	protected static String accessToken;
	/**
	 * Starts at 1. The IM connection listener sets it to 1 on connect, and to 0 on disconnect or
	 * when Wi-Fi needs authentication.
	 */
	public static int Connected = 1;
	protected User currentUser;
	protected BaseActivity mCurrentActivity;  //当前activity
	private LocalBroadcastManager mLocalBroadcastManager; //本地广播
	protected SharedPreferencesTool sharePreference;

	public ArrayList<Activity> activities = new ArrayList<>();

	public static String getAccessToken() {
		return accessToken;
	}

	/**
	 * 存到系统文件
	 */
	private SharedPreferencesTool getSharePreference() {
		if (sharePreference == null) {
			sharePreference = SharedPreferencesTool.getInstance(App.this);
		}
		return sharePreference;
	}


	/**
	 * app启动次数
	 */
	private int launchTimes = 0;

	/**
	 * 刷新数据的url集合
	 */
	private ArrayList<String> refreshUrls = new ArrayList<>();


	/**
	 * Reopens the shared tool on the package-named file; a reference kept from
	 * getUserSharePreference is retargeted too, because both methods return the same object.
	 */
	public SharedPreferencesTool getAppPreference() {
		getSharePreference();
		sharePreference.open(getPackageName());
		return sharePreference;
	}

	/**
	 * Opens a file named from the package and the current token, so each token gets its own store
	 * and the same call reaches a different store after setAccessToken.
	 */
	public SharedPreferencesTool getUserSharePreference() {
		getSharePreference();
		sharePreference.open(getPackageName(), accessToken);
		return sharePreference;
	}

	public void setAccessToken(String token) {
		ILog.e("jsss","setAccessToken");
		accessToken = token;
		// Persisted in the app file so initData can restore it on the next start; logout passes
		// null through here to clear it.
		getAppPreference().putString("access_token", token);
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public static App getInstance() {
		return INSTANCE;
	}

	public static App getContext() {
		return INSTANCE;
	}

	public BaseActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(BaseActivity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//im
		FileUtil.context = this;
		// Uses the internal files dir when external storage isn't writable, and the external cache
		// dir otherwise; this runs in every process, before the main-process check.
		FileUtil.cacheDir = !FileUtil.isExternalStorageWritable() ? this.getFilesDir() : this.getExternalCacheDir();
		String processName = getProcessName(this, android.os.Process.myPid());
		if (processName != null) {
			// The main process is the one named after the package; other processes of the app skip
			// data and SDK setup.
			boolean defaultProcess = processName.equals(getApplicationContext().getPackageName());
			if (defaultProcess) {
				//初始化数据
				initData();

				//初始化sdk
				InitBusiness.start(App.getContext(), TIMLogLevel.ERROR.ordinal());
				TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
					@Override
					public void handleNotification(TIMOfflinePushNotification notification) {
						Log.e("NotificationManager", "App ----------handleNotification-------");
						// Only pushes whose group option is ReceiveAndNotify raise a notification;
						// the chat sync after it runs for every offline push.
						if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
							//消息被设置为需要提醒
							Log.e("NotificationManager", "App ----------doNotify-------");
							notification.doNotify(getApplicationContext(), R.mipmap.ic_launcher);
						}
						AccountSetting.sysChatMsg(App.getContext());

					}
				});
				registerPush();
			}

			//设置push
			String vendor = Build.MANUFACTURER;//获取手机厂商
			// Lowercased with a fixed locale so the match does not depend on the device language;
			// on devices whose manufacturer contains "huawei", JPush is stopped instead of
			// started.
			if (!(vendor.toLowerCase(Locale.ENGLISH).contains("huawei"))){
				JPushInterface.setDebugMode(false);
				JPushInterface.init(this);
			}else {
				JPushInterface.stopPush(this);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		INSTANCE = this;
		int version = this.getVersionCode();
		// The launch count key carries the version code, e.g. version 12 reads "LAUNCH_TIME-V12",
		// so a new version starts again from the default 0.
		launchTimes = getAppPreference().getInt("LAUNCH_TIME-V" + version, 0);
		accessToken = getAppPreference().getString("access_token", "");
		Log.i("jsss",""+launchTimes);

		//如果已经登录
		if (!TextUtils.isEmpty(accessToken)) {
			// The user is read from the token's own file, under a key equal to the token; Gson
			// returns null for the "" default, which leaves currentUser null.
			currentUser = new Gson().fromJson(getUserSharePreference().getString(accessToken, ""), User.class);
			MessageEvent.context = getContext();
			// At startup, IM config is built only when a saved token exists; initMessageEvent
			// builds it in other cases.
			initConfig();
		}
	}

	/**
	 * 初始化消息事件及IM配置
	 */
	public void initMessageEvent() {
		MessageEvent.context = getContext();
		MessageEvent.getInstance();
		initConfig();
	}

	public boolean isAppOnForeground() {
		// True while SessionConfig holds an entry named MainActivity; BaseActivity adds itself in
		// onCreate and removes itself by simple class name in onDestroy.
		return SessionConfig.get("MainActivity") != null;
	}

	public boolean isLogin() {
		ILog.i("jsss","App.isLogin");
		return !TextUtils.isEmpty(accessToken);
	}

	/**
	 * 缓存用户到SharePreference
	 *
	 * @param user
	 */
	public void setCurrentUser(User user) {
		ILog.i("jsss","setCurrentUser==>"+user.toString());

		this.currentUser = user;
		// Stored under the user's vid in the current token's file, so the token must already be
		// set for the entry to land in the right file.
		getUserSharePreference().putString(user.getVid(), new Gson().toJson(user));
	}


	public void logout(Context context) {
		getAppPreference().remove("access_token");
		// The user entry, if a user was restored or set, is removed before the token is cleared,
		// because the token picks which user file is opened.
		if (currentUser != null)
			getUserSharePreference().remove(currentUser.getVid());
		setAccessToken(null);
	}

	public void registerPush() {
		String vendor= Build.MANUFACTURER;//获取手机厂商
		// Uses the same lowercase manufacturer match as onCreate; other manufacturers register
		// nothing here.
		if (vendor.toLowerCase(Locale.ENGLISH).contains("xiaomi")){
			//小米注册
			MiPushClient.registerPush(this, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");

		}else if(vendor.toLowerCase(Locale.ENGLISH).contains("huawei")){
			//华为
			PushManager.requestToken(this);
		}

	}


	public void setPushToken(){
		Log.e("lzj", "setPushToken：");
		PushUtil.getInstance();
		MessageEvent.getInstance();

		//注册小米和华为推送
		String deviceMan = Build.MANUFACTURER;

		// This block compares the manufacturer exactly, while the token block below uses a
		// lowercase substring match.
		if (deviceMan.equals("Xiaomi")) {
			// Mi push is registered only when running in the main process, which is what
			// shouldMiInit checks.
			if (shouldMiInit()) {
				Log.e("lzj", "registerPush小米");
				MiPushClient.registerPush(this, "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");
			}
		}else if(deviceMan.equals("HUAWEI")){
			PushManager.requestToken(this);
			Log.e("lzj", "requestToken华为");
		}

		String vendor = Build.MANUFACTURER;
		String token = null;
		// Stays 0, with a null token, when no vendor matches, and then nothing is reported.
		long bussid = 0;
		Log.e("lzj", "vendor-----》" + vendor + "---vendor.toLowerCase(Locale.ENGLISH)====>" + vendor.toLowerCase(Locale.ENGLISH));
		if (vendor.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {
			token = MiPushClient.getRegId(getContext());
			bussid = 4431L;
			Log.e("lzj", "xiaomi----token===》" + token);
		} else if (vendor.toLowerCase(Locale.ENGLISH).contains("huawei")) {
			token = HwPushMessageReceiver.getmToken();
			// The Huawei token is also stored in the Session under "huaweiToken".
			Session.getSession().put("huaweiToken",token);

			bussid = 4432L;
			Log.e("lzj", "huawei----token===》" + token);
		}

		// A null token skips the report; a failed report is only logged.
		if (token != null) {
			TIMOfflinePushToken param = new TIMOfflinePushToken(bussid, token);
			TIMManager.getInstance().setOfflinePushToken(param, new TIMCallBack() {
				@Override
				public void onError(int i, String s) {
					//错误码code和错误描述desc，可用于定位请求失败原因
					Log.e("lzj", "推送上报失败：" + s);
				}

				@Override
				public void onSuccess() {
					Log.e("lzj","推送上报成功");
				}

			});

		}

	}


	/**
	 * 处理小米推送在主进程内还是在:pushservice进程内
	 */
	private boolean shouldMiInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// True only when an entry with this pid has the package name as its process name, i.e.
			// this code runs in the main process.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public int getVersionCode() {
		String pkName = this.getPackageName();
		int versionCode = 0;
		try {
			// Stays 0 if the package is not found; initData would then read the "LAUNCH_TIME-V0"
			// key.
			versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public String getVersionName() {
		String pkName = this.getPackageName();
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取
	 *
	 * @return mLocalBroadcastManager
	 */
	public LocalBroadcastManager getmLocalBroadcastManager() {
		if (mLocalBroadcastManager == null) {
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		}
		return mLocalBroadcastManager;
	}

	/**
	 * 设置
	 *
	 * @param mLocalBroadcastManager
	 */
	public void setmLocalBroadcastManager(LocalBroadcastManager mLocalBroadcastManager) {
		this.mLocalBroadcastManager = mLocalBroadcastManager;
	}

	/**
	 * 设置launchTimes
	 *
	 * @param launchTimes
	 */
	public void setLaunchTimes(int launchTimes) {
		this.launchTimes = launchTimes;
	}


	/**
	 * 获取launchTimes
	 *
	 * @return
	 */
	public int getLaunchTimes() {
		return launchTimes;
	}

	public void exit() {
		// Assumes setCurrentActivity was called with a non-null activity before this.
		getCurrentActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// KITKAT_WATCH is API 20, so MultiDex.install runs on API 21 and up.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			MultiDex.install(this);
		}

	}

	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		// Returns null both when the list can't be read and when no process has the pid; onCreate
		// then skips all setup after the cache dir.
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}


	public ArrayList<Activity> getActivities() {
		return this.activities;
	}

	/**
	 * 设置
	 *
	 * @param activities
	 */
	public void setActivities(ArrayList<Activity> activities) {
		this.activities = activities;
	}

	/**
	 * 获取刷新数据的url集合
	 *
	 * @return
	 */
	public ArrayList<String> getRefreshUrls() {
		ArrayList<String> tempList = new ArrayList<>();
		// Drops repeated URLs and keeps the first of each in order, e.g. [a, b, a] becomes [a, b].
		// The field is replaced only when the result is non-empty, and the live list is returned,
		// not a copy.
		if (this.refreshUrls != null && this.refreshUrls.size() > 0) {
			for (int i = 0; i < this.refreshUrls.size(); i++) {
				if (!tempList.contains(this.refreshUrls.get(i))) {
					tempList.add(this.refreshUrls.get(i));
				}
			}
		}

		if (tempList.size() > 0) {
			this.refreshUrls = tempList;
		}
		return this.refreshUrls;
	}

	/**
	 * 传递刷新数据的url集合
	 *
	 * @param refreshUrls
	 */
	public void setRefreshUrls(ArrayList<String> refreshUrls) {
		this.refreshUrls = refreshUrls;
	}


	public void initConfig(){

		//基础配置
		TIMUserConfig userConfig = new TIMUserConfig();

		//设置用户状态变更事件监听器
		userConfig.setUserStatusListener(new TIMUserStatusListener() {
			@Override//被踢下线
			public void onForceOffline() {
				Log.e("http", "receive force offline message");
			}
			@Override
			public void onUserSigExpired() {
				//用户签名过期了，需要刷新userSig重新登录SDK
			}
		});
		//设置连接状态事件监听器
		userConfig.setConnectionListener(new TIMConnListener() {
			@Override
			public void onConnected() {
				Log.e("http", "onConnected");
				Connected = 1;
				String vendor = Build.MANUFACTURER;//获取手机厂商
				// On devices whose manufacturer contains "xiaomi", a reconnect while no
				// MainActivity is registered starts SplashActivity; NEW_TASK is required because
				// the start comes from the application context.
				if (vendor.toLowerCase(Locale.ENGLISH).contains("xiaomi")){
					if(!isAppOnForeground()){
						Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}

			}
			@Override
			public void onDisconnected(int i, String s) {
				Log.e("http", "onDisconnected");
				Connected = 0;
			}
			@Override
			public void onWifiNeedAuth(String s) {
				Log.e("http", "onWifiNeedAuth");
				Connected = 0;
			}
		});

		// RefreshEvent's result is not kept. The other three inits each return the config the next
		// one extends, and the last result is handed to TIMManager.
		RefreshEvent.getInstance().init(userConfig);
		//设置用户配置
		userConfig = FriendshipEvent.getInstance().init(userConfig);
		userConfig = GroupEvent.getInstance().init(userConfig);
		userConfig = MessageEvent.getInstance().init(userConfig);
		TIMManager.getInstance().setUserConfig(userConfig);
	}
}
