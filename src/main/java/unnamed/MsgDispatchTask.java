/*
 * A Runnable posted to the session handler that hands one message to the session callback and then
 * sets dispatched. TransferMsgPoller spins on that flag before posting the next task, so messages
 * reach the callback one at a time and in order.
 */
package unnamed;

import cn.m15.gotransfer.sdk.entity.TransferMessage;

class MsgDispatchTask implements Runnable {
    final TransferMsgPoller poller;
    final TransferMessage message;

    MsgDispatchTask(TransferMsgPoller poller, TransferMessage message) {
        this.poller = poller;
        this.message = message;
    }

    @Override
    public void run() {
        this.poller.session.callback.onMessage(this.message);
        this.poller.session.dispatched = true;
    }
}
