/*
 * Tests BrowserActivity under Robolectric by calling its page's JavaScript bridge and checking
 * dialogs, toasts, started intents and stored data. The tests cover the app-update flow, version
 * comparison in three screens, push links, avatar upload and error dialogs. StandInServer serves
 * the version info and files the app fetches, and TIMServer holds the IM profile. Robolectric only
 * records started services, so the tests take each DownloadService intent and run it by hand.
 * Network work finishes off the main thread, so every check that follows it polls with
 * Screens.waitFor and a timeout.
 */
package com.tellevia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.im.account.Account;
import com.tellevia.im.account.AccountHandler;
import com.tellevia.services.DownloadService;
import com.tellevia.ui.bean.Apkversion;
import com.tellevia.ui.view.IMainView;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMServer;
import com.tencent.qcloud.presentation.msg.ConversationHandler;
import com.tencent.qcloud.presentation.msg.DBConversation;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends AppTest {
    /**
     * Every screen here is launched with this url extra.
     */
    private static final String PAGE = "https://m.service.example/apph5/my/info.html";
    /**
     * The update dialog must pass exactly this value as downloadUrl, and the apk bytes are later
     * stored under the same key, so the two must match.
     */
    private static final String APK = "http://api.example/files/apk/zstax.apk";

    private static BrowserActivity browser() throws Exception {
        return (BrowserActivity) Screens.launch(new Intent(App.getInstance(), BrowserActivity.class).putExtra("url", PAGE));
    }

    /** Calls a method of the page's localMethds bridge by reflection, as the WebView does. */
    private static void js(Activity a, String name, Object... args) throws Exception {
        // The bridge is found by the name it was registered under on the WebView, not through a
        // field of the activity.
        Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("localMethds");
        // Every public method with the given name is invoked, so two overloads with the same name
        // would both run with the same arguments. A name that matches nothing does nothing and
        // reports no error.
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(name)) {
                // Without this, reflective calls on a public method of a non-public bridge class
                // throw IllegalAccessException.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
    }

    /**
     * Empties the queue of started activities, so a later Screens.nextStarted returns only what
     * the next step starts.
     */
    private static void drainStarted() {
        while (shadowOf(App.getInstance()).getNextStartedActivity() != null) ;
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and has a button_ok view. Otherwise the result
        // is null, which lets callers poll with shown() != null until the app's own dialog
        // appears.
        return d != null && d.isShowing() && d.findViewById(R.id.button_ok) != null ? d : null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean offered(IMainView view, String version) {
        // Dialogs are compared by identity. For example, with 2.0.0 installed, "2.0.1" opens a new
        // dialog, so the result is true, and "1.0.5" leaves the latest dialog unchanged, so it is
        // false.
        Dialog before = ShadowDialog.getLatestDialog();
        Apkversion v = new Apkversion();
        v.setAndroidVersionCode(version);
        view.updateApk(v);
        Dialog after = ShadowDialog.getLatestDialog();
        // The new dialog is dismissed so the next call starts from a closed dialog. If nothing
        // opened, nothing is dismissed.
        if (after != before) after.dismiss();
        return after != before;
    }

    private static File picture() throws Exception {
        // The file is overwritten on each call with the avatar bytes from StandInServer, so the
        // picker result always points to a real, readable image.
        File img = new File(App.getInstance().getCacheDir(), "picked.png");
        Files.write(img.toPath(), StandInServer.getFile("http://api.example/files/avatar/u13800000002.png"));
        return img;
    }

    private static void pickAndClip(BrowserActivity b) throws Exception {
        // The steps must run in this order: the picker intent is taken, and its result is fed
        // back. That starts ClipImageActivity, which is launched and submitted, and its result is
        // returned with the same clip intent so it matches the right request.
        Intent pick = Screens.nextStarted(1000);
        assertEquals("请选择图片", pick.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent clip = Screens.nextStarted(1000);
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        Activity crop = Screens.launch(clip);
        crop.findViewById(R.id.tvSubmit).performClick();
        // The crop screen's own result code and intent are handed back unchanged, just as the
        // system would deliver them.
        shadowOf(b).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Clicks 立即更新 in the update dialog JS updateApk brings up; returns the DownloadService intent. */
    private static Intent acceptUpdate(BrowserActivity b) throws Exception {
        // The caller must first set a newer server version. Otherwise the "已经是最新版本" toast shows
        // instead, and the wait below fails.
        js(b, "updateApk");
        assertTrue(Screens.waitFor(() -> shown() != null, 5000));
        Dialog update = shown();
        assertEquals("修复若干问题", text(update, R.id.content));
        assertEquals("立即更新", text(update, R.id.button_ok));
        // The update dialog must not offer a cancel button.
        assertEquals(View.GONE, update.findViewById(R.id.button_cancel).getVisibility());
        ((Button) update.findViewById(R.id.button_ok)).performClick();
        assertFalse(update.isShowing());
        // The progress dialog must already be showing before the service has run.
        assertTrue(b.progressDialog.isShowing());
        // This takes the recorded service intent off the queue without running it.
        Intent service = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(APK, service.getStringExtra("downloadUrl"));
        // Activities started so far are cleared, so the install intent is the next one found.
        drainStarted();
        return service;
    }

    private static void runService(Intent service) {
        // Creating the service and calling onStartCommand with flags 0 and startId 1 is the only
        // way the download runs in these tests.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    /** Job 8: JS updateApk asks the server; same version says so, a newer one offers the update; DownloadService fails ("下载失败") while the apk is missing, then fetches it with progress and installs. */
    @Test
    public void updateApkDownloadsAndInstalls() throws Exception {
        App app = App.getInstance();
        BrowserActivity b = browser();
        // No server version has been set yet, so the check must report that the app is already up
        // to date.
        js(b, "updateApk");
        assertTrue(Screens.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // pd is the dialog shown while checking; it must close after the answer.
        assertFalse(b.pd.isShowing());

        StandInServer.setVersion("1.1.0", "修复若干问题", 0);
        // Nothing is stored under APK yet, so this first download must fail.
        runService(acceptUpdate(b));
        assertTrue(Screens.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Screens.waitFor(() -> !b.progressDialog.isShowing(), 5000));
        // A PushActivity with its progress dialog showing is opened before a second download runs.
        // The test expects the failing service to close this screen's dialog as well.
        PushActivity push = (PushActivity) Screens.launch(new Intent(app, PushActivity.class).putExtra("url", PAGE));
        push.progressDialog.show();
        runService(new Intent().putExtra("downloadUrl", APK));
        assertTrue(Screens.waitFor(() -> !push.progressDialog.isShowing(), 5000));

        Properties config = new Properties();
        // Robolectric's test_config.properties gives the path of the app's resource apk, so the
        // download has real bytes to compare.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        byte[] apk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        StandInServer.putFile(APK, apk);
        runService(acceptUpdate(b));
        // The install intent can take up to 10 seconds, because the file is fetched and written
        // first.
        Intent install = Screens.nextStarted(10000);
        // The apk is expected under the app's external Downloads directory with its server file
        // name.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zstax.apk");
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertTrue(Screens.waitFor(() -> !b.progressDialog.isShowing(), 5000));
        // The last progress value the browser holds after a successful download is expected to be
        // 99.
        assertEquals(99, b.process);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(nm).getNotification(DownloadService.mNotificationCompleteId));
        // After starting the install, the app is expected to kill its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Job 8 rule, in all three screens: newer when the first differing part is higher; a part past the installed version's counts against 0. */
    @Test
    public void versionComparison() throws Exception {
        App app = App.getInstance();
        // The installed versionName is set through the shadow package manager, so every screen
        // compares against 2.0.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        IMainView[] screens = {browser(), (IMainView) Screens.launch(new Intent(app, PushActivity.class).putExtra("url", PAGE)),
                (IMainView) Screens.launch(new Intent(app, MainActivity.class))};
        for (IMainView v : screens) {
            assertFalse(offered(v, "1.0.5"));
            assertFalse(offered(v, "2.0.0"));
            assertTrue(offered(v, "2.0.1"));
            // Parts are compared as numbers: 10 > 2, although as strings "10" sorts before "2".
            assertTrue(offered(v, "10.0.0"));
            // "3" against "2.0.0": the first part 3 > 2, so it is newer.
            assertTrue(offered(v, "3"));
            // "2" against "2.0.0": the missing parts count as 0, so the versions are equal and
            // nothing is offered.
            assertFalse(offered(v, "2"));
            assertTrue(offered(v, "2.0.0.1"));
        }
    }

    /** Job 7, PushActivity: a wfenxiao://push link opens its ?url= page, and a second link its own page in the same screen; a link without url, with pages queued for refresh, opens (also in BrowserActivity). */
    @Test
    public void pushLinksOpenTheirPages() throws Exception {
        // A controller is kept so the second link can be delivered to this same instance.
        // Uri.encode keeps the page url's own characters inside the url parameter.
        ActivityController<PushActivity> c = Robolectric.buildActivity(PushActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wfenxiao://push?url=" + Uri.encode(PAGE)))).setup();
        WebView web = c.get().findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // newIntent reaches the running activity, so the same WebView must load the second page.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wfenxiao://push?url=" + Uri.encode(PAGE + "?id=2"))));
        assertEquals(PAGE + "?id=2", shadowOf(web).getLastLoadedUrl());
        App.getInstance().getRefreshUrls().add(PAGE);
        // These links carry no url parameter. The test only needs setup to finish without throwing
        // while refresh urls are queued.
        Robolectric.buildActivity(PushActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wfenxiao://push"))).setup();
        Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("wfenxiao://push"))).setup();
    }

    /** Job 9: openCarma asks for the storage permission, picks and crops a picture, uploads it; own avatar goes to the Account and IM profile, a group's to its conversation. */
    @Test
    public void changeOwnAndGroupAvatar() throws Exception {
        App app = App.getInstance();
        // Setting an access token, a saved Account and an IM login makes the upload treat this
        // user as the one whose avatar changes.
        app.setAccessToken("u13800000001");
        Account me = new Account();
        me.setVid("u13800000001");
        me.setNickname("张三");
        new AccountHandler(app).saveAccount(me);
        // The login result is ignored; the later profile check shows whether the login took
        // effect.
        TIMManager.getInstance().login("u13800000001", "sig", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        DBConversation group = new DBConversation();
        group.setVid("u13800000001");
        group.setPeer("g001");
        ConversationHandler ch = new ConversationHandler(app);
        // The group conversation must already be stored, so the group avatar has a row to update.
        ch.saveConversation(group);
        BrowserActivity b = browser();
        drainStarted();

        // An empty argument means the user's own avatar, while "groupid=g001" below targets that
        // group.
        js(b, "openCarma", "");
        // A condition that is always false just lets queued work run for 100 ms.
        Screens.waitFor(() -> false, 100);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(b).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted first and the callback is then called by hand with request
        // code 103, which the test expects to start the picker.
        b.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        pickAndClip(b);
        // Only the prefix is fixed, because the rest of the uploaded file name varies between
        // runs.
        String prefix = "http://api.example/files/avatar/u13800000001_";
        // String.valueOf turns a null face url into "null", so polling continues instead of
        // throwing.
        assertTrue(Screens.waitFor(() -> String.valueOf(TIMServer.getProfile("u13800000001").getFaceUrl()).startsWith(prefix), 5000));
        String avatar = new AccountHandler(app).getLastAccount().getProtrait();
        assertEquals(TIMServer.getProfile("u13800000001").getFaceUrl(), avatar);
        assertNotNull(StandInServer.getFile(avatar));

        // The permission is already granted, so this time the picker starts without a permission
        // step.
        js(b, "openCarma", "groupid=g001");
        Screens.waitFor(() -> false, 100);
        pickAndClip(b);
        assertTrue(Screens.waitFor(() -> "讨论组头像已被修改".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String groupAvatar = ch.getConversation("u13800000001", "g001").getProtrait();
        assertTrue(groupAvatar.startsWith("http://api.example/files/group/g001_"));
        assertNotNull(StandInServer.getFile(groupAvatar));
    }

    /** MainPresenter error paths: with the server unreachable the version check and the avatar upload end in the "系统提示" dialog. */
    @Test
    public void serverUnreachable() throws Exception {
        App.getInstance().setAccessToken("u13800000001");
        BrowserActivity b = browser();
        // The socket takes a free port and is closed at once, leaving a port nothing listens on.
        // The test relies on HTTPS requests through that proxy port failing to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        js(b, "updateApk");
        assertTrue(Screens.waitFor(() -> shown() != null, 10000));
        assertFalse(b.pd.isShowing());
        assertTrue(text(shown(), R.id.content).startsWith("检查更新失败："));

        shown().dismiss();
        // Request code 102 is called with a picture directly, which skips the picker and crop and
        // starts the upload at once.
        b.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertTrue(Screens.waitFor(() -> shown() != null, 10000));
        assertTrue(text(shown(), R.id.content).startsWith("更新头像bean :"));
        StandInServer.start();
    }
}
