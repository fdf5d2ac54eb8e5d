/*
 * Handles message 0 by loading the next log entry into SyncLogActivity and refreshing its list;
 * other messages are ignored.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.Handler;
import android.os.Message;

class SyncLogHandler extends Handler {

    final SyncLogActivity activity;
    
    SyncLogHandler(SyncLogActivity activity) {
        // The no-argument Handler constructor binds to the creating thread's looper, so messages
        // are handled on that thread.
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 0: {
            activity.loadNextLog();
            activity.logAdapter.notifyDataSetChanged();
            break;
        }
        default:
            break;
        }
    }

}
