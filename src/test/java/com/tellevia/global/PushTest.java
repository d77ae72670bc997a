/*
 * Exercises the app's push and notification paths end to end. IM messages are sent through
 * TIMServer as another user, offline pushes go through a logged-out IM, and the JPush, MiPush and
 * Huawei receivers are fed broadcasts. Each test starts from the process-like state that
 * freshProcess resets. It then checks the notifications posted to the shadow NotificationManager
 * and the intents the app starts or saves in pending intents. The recurring rule: while
 * MainActivity is not alive, a tapped push opens MainActivity with pushTo and url extras; once it
 * is alive, the same push opens BrowserActivity directly.
 */
package com.tellevia.global;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.LoginActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.util.PushUtil;
import com.tellevia.util.Session;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.MessageHandler;
import com.zstax.android.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {
    /**
     * ME is the logged-in user and PEER the sender; URL is the link that article pushes carry and
     * every url assertion compares against.
     */
    private static final String ME = "u13800000001", PEER = "u13800000002", URL = "http://m.news.example/a/1";

    @Before
    public void freshProcess() {
        // Clears what a cold start would not have: stored session config, the static MessageEvent
        // fields, the pending pushTo and the unread push count.
        SessionConfig.removeAll();
        MessageEvent.context = null; // as in a process that started logged out
        MessageEvent.vid = null;
        Session.getSession().put("pushTo", null);
        // With the count reset, the first notification of each test reports one message.
        PushUtil.resetPushNum();
        // Gives PEER a nickname, which later shows in the ticker, the notification title and the
        // stored conversation.
        TIMServer.setProfile(PEER, "李四", "");
    }

    private static App app() {
        return App.getInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Callback that ignores both outcomes, for calls whose effect the test reads elsewhere.
     */
    private static final TIMCallBack NONE = new TIMCallBack() {
        public void onError(int i, String s) {
        }

        public void onSuccess() {
        }
    };

    /**
     * Held so closeMain can destroy the activity; it stays null in tests that never start
     * MainActivity.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) main.destroy();
    }

    private void startMain(Intent i) {
        // After this, pushes in the tests open BrowserActivity instead of MainActivity and chat
        // messages raise no notification.
        main = Robolectric.buildActivity(MainActivity.class, i).setup();
        idle();
    }

    /** Logs in on LoginActivity with ME's phone and password. */
    private static void login() throws Exception {
        // Goes through the real login screen, unlike AppTest.login, so the app's own login code
        // sets up message events and the IM login.
        Activity a = Screens.launch(new Intent(app(), LoginActivity.class));
        ((TextView) a.findViewById(R.id.etTelehone)).setText("13800000001");
        ((TextView) a.findViewById(R.id.etPwd)).setText("123456");
        a.findViewById(R.id.tvLogin).performClick();
        // MessageEvent.vid becomes ME only when the asynchronous login finishes, so this wait is
        // the login's completion signal.
        assertTrue(Screens.waitFor(() -> ME.equals(MessageEvent.vid), 10000));
        idle();
    }

    private static TIMMessage text(String s) {
        TIMMessage m = new TIMMessage();
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        m.addElement(e);
        return m;
    }

    private static TIMMessage article() {
        TIMMessage m = new TIMMessage();
        TIMCustomElem e = new TIMCustomElem();
        // The custom data is an empty JSON object; the article path is driven by the offline push
        // settings below.
        e.setData("{}".getBytes());
        m.addElement(e);
        TIMMessageOfflinePushSettings s = new TIMMessageOfflinePushSettings();
        s.setDescr("新文章");
        // The ext bytes are JSON with a url field, which the app reads as the article link.
        s.setExt(("{\"url\":\"" + URL + "\"}").getBytes());
        m.setOfflinePushSettings(s);
        return m;
    }

    private static void send(TIMMessage m) {
        // Delivers m to ME as if PEER sent it in a one-to-one chat; idle then runs the listeners
        // the delivery posted.
        TIMServer.sendAs(PEER, TIMConversationType.C2C, ME, m);
        idle();
    }

    private static List<Notification> notes() {
        // All notifications currently posted; count assertions read the first one.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void assertOpens(Class<?> type, String pushTo, String url, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertEquals(pushTo, i.getStringExtra("pushTo"));
        assertEquals(url, i.getStringExtra("url"));
    }

    private static Intent opened(Notification n) {
        // The intent saved in the notification's PendingIntent, which is what a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String ext(String url) {
        // Builds JSON whose ext field is itself a JSON string, so receivers must parse twice; for
        // url u the result is {"ext":"{\"url\":\"u\"}"}.
        return "{\"ext\":\"{\\\"url\\\":\\\"" + url + "\\\"}\"}";
    }

    private static Intent broadcast(Intent i) {
        // setPackage limits delivery to the app's own package. The result is the activity the
        // receiver starts within one second, or null when it starts none.
        app().sendBroadcast(i.setPackage(app().getPackageName()));
        return Screens.nextStarted(1000);
    }

    /** Job 18a: after a login on LoginActivity, IM messages from others are stored and notify "你收到了N条新消息": chats only while MainActivity is not alive, articles open Main (background) or Browser (foreground); Main in front clears the count. */
    @Test
    public void imMessagesNotify() throws Exception {
        login();
        // First chat message: it is stored, the conversation takes PEER's nickname, and a
        // notification counts one with sender and text in the ticker.
        send(text("你好"));
        assertEquals(1, new MessageHandler(app()).getMessagesAfterTime(ME, PEER, 0).size());
        assertEquals("李四", new ConversationHandler(app()).getConversation(ME, PEER).getNickname());
        Notification n = notes().get(0);
        assertEquals("中税标准", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("你收到了1条新消息", text(n));
        assertEquals("李四:你好", n.tickerText.toString());
        assertOpens(MainActivity.class, "chat", null, opened(n));
        // The count is cumulative, so the article makes it two. The tap now carries pushTo article
        // and the url, which is also kept in the session.
        send(article());
        assertEquals("你收到了2条新消息", text(notes().get(0)));
        assertOpens(MainActivity.class, "article", URL, opened(notes().get(0)));
        assertEquals(URL, Session.getSession().get("url"));

        // Starting MainActivity clears every notification and restarts the count. Chats then raise
        // none, so the next article reads one and opens BrowserActivity.
        startMain(null);
        assertEquals(0, notes().size());
        send(text("在吗"));
        assertEquals(0, notes().size());
        send(article());
        assertEquals("你收到了1条新消息", text(notes().get(0)));
        assertOpens(BrowserActivity.class, "article", URL, opened(notes().get(0)));
    }

    /** Job 18b: offline pushes for this device's user raise a system notification only when set to ReceiveAndNotify. */
    @Test
    public void offlinePushNotifies() throws Exception {
        // Build.MANUFACTURER is set before login so the push registration done during login takes
        // this vendor's path.
        ShadowBuild.setManufacturer("Xiaomi");
        login();
        // Login registers ME as the device's push user with TIMServer.
        assertEquals(ME, TIMServer.pushUser());
        // Logging out of IM sends the following messages down the offline push route instead of
        // the online listeners.
        TIMManager.getInstance().logout(NONE);
        send(text("你好"));
        assertEquals(1, notes().size());
        assertEquals("李四", notes().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("你好", text(notes().get(0)));
        TIMMessage quiet = text("免打扰");
        // Reflection sets the message's receive option to ReceiveNotNotify; such a push must add
        // no notification, so the count stays one.
        ReflectionHelpers.setField(quiet, "recvFlag", TIMGroupReceiveMessageOpt.ReceiveNotNotify);
        send(quiet);
        assertEquals(1, notes().size());
    }

    /** Job 18c: JPush registration id goes to the session; an opened notification's ext url opens Main (background, url only if http) or Browser (foreground). */
    @Test
    public void jPushOpensUrl() {
        idle();
        // After one idle, the session holds the JPush registration id, which equals the one saved
        // under regId in the jpush_standin preferences.
        assertEquals(app().getSharedPreferences("jpush_standin", 0).getString("regId", null), Session.getSession().get("jPushRegId"));
        Intent open = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", ext(URL));
        // With no MainActivity alive, an opened JPush notification starts MainActivity with pushTo
        // article and the url.
        Intent toMain = broadcast(open);
        assertOpens(MainActivity.class, "article", URL, toMain);
        // A non-http url, and an extra that is not JSON, still open MainActivity but without
        // pushTo or url.
        assertOpens(MainActivity.class, null, null, broadcast(new Intent(open).putExtra("cn.jpush.android.EXTRA", ext("ftp://x"))));
        assertOpens(MainActivity.class, null, null, broadcast(new Intent(open).putExtra("cn.jpush.android.EXTRA", "坏")));
        // Main started with that intent goes on to open BrowserActivity for its url; afterwards
        // the same broadcast goes straight to BrowserActivity.
        startMain(toMain);
        assertOpens(BrowserActivity.class, null, URL, Screens.nextStarted(1000));
        assertOpens(BrowserActivity.class, null, URL, broadcast(open));
    }

    /** Job 18d: MiPush registration gives the TIM push token (bussid 4431); a clicked notification's url opens Main or Browser. */
    @Test
    public void miPushOpensUrl() {
        ShadowBuild.setManufacturer("Xiaomi");
        // registerPush runs after the manufacturer is set, so the Xiaomi registration hands its id
        // to TIMServer as the push token.
        app().registerPush();
        idle();
        assertEquals(4431, TIMServer.pushToken().getBussid());
        assertEquals(MiPushClient.getRegId(app()), TIMServer.pushToken().getToken());
        Intent click = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("1", "中税标准", "新文章", "{\"url\":\"" + URL + "\"}"));
        assertOpens(MainActivity.class, "article", URL, broadcast(click));
        assertOpens(MainActivity.class, null, null, broadcast(new Intent(click)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("2", "中税标准", "新文章", "{}"))));
        startMain(null);
        assertOpens(BrowserActivity.class, null, URL, broadcast(click));
    }

    /** Job 18e: Huawei token goes to TIM (bussid 4432) and the session; an opened notification cancels it and keeps the url for Main (background) or opens Browser (foreground). */
    @Test
    public void huaweiPushOpensUrl() {
        ShadowBuild.setManufacturer("HUAWEI");
        app().registerPush();
        idle();
        assertEquals(4432, TIMServer.pushToken().getBussid());
        assertEquals(TIMServer.pushToken().getToken(), Session.getSession().get("huaweiToken"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 7, the id the click names in pushNotifyId, so the test can see it
        // cancelled.
        nm.notify(7, new Notification());
        Intent click = new Intent(PushEventReceiver.ACTION_CLICK).putExtra(PushEventReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED")
                .putExtra("pushNotifyId", 7).putExtra("pushMsg", "[" + ext(URL) + "]");
        // In the background the Huawei path starts nothing: it cancels notification 7 and leaves
        // pushTo and url in the session for MainActivity.
        assertNull(broadcast(click));
        assertEquals(0, notes().size());
        assertEquals("article", Session.getSession().get("pushTo"));
        assertEquals(URL, Session.getSession().get("url"));
        // Starting Main consumes the stored pushTo and url by opening BrowserActivity.
        startMain(null);
        assertOpens(BrowserActivity.class, null, URL, Screens.nextStarted(1000));
        assertOpens(BrowserActivity.class, null, URL, broadcast(click));
    }
}
