/*
 * A single process-wide listener, stored in a static field, that the transfer engine calls through
 * getInstance at each step of a send. Each event carries the packet number so the listener can
 * match it with the earlier request. Implementations supply all five callbacks; nothing here
 * orders or buffers them.
 */
package unnamed;

import java.util.HashMap;

/**
 * Told by the transfer engine (FileSender) of each file send, for the usage statistics
 * (TransferStatistics): the request, then its outcome.
 */
public abstract class TransferEventCallback {
    
    /**
     * Process-wide callback, replaced by every setInstance call.
     */
    private static TransferEventCallback instance;
    
    /**
     * Returns null until setInstance has been called, so callers must handle that case.
     */
    public static TransferEventCallback getInstance() {
        return instance;
    }
    
    /**
     * Passing null clears the listener, after which getInstance returns null again.
     */
    public static void setInstance(TransferEventCallback instance) {
        TransferEventCallback.instance = instance;
    }
    
    /**
     * The send failed, for the reason given.
     */
    public abstract void onTransferFailed(long packetNo, String reason);

    
    /**
     * A send was offered to the peer at the address given, as a "transfer" or a "sync".
     */
    public abstract void onTransferRequested(long packetNo, String peerAddress, String source);

    /**
     * The details of a completed send, with its duration ("time", in milliseconds).
     */
    public abstract void onTransferTime(HashMap details);

    /**
     * The send completed.
     */
    public abstract void onTransferSucceeded(long packetNo);

    /**
     * The send was rejected or cancelled ("reject" or "cancel").
     */
    public abstract void onTransferCancelled(long packetNo, String reason);
    
}
