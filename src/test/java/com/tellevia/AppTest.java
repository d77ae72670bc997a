/*
 * Base class for the app's Robolectric tests. Before every test it starts StandInServer and clears
 * its state and TIMServer's, so each test begins with empty servers. Subclasses call login to
 * reach a logged-in state without going through the login screen. login writes the token, stored
 * account, MessageEvent fields and IM login that a real login leaves, then drains the main looper.
 */
package com.tellevia;

import android.os.Looper;

import com.tellevia.global.App;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMServer;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs a test under Robolectric with the app created from the manifest and fresh stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServers() {
        StandInServer.start();
        StandInServer.reset();
        TIMServer.reset();
    }

    /** Logs the user in as the app does: token, stored account, message events and the IM login. */
    protected static void login(String vid) {
        App app = App.getInstance();
        app.setAccessToken(vid);
        Account account = new Account();
        account.setVid(vid);
        new AccountHandler(app).saveAccount(account);
        app.initMessageEvent();
        MessageEvent.vid = vid;
        LoginBusiness.loginIm(vid, "", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        // Runs everything posted to the main looper during login, so the caller sees the IM
        // login's effects before it asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
