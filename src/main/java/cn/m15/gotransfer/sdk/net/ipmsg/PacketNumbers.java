package cn.m15.gotransfer.sdk.net.ipmsg;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The peer list, the listeners and the packet numbers of file offers. The users map is keyed by
 * MAC, its values are TUser. Each offer made through nextPacketNo is kept under its packet number
 * until it is rejected, cancelled or reset.
 */
public class PacketNumbers {
    private static PacketNumbers instance;

    private final Map<String, TUser> users = new ConcurrentHashMap<String, TUser>();
    private final CopyOnWriteArrayList<IpMsgListener> listeners = new CopyOnWriteArrayList<IpMsgListener>();
    private final CopyOnWriteArrayList<IpMsgListener2> connectionListeners = new CopyOnWriteArrayList<IpMsgListener2>();
    private final Map<Long, Offer> offers = new ConcurrentHashMap<Long, Offer>();
    // Packet numbers start at the current time so that they do not repeat those of earlier runs,
    // which the transfer records keep.
    private final AtomicLong packetNo = new AtomicLong(System.currentTimeMillis());

    /**
     * One file offer: the peer's IP, sync mode, the message text and flags, and the files.
     */
    static class Offer {
        final boolean sync;
        final String ip;
        final String message;
        final int flags;
        final ArrayList<TransferFile> files;

        Offer(boolean sync, String ip, String message, int flags, ArrayList<TransferFile> files) {
            this.sync = sync;
            this.ip = ip;
            this.message = message;
            this.flags = flags;
            this.files = files;
        }
    }

    private PacketNumbers() {
    }

    public static synchronized PacketNumbers getInstance() {
        if (instance == null) {
            instance = new PacketNumbers();
        }
        return instance;
    }

    public Map getUsers() {
        return users;
    }

    /**
     * A listener is added once, however often it is passed in.
     */
    public void addListener(IpMsgListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void addListener(IpMsgListener2 listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeListener(IpMsgListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(IpMsgListener2 listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Forgets the peers and the offers not answered yet; the listeners stay.
     */
    public void reset() {
        users.clear();
        offers.clear();
    }

    /**
     * Numbers a new file offer of files to the peer at ip and keeps it until it is answered.
     */
    public long nextPacketNo(boolean sync, String ip, String message, int flags, ArrayList<TransferFile> files) {
        long no = packetNo.incrementAndGet();
        offers.put(no, new Offer(sync, ip, message, flags, files));
        return no;
    }

    /**
     * The receiver turns the offer down.
     */
    public void rejectFile(String ip, long packetNo) {
        offers.remove(packetNo);
    }

    /**
     * The sender withdraws an offer not accepted yet.
     */
    public void cancelFile(String ip, long packetNo) {
        offers.remove(packetNo);
    }

    /**
     * Either side stops a sync transfer.
     */
    public void cancel(String ip, long packetNo) {
        offers.remove(packetNo);
    }
}
