/*
 * A process-wide singleton that sits between the queue of TransferMessage values in
 * TransferManager and the transfers table. Each drain copies the queue under the manager's lock.
 * It writes ordinary messages through TransferProvider and hands sync messages to TransferSession.
 * It then recycles the written messages and posts one change notice to the listener on the main
 * thread. Drains are serialized on the refresher's own lock, which also guards starting the single
 * polling thread; running and refresh are shared with that thread.
 */
package cn.m15.gotransfer.sdk.entity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m15.gotransfer.sdk.database.DataChangeListener;
import cn.m15.gotransfer.sdk.database.DbHelper;
import cn.m15.gotransfer.sdk.database.TransferProvider;
import cn.m15.gotransfer.sdk.net.ipmsg.FileTransferTask;
import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;

import java.util.ArrayList;

import unnamed.TransferSession;

/**
 * Moves the messages queued in TransferManager into the transfer records and tells the screen
 * that shows them; the messages of a sync go to the sync screen's TransferSession instead.
 * refresh(Context) drains once and starts a PollingTask thread, which drains every 1.5 s until
 * no packet is active and the queue is empty.
 */
public class EntityRefresher {
    private static EntityRefresher instance;

    /**
     * Set under the refresher's lock in refresh(Context) and cleared by a polling drain that finds
     * nothing to do, so at most one polling thread runs at a time.
     */
    volatile boolean running;
    /**
     * The application context, set by refresh(Context); until it is set, every drain returns at
     * once and messages stay queued.
     */
    private Context context;
    /**
     * Read on the main thread when a notice runs, so the listener set at that moment is the one
     * told.
     */
    private DataChangeListener listener;
    // false skips the change notice of the next drain (the caller tells the screen itself).
    private volatile boolean refresh = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private EntityRefresher() {
    }

    public static synchronized EntityRefresher getInstance() {
        if (instance == null) {
            instance = new EntityRefresher();
        }
        return instance;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * Drains the queue now and makes sure the polling thread runs.
     */
    public void refresh(Context context) {
        this.context = context.getApplicationContext();
        // The first drain runs on the calling thread with poll false, so it can never end the
        // polling itself.
        refresh(false);
        // The check and the set use the same lock that refresh(boolean) holds when it clears
        // running. A new request therefore either sees the old thread still polling, or starts a
        // new one after the old thread has stopped.
        synchronized (this) {
            if (!running) {
                running = true;
                new Thread(new PollingTask(this), "EntityRefresher").start();
            }
        }
    }

    /**
     * One drain. From the polling thread (poll true) it also ends polling once nothing is active
     * and nothing was queued. Drains run one at a time, so the records change in queue order.
     */
    public synchronized void refresh(boolean poll) {
        if (context == null) {
            return;
        }
        TransferManager manager = TransferManager.getInstance();
        ArrayList<TransferMessage> messages;
        // The copy is taken under the manager's lock, so it is a consistent snapshot of what
        // drainMessages returns.
        synchronized (manager) {
            messages = new ArrayList<TransferMessage>(manager.drainMessages());
        }
        if (messages.size() > 0) {
            ContentResolver resolver = context.getContentResolver();
            ArrayList<TransferMessage> saved = new ArrayList<TransferMessage>();
            for (TransferMessage message : messages) {
                // The messages of a sync belong to the sync screen, its offer first; the offer
                // also opens that screen (save).
                boolean sync = IpMsgEngine.getInstance().isSync(message.packetNo);
                // Example: a sync packet's offer (wholeStatus 100) is both saved, which sends the
                // broadcast, and posted to TransferSession; its later messages are only posted. A
                // non-sync message is only saved.
                if (!sync || message.wholeStatus == 100) {
                    save(resolver, message);
                }
                if (sync) {
                    TransferSession.getInstance().post(message);
                } else {
                    saved.add(message);
                }
            }
            // Only non-sync messages are recycled; sync messages have been handed to
            // TransferSession.
            manager.messagePool.recycleAll(saved);
            // One notice per drain, however many messages it wrote. A skip set with
            // setRefresh(false) is used up by this drain and reset.
            if (refresh) {
                notifyListener();
            } else {
                refresh = true;
            }
        } else if (poll && manager.getActiveCount() == 0) {
            running = false;
            // A skip asked for (CancelFileTask) that no drain used ends with the polling, so
            // that it does not swallow the notice of a later transfer.
            refresh = true;
        }
    }

    private void notifyListener() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the runnable runs, so a listener cleared in the meantime
                // gets nothing.
                DataChangeListener l = listener;
                if (l != null) {
                    l.onDataChanged();
                }
            }
        });
    }

    /**
     * wholeStatus 100 is a new incoming offer: a sync offer only opens the sync screen (through
     * the broadcast), any other gets one row per file. Otherwise the message updates the row of
     * its file (matched by packet_id and srcpath, while the row has not ended) and/or the
     * whole_status of the packet.
     */
    private void save(ContentResolver resolver, TransferMessage message) {
        String packetId = String.valueOf(message.packetNo);
        // For an offer, the receive broadcast goes out in every case. A sync packet's broadcast
        // carries the extras of the sync screen; any other offer's broadcast carries no extras,
        // and its rows are inserted before the broadcast is sent.
        if (message.wholeStatus == 100) {
            // This is the ipmsg TransferManager, which holds the tasks, not the entity
            // TransferManager whose queue is drained above.
            FileTransferTask task = cn.m15.gotransfer.sdk.net.ipmsg.TransferManager.getInstance().getTask(message.packetNo);
            Intent intent = new Intent("cn.m15.app.android.gotransfer.receivefile");
            if (task != null && task.sync) {
                intent.putExtra("isSync", true);
                intent.putExtra("isSend", false);
                intent.putExtra("packetNo", message.packetNo);
                intent.putExtra("ip", task.senderIp);
            } else if (message.files != null) {
                long now = System.currentTimeMillis();
                ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
                for (TransferFile file : message.files) {
                    // is_send is 0 and the sender's name goes into friend, because this phone
                    // receives.
                    rows.add(DbHelper.transferRow(message, file, 0, message.senderName, now));
                }
                resolver.bulkInsert(TransferProvider.CONTENT_URI, rows.toArray(new ContentValues[rows.size()]));
            }
            context.sendBroadcast(intent);
            return;
        }

        // A message about one file updates the row whose srcpath matches. Example: status 103,
        // with position set to transferSize bytes.
        if (message.srcPath != null) {
            ContentValues values = new ContentValues();
            values.put("status", message.status);
            // position moves only when the message also carries a whole status; with wholeStatus
            // 0, only status and the optional fields change.
            if (message.wholeStatus != 0) {
                values.put("position", message.transferSize);
            }
            if (message.localPath != null) {
                values.put("localpath", message.localPath);
            }
            // totalSize replaces file_size only when it is positive, so a 0 leaves the offered
            // size in place.
            if (message.totalSize > 0) {
                values.put("file_size", message.totalSize);
            }
            // A row that has ended (a cancel, say) keeps its end against messages queued before it.
            resolver.update(TransferProvider.CONTENT_URI, values, "packet_id=? AND srcpath=? AND status<200",
                    new String[]{packetId, message.srcPath});
        }

        // A packet-level change; one message can carry both a file update and this.
        if (message.wholeStatus != 0) {
            String[] args = new String[]{packetId};
            if (message.wholeStatus >= 200) {
                // The packet ended: files not finished take its end as their file code. The
                // packet codes 200 (skip), 201 (abort) and 205 (cancel) are other things as file
                // codes (received, sent, receive failed), so they become 203 (finished), 206
                // (failed) and 202 (cancelled).
                int fileStatus = message.wholeStatus;
                // Example: wholeStatus 201 sets every unfinished row to 206, and then sets
                // whole_status to 201.
                if (fileStatus == 200) {
                    fileStatus = 203;
                } else if (fileStatus == 201) {
                    fileStatus = 206;
                } else if (fileStatus == 205) {
                    fileStatus = 202;
                }
                ContentValues values = new ContentValues();
                values.put("status", fileStatus);
                // status<200 lets rows that already finished keep their own code.
                resolver.update(TransferProvider.CONTENT_URI, values, "packet_id=? AND status<200", args);
            }
            ContentValues values = new ContentValues();
            values.put("whole_status", message.wholeStatus);
            // whole_status<200 means a packet that has already ended keeps its first end against
            // any later one.
            resolver.update(TransferProvider.CONTENT_URI, values, "packet_id=? AND whole_status<200", args);
        }
    }
}
