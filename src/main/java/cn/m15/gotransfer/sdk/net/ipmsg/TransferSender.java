package cn.m15.gotransfer.sdk.net.ipmsg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The send side shared by all outgoing packets: each packet's target IP and file count. run keeps
 * going while packets are pending and stop was not called; ackPacket drops one packet (the
 * sender gave it up), stop(true) cancels every pending packet.
 */
public class TransferSender implements Runnable {
    public boolean syncMode;
    private IpMsgListener entityManager;
    private final Map<Long, String> targets = new LinkedHashMap<Long, String>();
    private final Map<Long, Integer> fileCounts = new LinkedHashMap<Long, Integer>();
    private volatile boolean running;
    private volatile boolean stopped;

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

    public synchronized void ackPacket(long packetNo) {
        targets.remove(packetNo);
        fileCounts.remove(packetNo);
        notifyAll();
    }

    public synchronized void stop(boolean cancel) {
        stopped = true;
        if (cancel && entityManager != null) {
            for (Long packetNo : targets.keySet()) {
                entityManager.onFileCancel(packetNo);
            }
        }
        targets.clear();
        fileCounts.clear();
        notifyAll();
    }

    @Override
    public void run() {
        running = true;
        try {
            synchronized (this) {
                // Offering each packet to its target and streaming its files is the transfer
                // engine's work (not written yet); until then the packets wait here.
                while (!stopped && !targets.isEmpty()) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        } finally {
            running = false;
        }
    }
}
