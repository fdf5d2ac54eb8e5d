package cn.m15.gotransfer.ui.activity;

/**
 * Starts activity.progressAnimation when run, so starting it can be deferred until the view is
 * attached.
 */
class ConnectingSocketRunnable implements Runnable {
    final ConnectingActivity activity;

    ConnectingSocketRunnable(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressAnimation.start();
    }
}
