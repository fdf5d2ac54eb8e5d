/*
 * Runs the link between phones on a single selector thread. start binds the listening socket and
 * spawns loop, which accepts connections, attaches a Connection to each and feeds every readable
 * key to its transport. Connection passes JSON commands to onCommand, which updates users, answers
 * entries and hands offers to onOffer, where a task may take the connection over. Outgoing
 * commands use short-lived blocking sockets of their own. start and stop replace the selector,
 * server and thread together under the engine's lock, and listener events are posted to the main
 * looper.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.m15.gotransfer.GoTransferService;
import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AppConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The engine of the protocol between phones: the peer list, the listeners and the packet numbers
 * of file offers. The users map is keyed by MAC, its values are TUser. Each offer made through
 * nextPacketNo is kept under its packet number until it is rejected, cancelled or reset.
 * <p>
 * The engine: one TCP port (AppConfig.getTransferPort) on every phone, framed by MessageTransport,
 * commands built by IpMsgJson. reset (re)starts it: it listens on the phone's own address (the
 * Wi-Fi address of a phone that joined a hotspot, else the hotspot host address; only that
 * address when it is a loopback one, else every interface), and a phone that is not the host
 * tells the host it is there (0x0201); the host answers the same way. A peer is keyed by MAC and
 * reached at the IP it connects from (the host: the host-address setting). An offer (0x0203)
 * arrives on a connection that stays open: the offer's FileTransferTask takes it over, answers
 * on it (accept 0x0204, reject 0x0206, cancel 0x0209) and receives the files on it. stop sends
 * the leave command (0x020A) to the peers and closes every socket.
 */
public class IpMsgEngine {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static IpMsgEngine instance;

    /**
     * Concurrent because the selector thread writes it while other threads read it through
     * getUsers, isSync and stop.
     */
    private final Map<String, TUser> users = new ConcurrentHashMap<String, TUser>();
    /**
     * Copy-on-write lets post iterate on the main thread while other threads add or remove
     * listeners.
     */
    private final CopyOnWriteArrayList<IpMsgListener> listeners = new CopyOnWriteArrayList<IpMsgListener>();
    private final CopyOnWriteArrayList<IpMsgEngineListener> connectionListeners = new CopyOnWriteArrayList<IpMsgEngineListener>();
    /**
     * Keyed by the numbers nextPacketNo hands out; entries leave through rejectFile, cancelFile,
     * cancel or reset.
     */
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

    private IpMsgEngine() {
    }

    public static synchronized IpMsgEngine getInstance() {
        if (instance == null) {
            instance = new IpMsgEngine();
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

    public void addListener(IpMsgEngineListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeListener(IpMsgListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(IpMsgEngineListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Forgets the peers and the offers not answered yet and starts the engine again on the
     * current network; the listeners stay.
     */
    public void reset() {
        // stop runs before the clear so that the leave command still reaches the peers about to be
        // forgotten.
        stop();
        users.clear();
        offers.clear();
        start();
    }

    /**
     * Numbers a new file offer of files to the peer at ip and keeps it until it is answered.
     */
    public long nextPacketNo(boolean sync, String ip, String message, int flags, ArrayList<TransferFile> files) {
        // incrementAndGet gives concurrent callers distinct numbers; the first is the start time
        // plus one.
        long no = packetNo.incrementAndGet();
        offers.put(no, new Offer(sync, ip, message, flags, files));
        return no;
    }

    Offer getOffer(long packetNo) {
        return offers.get(packetNo);
    }

    /**
     * Whether the packet is a sync: offered by this phone in sync mode, or a sync offer received.
     */
    public boolean isSync(long packetNo) {
        Offer offer = offers.get(packetNo);
        FileTransferTask task = TransferManager.getInstance().getTask(packetNo);
        // An offer made by this phone is found in offers; a received one is known only through its
        // task.
        return offer != null ? offer.sync : task != null && task.sync;
    }

    /**
     * The receiver turns the offer down: the reject goes back on the offer's connection.
     */
    public void rejectFile(String ip, long packetNo) {
        offers.remove(packetNo);
        FileTransferTask task = TransferManager.getInstance().getTask(packetNo);
        if (task != null) {
            task.reject();
        }
    }

    /**
     * The sender withdraws an offer not accepted yet.
     */
    public void cancelFile(String ip, long packetNo) {
        offers.remove(packetNo);
        TransferManager.getInstance().ackPacket(packetNo);
    }

    /**
     * Either side stops a sync transfer.
     */
    public void cancel(String ip, long packetNo) {
        offers.remove(packetNo);
        FileTransferTask task = TransferManager.getInstance().getTask(packetNo);
        if (task != null) {
            task.cancel();
        } else {
            TransferManager.getInstance().ackPacket(packetNo);
        }
    }

    // ---- the engine

    private ServerSocketChannel server;
    private Selector selector;
    private Thread thread;
    private Handler handler;

    /** The phone's own address: its Wi-Fi address when it joined a network, else the host's. */
    static String ownAddress() {
        Context context = AppConfig.getInstance().getContext();
        WifiManager wifi = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return AppConfig.getInstance().getHostAddress();
        }
        return (ip & 255) + "." + (ip >> 8 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 24 & 255);
    }

    static String ownMac() {
        Context context = AppConfig.getInstance().getContext();
        WifiManager wifi = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Android answers this when the MAC is not available.
        return mac == null ? "02:00:00:00:00:00" : mac;
    }

    static InetSocketAddress peerAddress(String ip) {
        return new InetSocketAddress(ip, AppConfig.getInstance().getTransferPort());
    }

    /**
     * On a loopback address the connection leaves from the phone's own address, so that the peer
     * sees it coming from there (as it would on a Wi-Fi network).
     */
    static void bindLocal(SocketChannel channel) throws IOException {
        InetAddress own = InetAddress.getByName(ownAddress());
        if (own.isLoopbackAddress()) {
            // Port 0 lets the system pick a free local port.
            channel.bind(new InetSocketAddress(own, 0));
        }
    }

    /**
     * Listens on the own address and, on a phone that is not the host, tells the host.
     */
    private synchronized void start() {
        try {
            String own = ownAddress();
            InetAddress address = InetAddress.getByName(own);
            selector = Selector.open();
            server = ServerSocketChannel.open();
            // Lets reset bind the same port again while the previous socket may still be
            // lingering.
            server.setOption(java.net.StandardSocketOptions.SO_REUSEADDR, true);
            // A null address binds the wildcard address, that is, every interface.
            server.bind(new InetSocketAddress(address.isLoopbackAddress() ? address : null,
                    AppConfig.getInstance().getTransferPort()));
            server.configureBlocking(false);
            server.register(selector, SelectionKey.OP_ACCEPT);
            // The captured selector lets loop keep its own selector even after a later start
            // replaces the field.
            final Selector sel = selector;
            // The host does not announce; it only answers the entries of phones that joined it.
            final boolean host = own.equals(AppConfig.getInstance().getHostAddress());
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop(sel, host);
                }
            }, "IpMsgEngine");
            thread.setDaemon(true);
            thread.start();
            post(0, null);
        } catch (IOException e) {
            Log.d("IpMsgEngine", "start: " + e);
            // On failure, whatever was opened is closed, no thread runs and no event is posted.
            closeQuietly();
        }
    }

    /**
     * Tells the peers this phone leaves and closes every socket of the engine, the send side's
     * too.
     */
    public void stop() {
        // The snapshot is taken before anything is cleared, so reset's clear cannot empty it
        // first.
        final ArrayList<TUser> peers = new ArrayList<TUser>(users.values());
        final String exit = IpMsgJson.buildExit(ownMac());
        // Off the caller's thread, which may be the main one.
        Thread leave = new Thread(new Runnable() {
            @Override
            public void run() {
                for (TUser user : peers) {
                    send(user.getIp(), exit);
                }
            }
        }, "IpMsgEngineLeave");
        leave.start();
        try {
            // stop waits at most 3 s for the leave commands and then goes on even if some are
            // still being sent.
            leave.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        TransferManager.getInstance().cancelTransfer(false);
        Thread t;
        // Under the engine's lock, so start cannot interleave; closing the selector makes loop
        // leave its while loop or throw ClosedSelectorException.
        synchronized (this) {
            t = thread;
            thread = null;
            closeQuietly();
        }
        // When stop runs on the engine thread itself, joining would only wait out the whole
        // timeout.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void closeQuietly() {
        try {
            if (selector != null) {
                // Every registered channel is closed: the server and each accepted connection,
                // including those handed to tasks.
                for (SelectionKey key : selector.keys()) {
                    key.channel().close();
                }
                selector.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException | java.nio.channels.ClosedSelectorException e) {
            Log.d("IpMsgEngine", "close: " + e);
        }
        // The fields are cleared so that a later stop or close finds nothing left to close.
        selector = null;
        server = null;
    }

    private void loop(Selector sel, boolean host) {
        // announce runs on the engine thread before the first select, so accepting waits for its
        // connect timeout of up to 5 s and the host's reply.
        if (!host) {
            announce();
        }
        try {
            while (sel.isOpen()) {
                // The 500 ms timeout makes the loop recheck isOpen regularly after stop closes the
                // selector.
                sel.select(500);
                if (!sel.isOpen()) {
                    break;
                }
                Iterator<SelectionKey> it = sel.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // Removed from the selected set, so the key is reported again only on new
                    // readiness.
                    it.remove();
                    if (!key.isValid()) {
                        continue;
                    }
                    if (key.isAcceptable()) {
                        SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
                        if (channel != null) {
                            channel.configureBlocking(false);
                            // Each accepted connection starts with a Connection; onOffer may
                            // replace that attachment with the offer's task.
                            channel.register(sel, SelectionKey.OP_READ, new Connection(this));
                        }
                    } else if (key.isReadable()) {
                        // The attachment decides whether frames go to a Connection or to a
                        // FileTransferTask.
                        MessageTransport transport = (MessageTransport) key.attachment();
                        try {
                            transport.readMessage((SocketChannel) key.channel());
                        } catch (IOException | RuntimeException e) {
                            // A failing connection is dropped on its own without stopping the
                            // loop, and a task on it learns of this through onClosed.
                            key.cancel();
                            key.channel().close();
                            if (transport instanceof FileTransferTask) {
                                ((FileTransferTask) transport).onClosed(new IOException(e));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.nio.channels.ClosedSelectorException e) {
            Log.d("IpMsgEngine", "loop: " + e);
            synchronized (this) {
                // The abort is reported only while this loop's selector is still the current one;
                // stop clears the field and reset replaces it, so an intended end posts nothing.
                if (sel == selector) {
                    post(2, null);
                }
            }
        }
    }

    /**
     * Tells the host this phone is there; the host's answer on the same connection makes it a
     * peer.
     */
    private void announce() {
        String host = AppConfig.getInstance().getHostAddress();
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            bindLocal(channel);
            channel.socket().connect(peerAddress(host), 5000);
            Connection connection = new Connection(this);
            // Here answer is false, which marks a first entry, so the host replies with its own
            // entry.
            connection.writeMessage(channel, (byte) 1, IpMsgJson.buildEntry(AppConfig.getInstance().userName,
                    ownMac(), false).getBytes("UTF-8"));
            // The host's reply goes through Connection to onCommand, which registers the host
            // under its MAC at the address this channel connected to.
            connection.readMessage(channel);
        } catch (IOException e) {
            Log.d("IpMsgEngine", "announce to " + host + ": " + e);
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sends one command to the peer at ip on a connection of its own; gives up quietly.
     */
    private void send(String ip, String command) {
        // Peers without an IP are skipped.
        if (ip == null) {
            return;
        }
        // A fresh connection carries one command and is closed by try-with-resources; the 2 s
        // connect timeout keeps stop's leave loop short.
        try (SocketChannel channel = SocketChannel.open()) {
            bindLocal(channel);
            channel.socket().connect(peerAddress(ip), 2000);
            new Connection(this).writeMessage(channel, (byte) 1, command.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.d("IpMsgEngine", "send to " + ip + ": " + e);
        }
    }

    /**
     * Tells the connection listeners on the main thread: 0 started, 1 peers changed, 2 aborted.
     */
    private void post(final int event, final Map peers) {
        synchronized (this) {
            if (handler == null) {
                // The main looper makes every listener call run on the main thread.
                handler = new Handler(Looper.getMainLooper());
            }
        }
        // Callers pass a copy of users, so main-thread listeners see a snapshot taken when the
        // event happened.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IpMsgEngineListener listener : connectionListeners) {
                    if (event == 0) {
                        listener.onStarted();
                    } else if (event == 1) {
                        listener.onPeersChanged(peers);
                    } else {
                        listener.onAborted();
                    }
                }
            }
        });
    }

    /**
     * A command that arrived on a connection the engine accepted (or on the host's answer).
     */
    void onCommand(SocketChannel channel, IpMsgCommand command) throws IOException {
        JSONObject json = command.json;
        // The peer is recorded at the address it connects from; bindLocal makes that the sender's
        // own address even on loopback.
        String ip = ((InetSocketAddress) channel.socket().getRemoteSocketAddress()).getAddress().getHostAddress();
        switch (command.commandNo) {
            case 0x0201: {
                TUser user = new TUser();
                user.setUserName(json.optString("userName"));
                user.setAlias(json.optString("userName"));
                user.setMac(json.optString("macAddress"));
                user.setIp(ip);
                user.setHostName(ip);
                // A peer that enters again under the same MAC replaces its earlier entry, with the
                // new IP.
                users.put(user.getMac(), user);
                // Only a first entry is answered; answering an answer would send entries back and
                // forth for ever.
                if (!json.optBoolean("answer")) {
                    new Connection(this).writeMessage(channel, (byte) 1, IpMsgJson.buildEntry(
                            AppConfig.getInstance().userName, ownMac(), true).getBytes("UTF-8"));
                }
                post(1, new HashMap(users));
                break;
            }
            case 0x020A:
                // The listeners are told only when a known peer actually left.
                if (users.remove(json.optString("macAddress")) != null) {
                    post(1, new HashMap(users));
                }
                break;
            case 0x0203:
                onOffer(channel, ip, json);
                break;
            default:
                Log.d("IpMsgEngine", "command " + command.commandNo + " from " + ip + " dropped");
        }
    }

    /**
     * An offer: the listeners get it as a GroupInfo from the peer at ip; the offer's
     * FileTransferTask (made by a listener) takes the connection over.
     */
    private void onOffer(SocketChannel channel, String ip, JSONObject json) {
        // The packet number travels in the offer's "filePath" field, and a missing one gives 0; a
        // non-numeric value throws NumberFormatException out of onMessage.
        long no = Long.parseLong(json.optString("filePath", "0"));
        ArrayList<TransferFile> files = new ArrayList<TransferFile>();
        JSONArray list = json.optJSONArray("fileList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            TransferFile file = new TransferFile();
            file.name = item.optString("fileName");
            file.path = item.optString("filePath");
            file.fileType = item.optInt("fileType");
            file.size = item.optLong("fileSize");
            file.lastModified = item.optLong("lastModify");
            file.itemsCount = item.optInt("itemsCount");
            files.add(file);
        }
        GroupInfo group = new GroupInfo(no, null, null);
        // The last peer with a matching IP wins; with no match the MAC and name stay null.
        for (TUser user : users.values()) {
            if (ip.equals(user.getIp())) {
                group.macAddress = user.getMac();
                group.senderName = user.getAlias();
            }
        }
        if (json.optBoolean("isSync")) {
            group.extras.put("isSync", Boolean.TRUE);
            group.extras.put("sdcardPaths", json.optString("sdcardPaths"));
        }
        // The listeners run synchronously on the selector thread before the lookup below, so a
        // task made by one of them is found right away.
        for (IpMsgListener listener : listeners) {
            listener.onFileOffer(group, files);
        }
        FileTransferTask task = TransferManager.getInstance().getTask(no);
        if (task != null) {
            // The task gets the channel before the attachment changes, so its accept goes out on
            // this connection and from the next read on the frames reach it.
            task.channel = channel;
            SelectionKey key = channel.keyFor(selector);
            if (key != null) {
                key.attach(task);
            }
        }
        // The transfer service writes the offer to the records and tells the screens.
        Context context = AppConfig.getInstance().getContext();
        context.startService(new Intent(context, GoTransferService.class).putExtra("type", 1));
    }

    /**
     * A connection the engine accepted, until an offer's task takes it over.
     */
    static class Connection extends MessageTransport {
        final IpMsgEngine engine;

        Connection(IpMsgEngine engine) {
            this.engine = engine;
        }

        @Override
        protected void onCommand(SocketChannel socketChannel, int len) throws IOException {
            // Data frames on a connection no task has taken are read and dropped to keep the
            // framing aligned.
            FileTransferTask.skip(socketChannel, len);
        }

        @Override
        protected void onMessage(SocketChannel socketChannel, byte[] msg) throws UnsupportedEncodingException {
            try {
                engine.onCommand(socketChannel, IpMsgJson.createCommand(new String(msg, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // It is rethrown as it is, because onMessage may only throw
                // UnsupportedEncodingException.
                throw e;
            } catch (IOException e) {
                // A failed answer to an entry is only logged, and the connection stays registered.
                Log.d("IpMsgEngine", "answer: " + e);
            }
        }
    }
}
