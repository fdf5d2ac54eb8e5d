/*
 * Receiver of transfer messages; TransferMsgPoller calls it on its own polling thread.
 */
package unnamed;

import cn.m15.gotransfer.sdk.entity.TransferMessage;

public interface MsgListener {
    void onMessage(TransferMessage transferMessage);
}
