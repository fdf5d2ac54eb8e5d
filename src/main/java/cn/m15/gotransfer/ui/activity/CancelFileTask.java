/*
 * Cancels a transfer in the background, choosing its path by the net state captured at bind time.
 * It first drops the id from the entity TransferManager's active set. For 102 it cancels the
 * running FileTransferTask. For 103 or 101 it sends ackPacket through the ipmsg TransferManager,
 * and for 101 it also tells the peer through IpMsgEngine.cancelFile. Every path ends by turning
 * entity refresh off and marking the record 202 in TransferDatabase.
 */
package cn.m15.gotransfer.ui.activity;

import android.os.AsyncTask;

import cn.m15.gotransfer.sdk.database.TransferDatabase;
import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;
import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.UbRecorder;

class CancelFileTask extends AsyncTask<Void, Void, Void> {
    final CancelFileClickListener parent;

    CancelFileTask(CancelFileClickListener parent) {
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Two classes named TransferManager are in use. The entity one is written out in full
        // here; the ipmsg one is imported and used below.
        cn.m15.gotransfer.sdk.entity.TransferManager.getInstance().removeActiveId(parent.transferId);
        TransferManager transMgr = TransferManager.getInstance();
        if (parent.state == 102) {
            FileTransferTask task = transMgr.getTask(parent.transferId);
            // The cancel event is recorded only when a task exists to cancel.
            if (task != null) {
                task.cancel();
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("FileSize", "" + parent.fileSize);
                params1.put("FileName", "" + parent.fileName);
                params1.put("FileType", "" + parent.fileType);
                UbRecorder.logEvent("ClickCancelReceiveFile", params1);
            }
        } else if ((parent.state == 103) ||
                (parent.state == 101)) {
            transMgr.ackPacket(parent.transferId);
            if (parent.state == 103) {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("FileSize", "" + parent.fileSize);
                params2.put("FileName", "" + parent.fileName);
                params2.put("FileType", "" + parent.fileType);
                UbRecorder.logEvent("ClickCancelSendFile", params2);
            } else if (parent.state == 101) {
                HashMap<String, String> params3 = new HashMap<>();
                params3.put("FileSize", "" + parent.fileSize);
                params3.put("FileName", "" + parent.fileName);
                params3.put("FileType", "" + parent.fileType);
                UbRecorder.logEvent("ClickCancelSendFileOnAccept", params3);
                // savedPath is matched as a MAC against the engine's user list. The result is that
                // user's IP, or null when no user matches.
                String name = parent.adapter.findUserName(parent.savedPath);
                IpMsgEngine.getInstance().cancelFile(name, parent.transferId);
            }
        }
        EntityRefresher.getInstance().setRefresh(false);
        TransferDatabase.markCancelled(parent.adapter.context, parent.transferId,
                202, parent.adapter.activity);
        return null;
    }
}
