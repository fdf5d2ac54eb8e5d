/*
 * Runs FileUtils.cleanUp on a background thread for SyncConversationActivity, and does nothing on
 * the UI thread afterwards.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.utils.FileUtils;

class ConversationCleanupTask extends AsyncTask<Void, Void, Void> {

    final SyncConversationActivity activity;
    
    ConversationCleanupTask(SyncConversationActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        FileUtils.cleanUp();
        return null;
    }

}
