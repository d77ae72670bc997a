/*
 * Drives the JavaScript bridge that PtrWebViewWithProgressBar registers as "localMethds" inside
 * BrowserActivity. Its methods are called directly, as page script would call them. The tests
 * check the effects on login state, IM login, started activities, the refresh-URL queue, the
 * message database, push keys, downloads through DownloadService and share requests. Helpers find
 * the view and bridge, empty the started-activity queue, run a queued service intent and build
 * stored text messages. WXApiSpy wraps the share SDK's factory to record calls and requests.
 */
package com.tellevia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.global.HwPushMessageReceiver;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.services.DownloadService;
import com.tellevia.ui.BrowserActivity;
import com.tellevia.ui.ChatActivity;
import com.tellevia.ui.MainActivity;
import com.tellevia.ui.PdfActivity;
import com.tellevia.ui.SplashActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServer;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.tencent.qcloud.presentation.msg.DBMessage;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class PtrWebViewWithProgressBarTest extends AppTest {
    private static final String PAGE = "https://m.service.example/apph5/index.html";

    private static PtrWebViewWithProgressBar ptr(Activity a) {
        return (PtrWebViewWithProgressBar) a.findViewById(R.id.ptrWebView);
    }

    private static PtrWebViewWithProgressBar.LocalMethds js(Activity a) {
        // The bridge object is fetched from the shadow WebView by the name it was added under, so
        // tests call the same instance the page would.
        return (PtrWebViewWithProgressBar.LocalMethds) shadowOf(ptr(a).webView).getJavascriptInterface("localMethds");
    }

    private static BrowserActivity browser(String url) throws Exception {
        return (BrowserActivity) Screens.launch(new Intent(App.getInstance(), BrowserActivity.class).putExtra("url", url));
    }

    /**
     * Started activities queue up in the shadow application. Polling until null empties the queue,
     * so later checks see only starts caused afterwards.
     */
    private static void drainStarted() {
        while (shadowOf(App.getInstance()).getNextStartedActivity() != null) ;
    }

    private static void runService(Intent service) {
        // Creates the service and delivers the intent once through onStartCommand with start id 1,
        // as one startService call would.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    private static boolean homeShown(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Home counts as shown when the "home" fragment is visible and the "chat" fragment hidden.
        // Callers click the chat tab first, so a pass proves a switch back.
        return !fm.findFragmentByTag("home").isHidden() && fm.findFragmentByTag("chat").isHidden();
    }

    private static DBMessage message(String vid, String peer, String id, long timestamp) {
        DBMessage m = new DBMessage();
        m.setVid(vid);
        m.setPeer(peer);
        m.setMsgId(id);
        m.setElemType(DBMessage.Text);
        // The id doubles as the text. timestamp is in seconds, which is the unit clearCache's age
        // check is tested with.
        m.setText(id);
        m.setTimestamp(timestamp);
        return m;
    }

    /** Job 7: loginSuccess stores token and user, queues refresh URLs, logs in to IM, closes pages and goes home, and 消息 then lists the synced conversations; dealLogin switches the IM user; logout clears it. */
    @Test
    public void loginSuccessDealLoginLogout() throws Exception {
        TIMServer.setProfile("u13800000002", "李四", "");
        TIMMessage hello = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("你好");
        hello.addElement(text);
        // A message from the peer exists on the server before login, so the sync after login has
        // one conversation to list.
        TIMServer.sendAs("u13800000002", TIMConversationType.C2C, "u13800000001", hello);
        // Main is set up and moved to the chat tab first, so loginSuccess's return to home can be
        // observed.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.findViewById(R.id.tabChat).performClick();
        BrowserActivity b = browser(PAGE);
        App app = App.getInstance();
        // The second argument is a comma-separated list of refresh URLs. It is split into two
        // queue entries, and the first keeps its query string.
        js(b).loginSuccess("{\"vid\":\"u13800000001\",\"usersig\":\"s1\",\"nickname\":\"张三\",\"username\":\"13800000001\"}",
                PAGE + "?a=1,https://m.service.example/apph5/my.html");
        // IM login completes asynchronously, so the test waits for both the IM user and the
        // browser to finish.
        assertTrue(Screens.waitFor(() -> "u13800000001".equals(TIMManager.getInstance().getLoginUser()) && b.isFinishing(), 5000));
        assertEquals("u13800000001", App.getAccessToken());
        // The token is kept both in memory and under access_token in app preferences. The user
        // JSON is stored under its vid in the user preferences.
        assertEquals("u13800000001", app.getAppPreference().getString("access_token", ""));
        assertTrue(app.getUserSharePreference().getString("u13800000001", "").contains("张三"));
        assertEquals(Arrays.asList(PAGE + "?a=1", "https://m.service.example/apph5/my.html"), app.getRefreshUrls());
        assertEquals("张三", new AccountHandler(app).getLastAccount().getNickname());
        assertTrue(homeShown(main));
        // Conversations are synced into the local store after IM login in the background, so the
        // count is polled.
        assertTrue(Screens.waitFor(() -> new ConversationHandler(app).getConversations("u13800000001").size() == 1, 5000));
        main.findViewById(R.id.tabChat).performClick();
        ListView conversations = main.findViewById(R.id.lvConversations);
        assertTrue(Screens.waitFor(() -> conversations.isShown() && conversations.getAdapter().getCount() == 1, 1000));

        BrowserActivity b2 = browser(PAGE);
        // dealLogin switches the IM user and the last account, but unlike loginSuccess it leaves
        // the browser open.
        js(b2).dealLogin("{\"vid\":\"u13800000002\",\"usersig\":\"s2\",\"nickname\":\"李四\"}", "");
        assertTrue(Screens.waitFor(() -> "u13800000002".equals(TIMManager.getInstance().getLoginUser()), 5000));
        assertEquals("u13800000002", new AccountHandler(app).getLastAccount().getVid());
        assertFalse(b2.isFinishing());

        main.findViewById(R.id.tabChat).performClick();
        // logout must clear the IM user, the in-memory token and the stored token, close the
        // browser and bring Main back to home.
        js(b2).logout();
        assertTrue(Screens.waitFor(() -> TIMManager.getInstance().getLoginUser().isEmpty() && b2.isFinishing(), 5000));
        assertNull(App.getAccessToken());
        assertEquals("", app.getAppPreference().getString("access_token", ""));
        assertTrue(homeShown(main));
        mc.destroy();
    }

    /** Job 7: chat opens the conversation, goHome and removeChat close the pages, goBack relaunches Splash only without a home screen. */
    @Test
    public void chatGoHomeRemoveChatGoBack() throws Exception {
        App app = App.getInstance();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        BrowserActivity b = browser(PAGE);
        drainStarted();
        // The peer id is trimmed before use. Chat type 1 opens a C2C chat, and type 2 opens a
        // group chat.
        js(b).chat(" u13800000002 ", 1);
        Intent chat = Screens.nextStarted(1000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u13800000002", chat.getStringExtra("peer"));
        assertEquals(TIMConversationType.C2C, chat.getSerializableExtra("type"));
        js(b).chat("g001", 2);
        assertEquals(TIMConversationType.Group, Screens.nextStarted(1000).getSerializableExtra("type"));

        mc.get().findViewById(R.id.tabChat).performClick();
        js(b).goHome();
        // The condition never holds, so this is a fixed 200 ms pause that lets goHome take effect
        // before the checks.
        Screens.waitFor(() -> false, 200);
        assertTrue(b.isFinishing());
        assertTrue(homeShown(mc.get()));

        // The token names the user whose conversation removeChat deletes, so it is set before one
        // conversation with one message is stored.
        app.setAccessToken("u13800000001");
        ConversationHandler ch = new ConversationHandler(app);
        DBConversation c = new DBConversation();
        c.setVid("u13800000001");
        c.setPeer("g001");
        ch.saveConversation(c);
        DbUtils.create(app).save(message("u13800000001", "g001", "m1", 1));
        BrowserActivity b2 = browser(PAGE);
        js(b2).removeChat("g001");
        assertNull(ch.getConversation("u13800000001", "g001"));
        // Removing the conversation also deletes its messages; the table held only m1, so the
        // count drops to zero.
        assertEquals(0, DbUtils.create(app).count(Selector.from(DBMessage.class)));
        assertTrue(b2.isFinishing());

        BrowserActivity b3 = browser(PAGE);
        drainStarted();
        // While Main is alive, goBack only finishes the browser and starts nothing.
        js(b3).goBack();
        assertTrue(b3.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once Main is destroyed there is no home screen, so goBack must relaunch SplashActivity.
        mc.destroy();
        BrowserActivity b4 = browser(PAGE);
        js(b4).goBack();
        assertTrue(b4.isFinishing());
        assertEquals(SplashActivity.class.getName(), Screens.nextStarted(1000).getComponent().getClassName());
    }

    /** Job 7: reloadlist queues URLs once per page path and a resumed page loads its own; clearCache, called on the bridge's thread, drops messages older than 7 days. */
    @Test
    public void reloadlistAndClearCache() throws Exception {
        App app = App.getInstance();
        ActivityController<BrowserActivity> bc = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("url", PAGE + "?v=0")).setup();
        PtrWebViewWithProgressBar.LocalMethds js = js(bc.get());
        // URLs are queued once per page path. list.html?p=2 is dropped because list.html is
        // already queued with p=1, while index.html?v=1 is a new path and is added.
        js.reloadlist("k", "https://m.service.example/apph5/list.html?p=1");
        js.reloadlist("k", "https://m.service.example/apph5/list.html?p=2," + PAGE + "?v=1");
        assertEquals(Arrays.asList("https://m.service.example/apph5/list.html?p=1", PAGE + "?v=1"), app.getRefreshUrls());
        // On resume, the browser takes the queued URL whose path matches its own page and loads it
        // with that URL's query. That entry leaves the queue, and the list.html entry stays.
        bc.pause().resume();
        assertEquals(PAGE + "?v=1", shadowOf(ptr(bc.get()).webView).getLastLoadedUrl());
        assertEquals(Arrays.asList("https://m.service.example/apph5/list.html?p=1"), app.getRefreshUrls());

        // Timestamps are in seconds, one message 8 days old and one 6 days old, on either side of
        // the 7-day limit.
        long now = System.currentTimeMillis() / 1000;
        DbUtils db = DbUtils.create(app);
        db.save(message("u1", "p", "old", now - 8 * 24 * 3600));
        db.save(message("u1", "p", "new", now - 6 * 24 * 3600));
        // clearCache runs on a thread other than the main one, as bridge calls from page script
        // do. The toast and the WebView cache clear must still happen, and the polled toast
        // confirms they did.
        Thread bridge = new Thread(js::clearCache);
        bridge.start();
        bridge.join();
        assertTrue(Screens.waitFor(() -> "数据已清除".equals(ShadowToast.getTextOfLatestToast()), 1000));
        assertTrue(shadowOf(ptr(bc.get()).webView).wasClearCacheCalled());
        assertNull(db.findFirst(Selector.from(DBMessage.class).where("msgId", "=", "old")));
        assertNotNull(db.findFirst(Selector.from(DBMessage.class).where("msgId", "=", "new")));
    }

    /** Job 7: postRegistrationId and postPushKey hand the page the JPush id, or the Huawei token on Huawei phones. */
    @Test
    public void pushKeys() throws Exception {
        App app = App.getInstance();
        // The receiver's token callback records hw-1, which postPushKey reports only once the
        // manufacturer reads HUAWEI.
        new HwPushMessageReceiver().onToken(app, "hw-1", new Bundle());
        PtrWebViewWithProgressBar.LocalMethds js = js(browser(PAGE));
        // The registration id is read back from shared preferences, and the bridge must return
        // exactly that value.
        String regId = app.getSharedPreferences("jpush_standin", 0).getString("regId", null);
        assertNotNull(regId);
        assertEquals(regId, js.postRegistrationId());
        // postPushKey has the form "type:<kind>,value:<key>", with jiguang as the kind by default.
        assertEquals("type:jiguang,value:" + regId, js.postPushKey());
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("type:huawei,value:hw-1", js.postPushKey());
    }

    /** Job 10: downLoadPic downloads through DownloadService into /sdcard/zstax, closes its dialog and says where it was saved. */
    @Test
    public void downLoadPicSavesImage() throws Exception {
        App app = App.getInstance();
        String pic = "http://m.service.example/upload/pic1.png";
        // PNG bytes already served for the welcome pictures are copied to a new URL so the
        // download receives a real image.
        byte[] png = StandInServer.getFile("http://api.example/files/welcome/qdy1.png");
        StandInServer.putFile(pic, png);
        BrowserActivity b = browser(PAGE);
        js(b).downLoadPic(pic);
        PtrWebViewWithProgressBar p = ptr(b);
        assertTrue(p.progressDialog.isShowing());
        // downLoadPic only shows the progress dialog and starts the service with isDownloadImage
        // set; runService then performs the download.
        Intent service = shadowOf(app).getNextStartedService();
        assertTrue(service.getBooleanExtra("isDownloadImage", false));
        runService(service);
        // The image is saved under zstax in external storage, named after the URL's last path
        // segment.
        File saved = new File(Environment.getExternalStorageDirectory(), "zstax/pic1.png");
        assertTrue(Screens.waitFor(() -> ("图片已保存至" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        assertFalse(p.progressDialog.isShowing());
    }

    /** Job 11: a document link is downloaded into Downloads and opened (also after a failed one); once cached it opens at once, or says no app can open it; loadPdf opens PdfActivity. */
    @Test
    public void documentLinkDownloadsAndOpens() throws Exception {
        App app = App.getInstance();
        String doc = "http://m.service.example/files/doc/guide.pdf";
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        StandInServer.putFile(doc, pdf);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        BrowserActivity b = browser(PAGE);
        PtrWebViewWithProgressBar p = ptr(b);
        // A link to a missing document is tried first. After that failed download the dialog must
        // close, and the next link must show it again.
        shadowOf(p.webView).getWebViewClient().shouldOverrideUrlLoading(p.webView, "http://m.service.example/files/doc/gone.pdf");
        runService(shadowOf(app).getNextStartedService());
        assertTrue(Screens.waitFor(() -> !p.progressDialog.isShowing(), 5000));
        drainStarted();
        // shouldOverrideUrlLoading returns true for a document link, so the WebView does not load
        // it and the download starts instead.
        assertTrue(shadowOf(p.webView).getWebViewClient().shouldOverrideUrlLoading(p.webView, doc));
        assertTrue(p.progressDialog.isShowing());
        runService(shadowOf(app).getNextStartedService());
        // Once saved to the app's Downloads folder, the file is opened with ACTION_VIEW, its file
        // Uri and the MIME type mapped from its .pdf extension.
        Intent open = Screens.nextStarted(5000);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/pdf", open.getType());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        assertFalse(p.progressDialog.isShowing());

        // checkActivities(true) makes startActivity fail when nothing resolves the intent. Opening
        // the now-cached file therefore fails, no new download starts, and the toast says no app
        // can open it.
        shadowOf(app).checkActivities(true);
        shadowOf(p.webView).getWebViewClient().shouldOverrideUrlLoading(p.webView, doc);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("您的手机没有可以打开本文件的应用", ShadowToast.getTextOfLatestToast());

        js(b).loadPdf(doc);
        Intent viewer = Screens.nextStarted(1000);
        assertEquals(PdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(doc, viewer.getStringExtra("url"));

        // With the static progressHandler cleared, a direct DownloadService run must still finish
        // and stop itself.
        PtrWebViewWithProgressBar.progressHandler = null;
        DownloadService s = Robolectric.buildService(DownloadService.class, new Intent().putExtra("downloadUrl", doc)).create().startCommand(0, 1).get();
        assertTrue(Screens.waitFor(() -> shadowOf(s).isStoppedBySelf(), 5000));
    }

    /** Hands the app the SDK's own API from the SDK's own factory, recording what the app calls on it and each request (as the Bundle it serialises to). */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory", isInAndroidSdk = false)
    public static class WXApiSpy {
        /**
         * Static lists shared by every proxy, so both share calls in one test add to the same
         * record.
         */
        static final List<String> calls = new ArrayList<>();
        static final List<Bundle> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature, int launchMode) {
            calls.add("createWXAPI " + appId + " " + checkSignature);
            // The reflector's @Direct call reaches the factory's own method without going through
            // this shadow, so the app gets a real API object wrapped in the proxy.
            IWXAPI api = reflector(Factory.class).createWXAPI(context, appId, checkSignature, launchMode);
            // Each call on the API is forwarded to the real object. A BaseReq first argument is
            // first serialised into a Bundle so the request can be rebuilt and checked later. The
            // call name, any String argument and the result are logged.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, m, args) -> {
                if (args[0] instanceof BaseReq) {
                    Bundle b = new Bundle();
                    ((BaseReq) args[0]).toBundle(b);
                    sent.add(b);
                }
                Object r = m.invoke(api, args);
                calls.add(m.getName() + (args[0] instanceof String ? " " + args[0] : "") + " = " + r);
                return r;
            });
        }
    }

    /**
     * Reflector interface naming the factory's static method, used for the direct call above.
     */
    @ForType(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
    interface Factory {
        @Static @Direct
        IWXAPI createWXAPI(Context context, String appId, boolean checkSignature, int launchMode);
    }

    /** Job 12: shareWXFriend and shareWXTimeLine hand the SDK's sendReq a web-page request with the page's values and scene, the image as thumbnail when it loads; without WeChat the SDK sends nothing and nothing throws. */
    @Test
    @Config(shadows = WXApiSpy.class)
    public void wechatShare() throws Exception {
        String pic = "http://m.service.example/upload/share.png";
        StandInServer.putFile(pic, StandInServer.getFile("http://api.example/files/welcome/qdy1.png"));
        BrowserActivity b = browser(PAGE);
        drainStarted();
        js(b).shareWXFriend("标题一", "描述一", pic, "http://m.service.example/a.html");
        js(b).shareWXTimeLine("标题二", "描述二", "http://m.service.example/upload/gone.png", "http://m.service.example/b.html");
        // No activity starts: the share path launches nothing on its own.
        assertNull(Screens.nextStarted(500));
        String id = com.tellevia.global.Config.WEIXIN_APP_ID;
        // Each share creates the API with signature checking, registers the app id and sends one
        // request. Here registerApp and sendReq return false, and the same three calls repeat for
        // the second share.
        List<String> share = Arrays.asList("createWXAPI " + id + " true", "registerApp " + id + " = false", "sendReq = false");
        List<String> both = new ArrayList<>(share);
        both.addAll(share);
        assertEquals(both, WXApiSpy.calls);
        String[][] pages = {{"标题一", "描述一", "http://m.service.example/a.html"}, {"标题二", "描述二", "http://m.service.example/b.html"}};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = new SendMessageToWX.Req(WXApiSpy.sent.get(i));
            assertEquals(scenes[i], req.scene);
            assertEquals(pages[i][0], req.message.title);
            assertEquals(pages[i][1], req.message.description);
            assertEquals(pages[i][2], ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
        byte[] thumb = new SendMessageToWX.Req(WXApiSpy.sent.get(0)).message.thumbData;
        Bitmap t = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail is the loaded image scaled so its longer side is 150 px and encoded in at
        // most 32 KB. The second share's image URL is missing, so its request has no thumbnail.
        assertTrue(thumb.length <= 32 * 1024 && Math.max(t.getWidth(), t.getHeight()) == 150);
        assertNull(new SendMessageToWX.Req(WXApiSpy.sent.get(1)).message.thumbData);
    }
}
