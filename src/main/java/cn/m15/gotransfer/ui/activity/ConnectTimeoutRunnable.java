/*
 * Wraps the activity's onConnectTimeout as a Runnable, so the timeout can be posted and later
 * removed as one object.
 */
package cn.m15.gotransfer.ui.activity;

/**
 * The connect timeout: posted by ConnectingActivity 60 s after connect is requested, it runs
 * activity.onConnectTimeout().
 */
class ConnectTimeoutRunnable implements Runnable {
    final ConnectingActivity activity;

    ConnectTimeoutRunnable(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onConnectTimeout();
    }
}
