/*
 * Walks the login, register and forgotten-password screens as a user would, typing into fields and
 * clicking, and reads each outcome from the toast the click produces. StandInServer answers the
 * requests and issues SMS pins that tests read back with lastPin. The helpers chain: start
 * launches a screen, type fills a field, click resets toasts, clicks and waits up to ten seconds
 * for a new toast, and login combines them on the login screen. Each test checks both the message
 * shown and what the app stored or started afterwards.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.global.BaseActivity;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.widget.CountDownButton;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, register and forgotten password through LoginPresenter and the stand-in server. */
public class AccountScreensTest extends AppTest {
    private static Activity start(Class<? extends Activity> type) throws Exception {
        return Screens.launch(new Intent(App.getInstance(), type));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the toast it leads to. */
    private static String click(Activity a, int id) {
        // The reset comes first so a toast from an earlier click cannot satisfy the wait; null
        // comes back if no toast appears in time.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String login(Activity a, String phone, String password) {
        type(a, R.id.etTelehone, phone);
        type(a, R.id.etPwd, password);
        return click(a, R.id.tvLogin);
    }

    private static String loginAs(String phone, String password) throws Exception {
        return login(start(LoginActivity.class), phone, password);
    }

    /** Job 3: login stores token, user and account, opens Main, and logs in to IM, whose callback updates the profile; logout without a restored user. */
    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        // Cleared so the later wait can pass only once the IM login sets it again.
        MessageEvent.vid = null;
        Activity a = start(LoginActivity.class);
        assertEquals("登录成功", login(a, "13800000001", "123456"));
        assertEquals("u13800000001", App.getAccessToken());
        assertEquals("张三", App.getInstance().getCurrentUser().getNickname());
        // The user preferences hold the user record under the vid as key, and the record includes
        // the nickname.
        assertTrue(App.getInstance().getUserSharePreference().getString("u13800000001", "").contains("张三"));
        assertEquals("u13800000001", new AccountHandler(a).getLastAccount().getVid());
        // MainActivity is started and the login screen finishes itself.
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(Screens.waitFor(() -> "u13800000001".equals(MessageEvent.vid), 5000));
        assertEquals("u13800000001", TIMManager.getInstance().getLoginUser());
        // The IM callback copies the app user's nickname into the IM profile.
        TIMUserProfile profile = TIMServer.getProfile("u13800000001");
        assertEquals("张三", profile.getNickName());
        ReflectionHelpers.setField(App.getInstance(), "currentUser", null); // a cold start that restored no user
        // logout must still end the session when currentUser is null.
        App.getInstance().logout(a);
        assertFalse(App.getInstance().isLogin());
    }

    /** Job 4: pin by SMS, register with it, then the new user logs in. */
    @Test
    public void registerWithSmsPin() throws Exception {
        Activity a = start(RegisterActivity.class);
        type(a, R.id.etTelehone, "13900000009");
        assertEquals("获取验证码成功", click(a, R.id.tvPinSend));
        // lastPin returns the pin StandInServer just sent to this number, so the registration
        // passes the pin check.
        type(a, R.id.etPin, StandInServer.lastPin("13900000009"));
        type(a, R.id.etPwd, "abc123");
        assertEquals("注册成功", click(a, R.id.tvRegister));
        // A successful registration finishes the screen; the new account then logs in with the
        // chosen password.
        assertTrue(a.isFinishing());
        assertEquals("登录成功", loginAs("13900000009", "abc123"));
    }

    /** Job 5: pin, step two, new password saved; the new password logs in. */
    @Test
    public void resetForgottenPassword() throws Exception {
        Activity a = start(ForgetPassActivity.class);
        type(a, R.id.etTelehone, "13800000002");
        assertEquals("获取验证码成功", click(a, R.id.tvPinSend));
        type(a, R.id.etPin, StandInServer.lastPin("13800000002"));
        // forgetone moves to step two; reEtPwd exists only there, hence the wait for it.
        a.findViewById(R.id.forgetone).performClick();
        assertTrue(Screens.waitFor(() -> a.findViewById(R.id.reEtPwd) != null, 2000));
        // Step two carries over the phone number typed in step one.
        assertEquals("13800000002", ((TextView) a.findViewById(R.id.etTelehone)).getText().toString());
        type(a, R.id.etPwd, "654321");
        type(a, R.id.reEtPwd, "654321");
        assertEquals("新密码设置成功", click(a, R.id.forgetsave));
        assertTrue(a.isFinishing());
        assertEquals("登录成功", loginAs("13800000002", "654321"));
    }

    /** LoginPresenter's input checks on each screen, in their order. */
    @Test
    public void inputChecks() throws Exception {
        Activity a = start(LoginActivity.class);
        // The checks run in order: empty phone, then phone format (a ten-digit number fails it),
        // then empty password.
        assertEquals("请输入手机号", login(a, "", "123456"));
        assertEquals("请输入正确手机号", login(a, "2380000000", "123456"));
        assertEquals("请输入密码", login(a, "13800000001", ""));

        a = start(RegisterActivity.class);
        type(a, R.id.etTelehone, "13800000009");
        assertEquals("请输入验证码", click(a, R.id.tvRegister));
        type(a, R.id.etPin, "123456");
        // Five characters fail the six-character minimum once phone and pin are filled.
        type(a, R.id.etPwd, "12345");
        assertEquals("密码长度不少于6", click(a, R.id.tvRegister));

        Activity f = start(ForgetPassActivity.class);
        type(f, R.id.etTelehone, "13800000002");
        assertEquals("请输入验证码", click(f, R.id.forgetone));
        type(f, R.id.etPin, "123456");
        f.findViewById(R.id.forgetone).performClick();
        Screens.waitFor(() -> f.findViewById(R.id.reEtPwd) != null, 2000);
        // Each forgetsave click stops at the first failing check: empty password, empty
        // confirmation, length below six, then mismatch.
        assertEquals("请输入密码", click(f, R.id.forgetsave));
        type(f, R.id.etPwd, "12345");
        assertEquals("请输入确认密码", click(f, R.id.forgetsave));
        type(f, R.id.reEtPwd, "12345");
        assertEquals("密码长度不少于6", click(f, R.id.forgetsave));
        type(f, R.id.etPwd, "123456");
        type(f, R.id.reEtPwd, "123457");
        assertEquals("密码与确认密码不一致", click(f, R.id.forgetsave));
        // None of these failures lets the screen finish.
        assertFalse(f.isFinishing());
    }

    /** Server errors: a wrong password shows "登录失败：<msg>" and stays; a wrong pin shows the message and stops the countdown. */
    @Test
    public void serverErrors() throws Exception {
        Activity a = start(LoginActivity.class);
        // A wrong password shows the server's message in the toast; nothing starts within 300 ms
        // and the screen stays.
        assertEquals("登录失败：用户名或密码错误", login(a, "13800000001", "654321"));
        assertNull(Screens.nextStarted(300));
        assertFalse(a.isFinishing());

        a = start(RegisterActivity.class);
        type(a, R.id.etTelehone, "13900000009");
        click(a, R.id.tvPinSend);
        CountDownButton pinSend = (CountDownButton) a.findViewById(R.id.tvPinSend);
        // After the pin request the countdown button is running.
        assertFalse(pinSend.isFinish());
        // Appending a digit makes the pin wrong; the error toast must also stop the countdown.
        type(a, R.id.etPin, StandInServer.lastPin("13900000009") + "0");
        type(a, R.id.etPwd, "abc123");
        assertEquals("验证码错误", click(a, R.id.tvRegister));
        assertTrue(pinSend.isFinish());
        assertFalse(a.isFinishing());

        int[] fired = {0}; // a later plain message does not run an earlier dialog's dismiss listener
        ((BaseActivity) a).showDialog("提示", "确定", "一", d -> fired[0]++);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        ((BaseActivity) a).showDialog("系统提示", "确定", "二");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // A condition that never holds makes waitFor simply run posted work for 100 ms before the
        // count is read.
        Screens.waitFor(() -> false, 100);
        assertEquals(1, fired[0]);
    }
}
