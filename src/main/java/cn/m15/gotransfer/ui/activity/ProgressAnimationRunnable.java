/*
 * Wraps a single call to ConnectingActivity's progressAnimation.start() in a Runnable, holding the
 * activity so it can be posted for later.
 */
package cn.m15.gotransfer.ui.activity;

/**
 * Starts activity.progressAnimation when run, so starting it can be deferred until the view is
 * attached.
 */
class ProgressAnimationRunnable implements Runnable {
    final ConnectingActivity activity;

    ProgressAnimationRunnable(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressAnimation.start();
    }
}
