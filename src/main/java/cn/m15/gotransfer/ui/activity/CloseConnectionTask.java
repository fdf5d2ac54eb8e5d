/*
 * Calls disconnect on the ConnectPcActivity's HTTP server in the background, and does nothing when
 * no server is set.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

class CloseConnectionTask extends AsyncTask<Void, Void, Void> {
    final ConnectPcActivity activity;

    CloseConnectionTask(ConnectPcActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (activity.httpServer != null) {
            activity.httpServer.disconnect();
        }
        return null;
    }
}
