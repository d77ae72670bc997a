/*
 * Checks the launch flow: SplashActivity fetches the splash and guide pictures, opens
 * GuideActivity on the first launch and MainActivity afterwards, and counts launches in app
 * preferences. GuideActivity is driven directly with intent extras, and a refused connection
 * checks that Splash falls back to Main. The helpers build the splash intent, the versioned
 * preference key and the check that an intent targets Main.
 */
package com.tellevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tellevia.AppTest;
import com.tellevia.Screens;
import com.tellevia.global.App;
import com.zstax.android.R;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {
    private static final String GUIDE1 = "http://api.example/files/welcome/ydy1.png";
    private static final String GUIDE2 = "http://api.example/files/welcome/ydy2.png";

    private static Intent splash() {
        return new Intent(App.getInstance(), SplashActivity.class);
    }

    /**
     * The key includes the version code, so each app version counts its launches under its own
     * key, starting from zero.
     */
    private static String launchKey() {
        return "LAUNCH_TIME-V" + App.getInstance().getVersionCode();
    }

    private static void assertMain(Intent next) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 1: the splash picture shows; first launch opens the guide with the server's guide pictures; once its time is stored, Main; launches counted. */
    @Test
    public void splashOpensGuideOnceThenMain() throws Exception {
        ImageView picture = (ImageView) Screens.launch(splash()).findViewById(R.id.splash);
        Intent guide = Screens.nextStarted(10000);
        assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10000));
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide receives the picture URLs from the server's welcome data in order, plus the
        // guide time. After the guide has run with this time, the second splash goes straight to
        // Main.
        assertEquals(Arrays.asList(GUIDE1, GUIDE2), guide.getStringArrayListExtra("guideImages"));
        assertEquals("2024-01-01 00:00:00", guide.getStringExtra("guideTime"));
        // The count is 1 after the first splash and 2 after the second. The error test shows it is
        // not bumped when the picture data fails to load.
        assertEquals(1, App.getInstance().getAppPreference().getInt(launchKey(), 0));

        Screens.launch(guide);
        Screens.launch(splash());
        assertMain(Screens.nextStarted(10000));
        assertEquals(2, App.getInstance().getAppPreference().getInt(launchKey(), 0));
    }

    /** Job 2: skip opens Main; a tap on the first page does nothing, a tap on the last page opens Main. */
    @Test
    public void guideSkipOrLastPageOpensMain() throws Exception {
        Intent intent = new Intent(App.getInstance(), GuideActivity.class)
                .putStringArrayListExtra("guideImages", new ArrayList<>(Arrays.asList(GUIDE1, GUIDE2)))
                .putExtra("guideTime", "t1");
        Activity guide = Screens.launch(intent);
        guide.findViewById(R.id.skip).performClick();
        assertMain(Screens.nextStarted(1000));
        assertTrue(guide.isFinishing());

        guide = Screens.launch(intent);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.imageViewPager);
        // Each guide image is one pager page: child 0 is the first page and child 1 the last.
        assertEquals(2, pager.getChildCount());
        pager.getChildAt(0).performClick();
        // nextStarted returns null when nothing starts within the wait, which is how a tap that
        // does nothing is checked.
        assertNull(Screens.nextStarted(300));
        pager.getChildAt(1).performClick();
        assertMain(Screens.nextStarted(1000));
        assertTrue(guide.isFinishing());
    }

    /** WellcomePresenter error: the server cannot be reached, so Main opens at once, without the guide or a launch count. */
    @Test
    public void pictureErrorOpensMainAtOnce() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves nothing listening there.
        // Pointing https.proxyPort at that port makes the picture request be refused at once.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        // A default of -1 tells an absent key from a stored 0; the value must be unchanged after
        // the failed load.
        int before = App.getInstance().getAppPreference().getInt(launchKey(), -1);
        Activity splash = Screens.launch(splash());
        assertMain(Screens.nextStarted(10000));
        assertTrue(splash.isFinishing());
        assertEquals(before, App.getInstance().getAppPreference().getInt(launchKey(), -1));
    }
}
