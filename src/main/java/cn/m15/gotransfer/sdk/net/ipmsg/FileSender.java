package cn.m15.gotransfer.sdk.net.ipmsg;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * One connection of the send side to the peer at address, for packet packetNo. FileSendRunnable
 * connects it under lock and registers the channel with selector for reading.
 */
class FileSender extends MessageTransport {
    final Object lock = new Object();
    SocketChannel channel;
    Selector selector;
    volatile boolean cancelled;
    long packetNo;
    volatile boolean running;
    InetSocketAddress address;

    FileSender(long packetNo, InetSocketAddress address, Selector selector) throws IOException {
        this.packetNo = packetNo;
        this.address = address;
        this.selector = selector;
        this.channel = SocketChannel.open();
    }

    /**
     * Connects blocking, then switches the channel to non-blocking for the selector.
     */
    void connect(SocketChannel socketChannel) throws IOException {
        running = true;
        socketChannel.configureBlocking(true);
        socketChannel.connect(address);
        socketChannel.configureBlocking(false);
    }

    /**
     * Closes the channel; with cancelKey its selection key is cancelled too.
     */
    void closeChannel(SocketChannel socketChannel, boolean cancelKey) {
        if (socketChannel == null) {
            return;
        }
        if (cancelKey && selector != null) {
            java.nio.channels.SelectionKey key = socketChannel.keyFor(selector);
            if (key != null) {
                key.cancel();
            }
        }
        try {
            socketChannel.close();
        } catch (IOException e) {
            Log.d(tag, "closeChannel: " + e.getMessage());
        }
    }

    /**
     * Raw data the peer sends is not expected on this side: it is read and dropped.
     */
    @Override
    protected void onCommand(SocketChannel socketChannel, int len) throws IOException {
        ByteBuffer skip = ByteBuffer.allocate(Math.min(Math.max(len, 0), 8192));
        int remaining = len;
        while (remaining > 0) {
            skip.clear();
            if (skip.capacity() > remaining) {
                skip.limit(remaining);
            }
            int cnt = socketChannel.read(skip);
            if (cnt == -1) {
                throw new java.net.SocketException("Connection is closed.");
            }
            remaining -= cnt;
        }
    }

    @Override
    protected void onMessage(SocketChannel socketChannel, byte[] msg) throws UnsupportedEncodingException {
        IpMsgCommand command = IpMsgJson.createCommand(new String(msg, "UTF-8"));
        Log.d(tag, "packet " + packetNo + " command " + command.commandNo);
        if (command.commandNo == 0x0205) {
            cancelled = true;
            closeChannel(socketChannel, true);
        }
    }
}
