/*
 * Connects a FileSender's channel on a worker thread while holding the sender's lock. If the
 * sender was cancelled meanwhile, it writes an abort message and closes the channel; otherwise it
 * registers the channel for reads on the sender's selector with the sender attached. Any exception
 * reports a failure for the packet and closes the channel.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.util.Log;

import java.nio.channels.SelectionKey;

import unnamed.TransferEventCallback;

class FileSendRunnable implements Runnable {
    final FileSender sender;

    FileSendRunnable(FileSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        synchronized (sender.lock) {
            try {

                sender.connect(sender.channel);

                if (sender.cancelled) {
                    // Send aborting command and close the channel.
                    String abortCmd = IpMsgJson.buildFileAbort(null);
                    sender.writeMessage(sender.channel, (byte) 1, abortCmd.getBytes("UTF-8"));
                    sender.closeChannel(sender.channel, true);
                } else {
                    // Register reading event listener
                    sender.channel.register(sender.selector, SelectionKey.OP_READ).attach(sender);
                }

            } catch (Exception e) {
                Log.d(sender.tag, "FileSendThread#run: " + e.getMessage());
                TransferEventCallback.getInstance().onTransferFailed(sender.packetNo, e.getMessage());
                // Close the channel.
                sender.closeChannel(sender.channel, true);
            }

            // This is cleared inside the lock on both the success and the failure path, since the
            // catch does not rethrow.
            sender.running = false;
        }
    }

}
