/*
 * Starts receiving a file without any user action; ConversationAdapter runs it once per transfer
 * when auto-accept is on. In the background it marks the record 102 and records a ReceiveFile
 * event with the status, name, size and type. It then starts the ReceiveFile timer and, if a
 * FileTransferTask exists for the id, starts it on the manager's executor.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.database.TransferDatabase;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.UbRecorder;

class ReceiveFileRecordTask extends AsyncTask<Void, Void, Void> {
    final ConversationAdapter adapter;
    final long transferId;
    /**
     * This is the database state when the row was bound, for example 100 while waiting. It is used
     * only in the recorded event.
     */
    final int status;
    final String fileName;
    final long fileSize;
    final int fileType;

    ReceiveFileRecordTask(ConversationAdapter adapter,
            long transferId, int status, String fileName, long fileSize, int fileType) {
        this.adapter = adapter;
        this.transferId = transferId;
        this.status = status;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    @Override
    protected Void doInBackground(Void... params) {
        TransferDatabase.markTransferring(adapter.context, transferId, 102, adapter.activity);
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("FileStatus", "" + status);
        params2.put("FileName", "" + fileName);
        params2.put("FileSize", "" + fileSize);
        params2.put("FileType", "" + fileType);
        UbRecorder.logEvent("ReceiveFile", params2);
        UbRecorder.startTimer("ReceiveFile");
        TransferManager transMgr = TransferManager.getInstance();
        FileTransferTask task = transMgr.getTask(transferId);
        if (task != null) {
            task.start(transMgr.getExecutor());
        }
        return null;
    }
}
