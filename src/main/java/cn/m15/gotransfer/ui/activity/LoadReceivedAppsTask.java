/*
 * Scans for APK files off the UI thread, then on the UI thread adds any items found to the
 * activity and refreshes its adapter.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import java.util.List;

class LoadReceivedAppsTask extends AsyncTask<Void, Void, List> {

    final SyncReceivedAppsActivity activity;
    
    LoadReceivedAppsTask(SyncReceivedAppsActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected List doInBackground(Void... params) {
        return activity.scanApkFiles();
    }
    
    @Override
    protected void onPostExecute(final List result) {
        if (result != null && result.size() > 0) {
            activity.addItems(result);
            activity.appAdapter.notifyDataSetChanged();
        }
        // Runs even when the scan returns null or nothing, so the list is always shown.
        activity.showList();
    }
    
}
