/*
 * Drives every outgoing packet from one thread. setTargetAddress queues a packet number with its
 * peer IP, and run turns each queued packet into a FileSender bound to a shared Selector. It then
 * polls that selector every 200 ms and hands readable channels to their sender. The targets,
 * fileCounts and senders maps are guarded by this object's monitor. A packet moves from targets to
 * senders when it is offered, and leaves senders once idle finds it ended. stop and ackPacket may
 * be called from other threads while run is looping.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.StorageUtil;

/**
 * The send side shared by all outgoing packets: each packet's target IP and file count. run keeps
 * going while packets are pending and stop was not called; ackPacket drops one packet (the
 * sender gave it up), stop(true) cancels every pending packet.
 * <p>
 * run offers each pending packet to its target through a FileSender (FileSendRunnable connects
 * it and registers it with this sender's selector) and reads the peers' answers until every
 * packet has ended.
 */
public class TransferSender implements Runnable {
    /**
     * Copied into each FileSender's sync flag when nextSender builds it, so a change affects only
     * packets not offered yet.
     */
    public boolean syncMode;
    private IpMsgListener entityManager;
    /**
     * Packets not yet offered, mapped to the peer IP string, in insertion order; nextSender
     * removes an entry as soon as it builds that packet's sender.
     */
    private final Map<Long, String> targets = new LinkedHashMap<Long, String>();
    private final Map<Long, Integer> fileCounts = new LinkedHashMap<Long, Integer>();
    /**
     * Offered packets, keyed by packet number. An entry stays until idle sees its sender ended,
     * which keeps nextSender from offering the same packet twice.
     */
    private final Map<Long, FileSender> senders = new LinkedHashMap<Long, FileSender>();
    private volatile boolean running;
    /**
     * Never reset in this class, so after stop any later run leaves its loop at once.
     */
    private volatile boolean stopped;
    /**
     * Opened by run and null before then; stop closes it, which ends the run through
     * ClosedSelectorException or an IOException.
     */
    private Selector selector;

    public TransferSender() {
    }

    public void setEntityManager(IpMsgListener entityManager) {
        this.entityManager = entityManager;
    }

    public synchronized void setTargetAddress(long packetNo, String ip) {
        targets.put(packetNo, ip);
        notifyAll();
    }

    public synchronized void setFileCount(long packetNo, int count) {
        fileCounts.put(packetNo, count);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * A packet not offered yet simply disappears. An offered one is cancelled, but its FileSender
     * stays in senders until idle sees it ended.
     */
    public synchronized void ackPacket(long packetNo) {
        targets.remove(packetNo);
        fileCounts.remove(packetNo);
        FileSender sender = senders.get(packetNo);
        if (sender != null) {
            sender.cancel();
        }
        notifyAll();
    }

    /**
     * With cancel true, only packets still waiting in targets are reported through onFileCancel.
     * Offered senders are marked cancelled, ended and closed without that callback.
     */
    public synchronized void stop(boolean cancel) {
        stopped = true;
        if (cancel && entityManager != null) {
            for (Long packetNo : targets.keySet()) {
                entityManager.onFileCancel(packetNo);
            }
        }
        targets.clear();
        fileCounts.clear();
        for (FileSender sender : senders.values()) {
            sender.cancelled = true;
            sender.end();
            sender.closeChannel(sender.channel, true);
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                Log.d("TransferSender", "stop: " + e);
            }
        }
        notifyAll();
    }

    /**
     * The next packet not offered yet, as a connected FileSender, or null.
     */
    private synchronized FileSender nextSender() throws IOException {
        // Returns right after removing an entry, so the removal never disturbs a continuing
        // iteration.
        for (Map.Entry<Long, String> target : targets.entrySet()) {
            long packetNo = target.getKey();
            if (senders.containsKey(packetNo)) {
                continue;
            }
            IpMsgEngine.Offer offer = IpMsgEngine.getInstance().getOffer(packetNo);
            FileSender sender = new FileSender(packetNo, IpMsgEngine.peerAddress(target.getValue()), selector);
            // With no offer registered for the packet, the sender gets an empty file list instead
            // of null.
            sender.files = offer != null ? offer.files : new ArrayList();
            sender.sync = syncMode;
            sender.sdcardPaths = TextUtils.join(",", StorageUtil.getStoragePaths(AppConfig.getInstance().getContext()));
            sender.listener = entityManager;
            sender.executor = TransferManager.getInstance().getExecutor();
            sender.transferInfo = (HashMap) TransferManager.getInstance().transferInfos.get(packetNo);
            senders.put(packetNo, sender);
            targets.remove(packetNo);
            return sender;
        }
        return null;
    }

    /**
     * Ends the run once nothing is pending; decided under the lock that setTargetAddress takes,
     * so a packet added meanwhile is either seen here or finds the sender not running.
     */
    private synchronized boolean idle() {
        // Ended senders are purged first, so a finished packet does not keep the run alive.
        Iterator<FileSender> it = senders.values().iterator();
        while (it.hasNext()) {
            if (it.next().isEnded()) {
                it.remove();
            }
        }
        // Example: targets is empty and one sender is still transferring, so this gives false and
        // the loop goes on; once that sender ends, it gives true.
        if ((targets.isEmpty() && senders.isEmpty()) || stopped) {
            running = false;
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        // Only one run at a time: a second thread calling run while the first is active returns
        // immediately.
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        try {
            selector = Selector.open();
            while (!stopped && !idle()) {
                FileSender sender;
                // All pending packets are offered before waiting on the selector. FileSendRunnable
                // runs inline on this thread, not on an executor.
                while ((sender = nextSender()) != null) {
                    new FileSendRunnable(sender).run();
                    // If the connect left the channel closed without a cancel, the sender is told
                    // it closed, with a null cause.
                    if (!sender.channel.isOpen() && !sender.cancelled) {
                        sender.onClosed(null);
                    }
                }
                // The 200 ms timeout makes the loop notice newly queued packets, stop and ended
                // senders even when no peer sends anything.
                selector.select(200);
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Removed from the selected set so the same key is not handled again after the
                    // next select.
                    it.remove();
                    FileSender s = (FileSender) key.attachment();
                    try {
                        if (key.isValid() && key.isReadable()) {
                            s.readMessage(s.channel);
                        }
                    } catch (IOException | RuntimeException e) {
                        if (!s.isEnded()) {
                            s.onClosed(new IOException(e));
                        }
                        s.closeChannel(s.channel, true);
                    }
                }
            }
        } catch (IOException | java.nio.channels.ClosedSelectorException e) {
            Log.d("TransferSender", "run: " + e);
        } finally {
            // Clears running on every exit path, so a later run call can start again.
            running = false;
        }
    }
}
