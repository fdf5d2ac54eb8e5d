/*
 * Runs a loop that polls the session every 1.5 s while session.running is set. Each round it
 * drains new messages and keeps, per source path, the larger transferSize among status 102 and 103
 * messages. The remaining new messages go to the callback on the handler thread one by one, and
 * then all pending messages go to the listener. pendingMessages and seenByPath are session state
 * cleared at the end of every round.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import cn.m15.gotransfer.sdk.entity.TransferMessage;

class TransferMsgPoller implements Runnable {
    final TransferSession session;

    TransferMsgPoller(TransferSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // running is read once per round, so the loop stops only after the current round and its
        // sleep.
        while (this.session.running) {
            ArrayList<TransferMessage> polledMsgs = this.session.drainMessages();
            this.session.pendingMessages.addAll(polledMsgs);
            LogUtil.logInfo("SyncTransferMsgPoller", "" + this.session.pendingMessages.size());
            Iterator iter = this.session.pendingMessages.iterator();
            while (iter.hasNext()) {
                TransferMessage pendingMsg = (TransferMessage) iter.next();
                if (pendingMsg != null && (pendingMsg.wholeStatus == 102 || pendingMsg.wholeStatus == 103)) {
                    String fileName = pendingMsg.srcPath;
                    if (this.session.seenByPath.containsKey(fileName)) {
                        TransferMessage existingMsg = (TransferMessage) this.session.seenByPath.get(fileName);
                        if (pendingMsg.transferSize > existingMsg.transferSize) {
                            this.session.seenByPath.put(fileName, pendingMsg);
                            // A smaller message is dropped only when a larger one for the same
                            // path comes later. Sizes 10 then 20 keep just 20, while 20 then 10
                            // keep both.
                            polledMsgs.remove(existingMsg);
                        }
                    } else {
                        this.session.seenByPath.put(fileName, pendingMsg);
                    }
                }
            }
            if (polledMsgs != null && polledMsgs.size() > 0) {
                if (this.session.callback != null) {
                    iter = polledMsgs.iterator();
                    while (iter.hasNext()) {
                        MsgDispatchTask task = new MsgDispatchTask(this, (TransferMessage) iter.next());
                        // The flag is reset before posting so that the spin below waits for this
                        // task.
                        this.session.dispatched = false;
                        this.session.handler.post(task);
                        // wait until the posted task has delivered the message
                        while (!this.session.dispatched) {
                        }
                    }
                }
                Iterator it = this.session.pendingMessages.iterator();
                while (it.hasNext()) {
                    TransferMessage msg = (TransferMessage) it.next();
                    if (msg != null) {
                        // The listener receives every pending message, including those dropped for
                        // the callback. It runs only when the batch is non-empty, and unlike
                        // callback it is not null-checked.
                        this.session.listener.onMessage(msg);
                    }
                }
            }
            // Because this is cleared every round, duplicates are detected only within one batch.
            this.session.seenByPath.clear();
            this.session.pendingMessages.clear();
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
