/*
 * Leaves the splash screen for the guide screen when the application flags a first run or upgrade,
 * and for MainActivity otherwise.
 */
package cn.m15.gotransfer.ui.activity;

import android.content.Intent;

import cn.m15.gotransfer.GoTransferApplication;

class SplashNavigationRunnable implements Runnable {

    final SplashActivity activity;
    
    SplashNavigationRunnable(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent intent;
        if (GoTransferApplication.getInstance().isFirstOrUpgraded) {
            intent = new Intent(activity, GuideSwipeActivtiy.class);
        }
        else {
            intent = new Intent(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        // Finishing removes the splash from the back stack, so back does not return to it.
        activity.finish();
    }
    
}
