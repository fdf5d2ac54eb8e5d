/*
 * A lazily created singleton whose inbox is filled by post and emptied in one batch by
 * drainMessages. Two locks are in play: inbox guards the message list, and the session itself
 * guards attach and stop. The volatile flags and the callback let the poller thread see changes
 * made on other threads. attach must run before messages can be delivered, and stop hands any
 * undelivered messages back to TransferManager's pool.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import cn.m15.gotransfer.sdk.entity.EntityRefresher;
import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.entity.TransferMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the transfer messages of a sync to one screen: EntityRefresher, which drains
 * TransferManager's queue, hands over the messages of sync packets (post), and a TransferMsgPoller
 * thread takes them every 1.5 s and hands them to the callback on the UI thread; afterwards the
 * messages go back to TransferManager's pool.
 */
public class TransferSession {
    /**
     * Created on first use inside synchronized getInstance, so only one session exists.
     */
    private static TransferSession instance;

    /**
     * Cleared by stop; volatile so the poller thread sees the change without locking.
     */
    volatile boolean running;
    volatile boolean dispatched;
    final TransferManager messageSource = TransferManager.getInstance();
    final List<TransferMessage> pendingMessages = new ArrayList<TransferMessage>();
    /** The messages of sync packets handed over, in queue order, until the poller takes them. */
    private final ArrayList<TransferMessage> inbox = new ArrayList<TransferMessage>();
    final Map<String, TransferMessage> seenByPath = new HashMap<String, TransferMessage>();
    /**
     * A single slot: each addListener call replaces the previous listener.
     */
    volatile MsgListener callback;
    /**
     * Replaced on every attach, so deliveries go to the looper of the most recently attached
     * screen.
     */
    Handler handler;
    /** Runs on the poller thread once the messages have been delivered: returns them to the pool. */
    final MsgListener listener = new MsgListener() {
        @Override
        public void onMessage(TransferMessage transferMessage) {
            messageSource.messagePool.recycle(transferMessage);
        }
    };
    private Thread thread;

    public static synchronized TransferSession getInstance() {
        if (instance == null) {
            instance = new TransferSession();
        }
        return instance;
    }

    /**
     * A message of a sync packet, from EntityRefresher. The offer of a received sync comes before
     * its screen is attached, and waits here for it.
     */
    public void post(TransferMessage message) {
        synchronized (inbox) {
            inbox.add(message);
        }
    }

    ArrayList<TransferMessage> drainMessages() {
        synchronized (inbox) {
            // Copy and clear happen under one lock, so a message posted concurrently lands in
            // either this batch or the next, never in both and never lost.
            ArrayList<TransferMessage> messages = new ArrayList<TransferMessage>(inbox);
            inbox.clear();
            return messages;
        }
    }

    public void addListener(MsgListener listener) {
        this.callback = listener;
    }

    /**
     * Starts polling for the given screen; messages are delivered on its main thread.
     */
    public synchronized void attach(Activity activity) {
        handler = new Handler(activity.getMainLooper());
        running = true;
        // A second attach while the poller is still alive reuses that thread instead of starting
        // another.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new TransferMsgPoller(this), "SyncTransferMsgPoller");
            thread.start();
        }
        // The drain that hands the messages over runs while the screen waits for them.
        EntityRefresher.getInstance().refresh(activity);
    }

    public synchronized void stop() {
        running = false;
        // lets a poller waiting for a delivery finish its loop
        dispatched = true;
        // What is left belongs to the sync that ended, not to the next one.
        messageSource.messagePool.recycleAll(drainMessages());
    }
}
