package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.entity.TransferMessage;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;

import java.util.ArrayList;

class SyncConversationLoadTask extends AsyncTask<Void, Void, Void> {

    final SyncConversationActivity activity;

    SyncConversationLoadTask(SyncConversationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final TransferManager messageCenter = TransferManager.getInstance();

        ArrayList<TransferMessage> list = messageCenter.drainMessages();
        if (null != list && list.size() > 0) {
            for (TransferMessage message : list) {
                messageCenter.messagePool.recycle(message);
            }
        }

        final cn.m15.gotransfer.sdk.net.ipmsg.TransferManager ipcTransferManager = cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance();
        final FileTransferTask ipcTransferTask = ipcTransferManager.getTask(activity.packetNo);
        if (null != ipcTransferTask) {
            // Accepting starts the receive, as AcceptFileTask does for a plain transfer
            // (setExecutor alone only kept the executor).
            ipcTransferTask.start(ipcTransferManager.getExecutor());
        }

        return null;
    }

}
