/*
 * Rejects an incoming file in the background. It records a rejection event and removes the id from
 * the entity TransferManager's active set. It then marks the record 204 in TransferDatabase and
 * tells the peer through IpMsgEngine.rejectFile, addressed by the IP found for the saved path.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.database.TransferDatabase;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;

import java.util.HashMap;
import java.util.Map;

import unnamed.UbRecorder;

class RejectFileTask extends AsyncTask<Void, Void, Void> {
    final RejectFileClickListener parent;

    RejectFileTask(RejectFileClickListener parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("FileSize", "" + parent.fileSize);
        params2.put("FileName", "" + parent.fileName);
        params2.put("FileType", "" + parent.fileType);
        UbRecorder.logEvent("ClickRejectReceiveFileOnAccept", params2);

        // update entity state
        TransferManager.getInstance().removeActiveId(parent.transferId);
        TransferDatabase.markRejected(parent.adapter.context, parent.transferId,
                204, parent.adapter.activity);
        // findUserName returns null when no known user has that MAC, and the null is then passed
        // on to rejectFile.
        String userName = parent.adapter.findUserName(parent.savedPath);
        IpMsgEngine.getInstance().rejectFile(userName, parent.transferId);
        return null;
    }
}
