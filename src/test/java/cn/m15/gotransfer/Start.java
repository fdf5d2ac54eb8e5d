/*
 * Runs as a JUnit test so that Robolectric loads the app. It prints each screen in the chain from
 * the launcher activity onward and saves the last one as target/screen.png. With start.run=later,
 * it first writes the first-run preferences and calls the application's onCreate again, so that
 * startup reads them.
 */
package cn.m15.gotransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Not a test: the README's start command. Starts the app from its launcher activity under
 * Robolectric and prints what is on screen. -Dstart.run=later starts it as a later run (the
 * first-run flags already saved, as the first run leaves them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static GoTransferApplication app() {
        return (GoTransferApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void start() throws Exception {
        // Robolectric has already created the application with empty preferences, so the flags are
        // committed synchronously and onCreate is then run a second time to pick them up.
        if ("later".equals(System.getProperty("start.run"))) {
            GoTransferApplication app = app();
            app.getSharedPreferences("isFirstLaunch", Context.MODE_PRIVATE).edit()
                    .putBoolean("isFirst", false)
                    .putString("newVersion", GoTransferApplication.getVersionName(app)).commit();
            app.onCreate();
        }
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity top = null;
        // Unlike Screens.follow, this loop prints every screen on the way. It ends when next sees
        // no started activity within its 5 s idle, which leaves top on the last screen.
        for (Activity screen = Screens.start(launcher); screen != null; screen = Screens.next()) {
            top = screen;
            System.out.println("Screen: " + top.getClass().getName() + " (title: " + top.getTitle() + ")");
            for (String text : Screens.texts(top)) {
                System.out.println("  text: " + text);
            }
        }
        System.out.println("Top activity: " + top.getClass().getName());
        // The relative path resolves against the working directory of the test run.
        File png = Screens.savePng(top, new File("target/screen.png"));
        System.out.println("Window saved: " + png.getAbsolutePath());
    }
}
