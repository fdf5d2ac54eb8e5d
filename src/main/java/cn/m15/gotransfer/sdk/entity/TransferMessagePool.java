/*
 * Fixed-capacity stack of reusable TransferMessage objects, guarded by the pool's monitor. obtain
 * pops the most recently recycled message, or allocates a new one when the stack is empty. recycle
 * pushes a message unless it is already pooled or the array is full, and in either of those cases
 * the message is simply not kept.
 */
package cn.m15.gotransfer.sdk.entity;

import java.util.List;

public class TransferMessagePool {

    private int count;
    private final TransferMessage[] pool;

    public TransferMessagePool(int maxPoolSize) {
        // Zero or negative sizes are rejected, since the array must hold at least one message.
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException(
                    "The max pool size must be > 0");
        }
        pool = new TransferMessage[maxPoolSize];
    }

    private boolean contains(TransferMessage message) {
        for (int i = 0; i < count; i++) {
            // The check compares identity, so a message recycled twice is stored only once.
            if (pool[i] == message) {
                return true;
            }
        }
        return false;
    }

    public synchronized TransferMessage obtain() {
        if (count > 0) {
            final TransferMessage message = pool[--count];
            // Clearing the vacated slot stops the array from holding a message that is now in use.
            pool[count] = null;
            message.reset();
            return message;
        }
        return new TransferMessage();
    }


    public synchronized void recycle(final TransferMessage message) {
        // Example with size 20: once 20 messages are pooled, a 21st is not stored and is left for
        // garbage collection.
        if (!contains(message) && count < pool.length) {
            message.reset();
            pool[count++] = message;
        }
    }


    /**
     * The whole list is recycled under one lock, since recycle re-enters the same monitor.
     */
    public synchronized void recycleAll(final List<TransferMessage> messages) {
        for (TransferMessage msg: messages) {
            recycle(msg);
        }
    }

}
