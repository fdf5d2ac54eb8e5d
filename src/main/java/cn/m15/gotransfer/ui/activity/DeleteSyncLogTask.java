/*
 * Deletes the file referenced by SyncLogActivity.logFile on a background thread; when that field
 * is null it does nothing.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

class DeleteSyncLogTask extends AsyncTask<Void, Void, Void> {

    final SyncLogActivity activity;
    
    DeleteSyncLogTask(SyncLogActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        if (null != activity.logFile) {
            activity.logFile.delete();
        }
        
        return null;
    }

}
