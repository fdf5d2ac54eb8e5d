package unnamed;

import android.app.Activity;
import android.os.Handler;

import cn.m15.gotransfer.sdk.entity.TransferManager;
import cn.m15.gotransfer.sdk.entity.TransferMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the transfer messages of a sync to one screen: a TransferMsgPoller thread takes the
 * queued messages from TransferManager every 1.5 s and hands them to the callback on the UI
 * thread; afterwards the messages go back to TransferManager's pool.
 */
public class TransferSession {
    private static TransferSession instance;

    volatile boolean running;
    volatile boolean dispatched;
    final TransferManager messageSource = TransferManager.getInstance();
    final List<TransferMessage> pendingMessages = new ArrayList<TransferMessage>();
    final Map<String, TransferMessage> seenByPath = new HashMap<String, TransferMessage>();
    volatile MsgListener callback;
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

    public void addListener(MsgListener listener) {
        this.callback = listener;
    }

    /**
     * Starts polling for the given screen; messages are delivered on its main thread.
     */
    public synchronized void attach(Activity activity) {
        handler = new Handler(activity.getMainLooper());
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new TransferMsgPoller(this), "SyncTransferMsgPoller");
            thread.start();
        }
    }

    public synchronized void stop() {
        running = false;
        // lets a poller waiting for a delivery finish its loop
        dispatched = true;
    }
}
