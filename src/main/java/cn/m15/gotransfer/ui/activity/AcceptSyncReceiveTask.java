/*
 * Background task that starts receiving the sync packet the activity shows, on the transfer
 * manager's executor. It does nothing when no task is registered for that packet number, and
 * always returns null.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;

class AcceptSyncReceiveTask extends AsyncTask<Void, Void, Void> {

    /**
     * Its packetNo selects which transfer task to start.
     */
    final SyncConversationActivity activity;

    AcceptSyncReceiveTask(SyncConversationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The queue is not drained here: EntityRefresher hands this sync's messages to the screen
        // and keeps the others for the records.
        final cn.m15.gotransfer.sdk.net.ipmsg.TransferManager ipcTransferManager = cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance();
        final FileTransferTask ipcTransferTask = ipcTransferManager.getTask(activity.packetNo);
        if (null != ipcTransferTask) {
            // Accepting starts the receive, as AcceptFileTask does for a plain transfer.
            ipcTransferTask.start(ipcTransferManager.getExecutor());
        }

        return null;
    }

}
