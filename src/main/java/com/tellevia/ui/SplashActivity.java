/*
 * Shows a splash screen for at least two seconds while fetching welcome pictures, then opens
 * either the guide screen or the main screen. A Runnable posted on a Handler polls the status
 * field: 1 means the picture request is still pending, and 2 means wellcomePics has filled
 * guideImages and guideTime. Meanwhile onCreate restores the IM session: when the SDK has no
 * current user but the app reports a login, it logs in again with the last saved account. It then
 * installs connection and event listeners on the IM user config.
 */
package com.tellevia.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.im.account.AccountSetting;
import com.tellevia.ui.bean.WellcomePicture;
import com.tellevia.ui.presenter.WellcomePresenter;
import com.tellevia.ui.view.IWellcomeView;
import com.tellevia.util.ILog;
import com.tellevia.util.StringHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zstax.android.R;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements IWellcomeView, TIMCallBack {

    AccountHandler accountHandler;

    TIMManager timManager;

    private Handler handler;

    ImageView imageView;

    ArrayList<String> guideImages = new ArrayList<>();

    String guideTime;

    WellcomePresenter presenter;

    /**
     * Request state read by splash: 0 before onCreate starts the request, 1 while waiting for
     * wellcomePics, and 2 once its data is ready.
     */
    int status = 0;

    private Runnable splash = new Runnable() {
        public void run() {
            // Still waiting, so check again in 100 ms until wellcomePics sets status to 2.
            if (status == 1) {
                handler.postDelayed(splash, 100);
            } else if (status == 2) {
                int versionCode = (Integer) session.get("VERSION_CODE");
                String savedGuideTime = spt.getString("__guideTime_imges", "");
                // The guide opens only when guide pictures came back and their update time differs
                // from the one stored under __guideTime_imges.
                if (guideImages != null && guideImages.size() > 0 && !savedGuideTime.equals(guideTime)) {
                    // Opening the guide resets this version's launch count to 1, while the
                    // main-screen path stores App's count plus one instead.
                    App.getInstance().getAppPreference().putInt("LAUNCH_TIME-V" + versionCode, 1);
                    App.getInstance().setLaunchTimes(1);
                    Intent mIntent = new Intent(SplashActivity.this, GuideActivity.class);
                    mIntent.putExtra("guideImages", guideImages);
                    mIntent.putExtra("guideTime", guideTime);
                    startActivity(mIntent);
                    finish();
                } else {
                    App.getInstance().getAppPreference().putInt("LAUNCH_TIME-V" + versionCode, App.getInstance().getLaunchTimes() + 1);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // The launching intent's flags are forwarded to MainActivity as the int extra
                    // flag.
                    intent.putExtra("flag", getIntent().getFlags());
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imageView = (ImageView) findViewById(R.id.splash);
        handler = new Handler();
        // The first check runs after 2000 ms, so the splash stays up at least two seconds unless
        // wellcomePics receives null.
        handler.postDelayed(splash, 2000);
        presenter = new WellcomePresenter(this);
        // status must be 1 before the request starts. If the presenter answered synchronously,
        // setting 1 afterwards would overwrite its 2 and the runnable would keep polling.
        status = 1;
        presenter.getWellComePics();

        timManager = TIMManager.getInstance();
        String username = timManager.getLoginUser();
        ILog.e("http", "username : [" + username + "]");
        ILog.e("http", "username : [" + StringHandler.isEmpty(username) + "]");
        ILog.e("http", "username : [" + App.getInstance().isLogin() + "]");
        accountHandler = new AccountHandler(this);

        // The last saved account's vid is published first. MessageEvent.vid is then set even if
        // onCreate returns early below, or before the asynchronous login finishes.
        Account lastAccount = accountHandler.getLastAccount();
        if (lastAccount != null)
            MessageEvent.vid = lastAccount.getVid();

        if (StringHandler.isEmpty(username)) {
            // With no IM user and no app login, onCreate ends here and initConfig does not run.
            if (!App.getInstance().isLogin()) return;
            final Account account = accountHandler.getLastAccount();
            if (account != null) {
                ILog.e("http", "username : [" + account.getUsername() + "]");
                // The re-login uses the stored vid as the IM identifier together with the stored
                // user signature; a failure is only logged.
                LoginBusiness.loginIm(account.getVid() + "", account.getUsersig(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        ILog.e("http", "登录失败. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        // On success the account's last time is refreshed and saved before chat
                        // messages are synced and the push token is set.
                        account.setLasttime(System.currentTimeMillis());
                        accountHandler.saveAccount(account);
                        AccountSetting.updateSelfAccount(account);
                        MessageEvent.vid = account.getVid();
                        AccountSetting.sysChatMsg(SplashActivity.this);
                        App.getInstance().setPushToken();

                        ILog.e("http", "---------------云通讯登录成功---------------");
                    }
                });
            }
        } else {
            // The SDK still holds a session, so its login user serves as the vid.
            MessageEvent.vid = username;
            AccountSetting.sysChatMsg(this);
            Log.e("http", "username : " + username);
        }

        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops a late check from starting an activity after this
        // one is destroyed.
        handler.removeCallbacks(splash);
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        MiPushClient.clearNotification(getApplicationContext());
    }

    @Override
    public void wellcomePics(WellcomePicture wellcomePicture) {
        // A null result skips the two-second wait: the pending check is cancelled and MainActivity
        // opens at once.
        if (wellcomePicture == null) {
            handler.removeCallbacks(splash);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag", getIntent().getFlags());
            startActivity(intent);
            finish();
        } else {
            if (wellcomePicture != null && wellcomePicture.getQdy() != null && wellcomePicture.getQdy().size() > 0
                    ) {
                // The first qdy picture, when it has a URL, is loaded centre-cropped into the
                // splash image.
                if (wellcomePicture.getQdy() != null && wellcomePicture.getQdy().get(0).getPicurl() != null) {
                    Glide.with(this)
                            .load(wellcomePicture.getQdy().get(0).getPicurl()).centerCrop()
                            .into(imageView);
                }
            }
            if (wellcomePicture != null && wellcomePicture.getYdy() != null && wellcomePicture.getYdy().size() > 0) {
                // Every ydy URL is appended to guideImages, and guideTime ends as the update time
                // of the last entry.
                for (int i = 0; i < wellcomePicture.getYdy().size(); i++) {
                    guideImages.add(wellcomePicture.getYdy().get(i).getPicurl());
                    guideTime = wellcomePicture.getYdy().get(i).getUpdateTime();
                }
            }
            // Setting 2 lets the next 100 ms check navigate.
            status = 2;
        }
    }

    @Override
    public void onError(int code, String desc) {

    }

    @Override
    public void onSuccess() {

    }

    /**
     * Builds one TIMUserConfig, passes it through the refresh, friendship, group and message event
     * helpers in that order, and applies the result to the IM manager. The connection listener
     * keeps App.Connected at 1 while connected, and at 0 after a disconnect or a Wi-Fi
     * authentication prompt.
     */
    public void initConfig() {
        //初始化回调监听
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.e("http", "receive force offline message");
            }

            @Override
            public void onUserSigExpired() {
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.e("http", "onConnected");
                App.Connected = 1;
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.e("http", "onDisconnected");
                App.Connected = 0;
            }

            @Override

            public void onWifiNeedAuth(String name) {
                Log.e("http", "onWifiNeedAuth");
                App.Connected = 0;
            }
        });

        RefreshEvent.getInstance().init(userConfig);
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = GroupEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);
        TIMManager.getInstance().setUserConfig(userConfig);
    }
}
