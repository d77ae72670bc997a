/*
 * Tests MainActivity's two tabs, which switch by hiding and showing the "home" and "chat"
 * fragments. It checks routing of pushTo extras delivered through new intents and through values
 * put into Session before launch, and that a dialog's dismiss listener fires only for its own
 * dialog.
 */
package com.tellevia.ui;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.tellevia.util.Session;
import com.zstax.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class MainActivityTest extends AppTest {
    private static final String ARTICLE = "https://m.service.example/apph5/article.html?id=7";

    private static boolean chatShown(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // findFragmentByTag returns null for a missing tag, so both fragments must have been added
        // under these tags, or this throws.
        return fm.findFragmentByTag("home").isHidden() && !fm.findFragmentByTag("chat").isHidden();
    }

    private static void assertOpensArticle(String url) {
        // The next started activity must be BrowserActivity with exactly this url.
        Intent next = Screens.nextStarted(1000);
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    /** Job 6: the home page shows first, the conversations are one tap away; pushTo=article/chat extras and the Huawei Session keys are routed; message dialogs. */
    @Test
    public void homeTabsAndPushRouting() throws Exception {
        App app = App.getInstance();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = c.get();
        assertFalse(chatShown(main));
        assertTrue(Screens.visibleText(main).containsAll(java.util.Arrays.asList("首页", "消息")));
        main.findViewById(R.id.tabChat).performClick();
        Screens.waitFor(() -> false, 100);
        assertTrue(chatShown(main));
        main.findViewById(R.id.tabHome).performClick();
        Screens.waitFor(() -> false, 100);
        assertFalse(chatShown(main));

        // newIntent delivers the extras to the running instance rather than a new one.
        c.newIntent(new Intent(app, MainActivity.class).putExtra("pushTo", "article").putExtra("url", ARTICLE));
        assertOpensArticle(ARTICLE);
        c.newIntent(new Intent(app, MainActivity.class).putExtra("pushTo", "chat"));
        Screens.waitFor(() -> false, 100);
        assertTrue(chatShown(main));
        int[] fired = {0}; // a later message does not run an earlier dialog's dismiss listener
        // fired counts dismiss calls; only this first dialog's OK click may increase it.
        main.showDialog("提示", "确定", "一", d -> fired[0]++);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        main.showMessage("二");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Screens.waitFor(() -> false, 100);
        assertEquals(1, fired[0]);
        // The first instance is destroyed so the Session route below is handled by a freshly
        // created screen.
        c.destroy();

        // Both values are put into Session before launch. After routing, pushTo must be removed so
        // it is not routed again.
        Session.getSession().put("pushTo", "article");
        Session.getSession().put("url", ARTICLE + "&hw=1");
        Screens.launch(new Intent(app, MainActivity.class));
        assertOpensArticle(ARTICLE + "&hw=1");
        assertNull(Session.getSession().get("pushTo"));
    }
}
