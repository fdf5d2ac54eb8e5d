package cn.m15.gotransfer.ui.activity;

/**
 * Starts activity.connectThread when run, so starting it can be deferred to a later point.
 */
class ConnectingSocketRunnable implements Runnable {
    final ConnectingActivity activity;

    ConnectingSocketRunnable(ConnectingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.connectThread.start();
    }
}
