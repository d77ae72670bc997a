/*
 * Runs the app under Robolectric with native graphics so that screens render to real pixels. After
 * StandInServer.start it takes the launcher intent and loops over at most three screens. For each
 * it launches the activity, prints the activity's simple name and visible text, and saves a PNG
 * named by step and name. It then takes whatever intent Screens.nextStarted reports, stopping
 * early when that is null.
 */
package com.tellevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The README's start command, not a test: Robolectric creates the App from the manifest and launches the launcher
 * activity with the stand-in server running, then follows the app from screen to screen, printing each screen's
 * name and visible text and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The loop ends after screen 3 or as soon as no next intent arrives.
        for (int i = 1; intent != null && i <= 3; i++) {
            Activity activity = Screens.launch(intent);
            Screens.waitFor(() -> false, 1000);
            String name = activity.getClass().getSimpleName();
            System.out.println("== Screen " + i + ": " + name + " ==");
            for (String text : Screens.visibleText(activity)) System.out.println("  " + text);
            File png = new File("target/screens/" + i + "-" + name + ".png");
            Screens.savePng(activity, png);
            System.out.println("  (picture: " + png + ")");
            intent = Screens.nextStarted(10000);
        }
    }
}
