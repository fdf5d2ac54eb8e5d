/*
 * Shows the splash layout, then runs a SplashNavigationRunnable through a Handler once
 * SPLASH_DELAY has passed. onDestroy removes that pending callback, so navigation fires only while
 * this activity still exists.
 */
package cn.m15.gotransfer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.m15.gotransfer.R;

/**
 * Launcher: shows the splash screen, then SplashNavigationRunnable opens the guide on a first run
 * (or after an upgrade) and the main screen otherwise.
 */
public class SplashActivity extends Activity {

    /** How long the splash stays, in milliseconds. */
    static final long SPLASH_DELAY = 1000;

    /**
     * Built during construction on the main thread, so posted runnables run on the main looper.
     */
    private final Handler handler = new Handler();
    private SplashNavigationRunnable navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        navigation = new SplashNavigationRunnable(this);
        handler.postDelayed(navigation, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (back) must not open the next screen afterwards.
        handler.removeCallbacks(navigation);
        super.onDestroy();
    }
}
