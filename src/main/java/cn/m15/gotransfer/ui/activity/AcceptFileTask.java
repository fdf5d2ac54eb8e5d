/*
 * Accepts an incoming file in the background. It records an accept event through UbRecorder with
 * the file's size, name and type, and marks the record 102 in TransferDatabase. It then starts the
 * matching FileTransferTask on the ipmsg TransferManager's executor.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.database.TransferDatabase;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.UbRecorder;

class AcceptFileTask extends AsyncTask<Void, Void, Void> {
    final AcceptFileClickListener parent;

    AcceptFileTask(AcceptFileClickListener parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("FileSize", "" + parent.fileSize);
        params2.put("FileName", "" + parent.fileName);
        params2.put("FileType", "" + parent.fileType);
        UbRecorder.logEvent("ClickAcceptReceiveFileOnAccept", params2);
        TransferDatabase.markTransferring(parent.adapter.context, parent.transferId, 102,
                parent.adapter.activity);
        TransferManager transMgr = TransferManager.getInstance();
        FileTransferTask task = transMgr.getTask(parent.transferId);
        // If the manager holds no task for this id, the record is still marked 102 but nothing is
        // started.
        if (task != null) {
            task.start(transMgr.getExecutor());
        }
        return null;
    }
}
