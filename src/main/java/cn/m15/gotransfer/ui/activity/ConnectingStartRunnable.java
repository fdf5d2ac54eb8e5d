package cn.m15.gotransfer.ui.activity;

/**
 * Runs activity.startConnecting() on whichever thread or queue executes this runnable.
 */
class ConnectingStartRunnable implements Runnable {
    final ConnectingActivity activity;

    ConnectingStartRunnable(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startConnecting();
    }
}
