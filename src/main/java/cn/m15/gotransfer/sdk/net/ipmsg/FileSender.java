/*
 * Drives the send side of one packet over a single SocketChannel that two threads share. connect
 * runs first, from FileSendRunnable. onMessage and onCommand are then driven through
 * MessageTransport as the peer writes. An executor thread runs stream once the peer accepts. end()
 * decides which outcome wins (complete, reject, cancel or failure), so the listener and the
 * statistics hear of exactly one end. cancelled and streaming settle which thread sends the cancel
 * to the peer.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.util.Log;

import cn.m15.gotransfer.sdk.entity.TransferFile;
import cn.m15.gotransfer.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import unnamed.TransferEventCallback;

/**
 * One connection of the send side to the peer at address, for packet packetNo. FileSendRunnable
 * connects it under lock and registers the channel with selector for reading.
 * <p>
 * connect also sends the offer (0x0203). The peer answers on the connection: accept (0x0204)
 * starts streaming the files on the executor, each as its file info (0x0207) and data frames
 * (header type 0, onFileSend after each), a folder as the files it holds; the peer's status
 * (0x0208) after the last file completes the packet; reject (0x0206) and cancel (0x0209) end it. The usage statistics
 * (TransferEventCallback) hear of the request, the success with its time, the failure and the cancel.
 */
class FileSender extends MessageTransport {
    /**
     * Bytes of file data per frame; the frame buffer is this plus 32 bytes of header space.
     */
    static final int CHUNK = 64 * 1024;
    final Object lock = new Object();
    SocketChannel channel;
    Selector selector;
    /**
     * Set by cancel on this side, or by a reject or cancel from the peer; stream checks it before
     * every chunk.
     */
    volatile boolean cancelled;
    long packetNo;
    volatile boolean running;
    InetSocketAddress address;
    ArrayList<TransferFile> files;
    boolean sync;
    /**
     * Used only for a sync, where it goes into the offer.
     */
    String sdcardPaths;
    ExecutorService executor;
    HashMap transferInfo;
    /**
     * True from the peer's accept until stream returns. While it is true, cancel leaves telling
     * the peer to stream, so the cancel command never lands in the middle of a data frame.
     */
    private volatile boolean streaming;
    private boolean ended;
    /**
     * Set at the accept; the time statistic is measured from here to the peer's final status.
     */
    private long startTime;
    /**
     * The path stream is working on; onClosed reports it as the file whose send failed, and it is
     * null if nothing was streamed yet.
     */
    private String currentPath;

    FileSender(long packetNo, InetSocketAddress address, Selector selector) throws IOException {
        this.packetNo = packetNo;
        this.address = address;
        this.selector = selector;
        this.channel = SocketChannel.open();
    }

    /**
     * Connects blocking, sends the offer (unless the packet was cancelled meanwhile), then
     * switches the channel to non-blocking for the selector.
     */
    void connect(SocketChannel socketChannel) throws IOException {
        running = true;
        TransferEventCallback.getInstance().onTransferRequested(packetNo, address.getHostString(), sync ? "sync" : "transfer");
        // Blocking while connecting and writing the offer, so both finish before the channel goes
        // to the selector; a channel must be non-blocking to be registered.
        socketChannel.configureBlocking(true);
        IpMsgEngine.bindLocal(socketChannel);
        socketChannel.connect(address);
        // If cancel ran during the connect, no offer is sent, but the channel is still switched to
        // non-blocking below.
        if (!cancelled) {
            // The offer carries a folder's whole size, which the Files tab's worker may not have
            // summed yet when the folder was sent.
            for (TransferFile file : files) {
                if (file.fileType == 5) {
                    file.size = FileUtils.getFileSize(new File(file.path));
                }
            }
            String id = String.valueOf(packetNo);
            String offer = sync ? IpMsgJson.buildFileRequest(id, files, true, sdcardPaths)
                    : IpMsgJson.buildFileRequest(id, files);
            writeMessage(socketChannel, (byte) 1, offer.getBytes("UTF-8"));
        }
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
            Log.d(tag, "closeChannel: " + e);
        }
    }

    /** Ends the packet once; false when it had ended already. */
    synchronized boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        return true;
    }

    boolean isEnded() {
        return ended;
    }

    /**
     * This side gives the packet up: the peer is told (by the streaming loop while it runs).
     */
    void cancel() {
        cancelled = true;
        // While streaming, only the flag is set, and stream sends the cancel after its current
        // chunk. Otherwise end() ensures the cancel goes out once, even if the peer ends the
        // packet at the same moment.
        if (!streaming && end()) {
            sendCancel();
        }
    }

    private void sendCancel() {
        try {
            // A failure to tell the peer is only logged; the packet is over on this side either
            // way, and the channel is closed below.
            writeMessage(channel, (byte) 1, IpMsgJson.buildFileCancel(String.valueOf(packetNo)).getBytes("UTF-8"));
        } catch (IOException | RuntimeException e) {
            Log.d(tag, "cancel: " + e);
        }
        TransferEventCallback.getInstance().onTransferCancelled(packetNo, "cancel");
        closeChannel(channel, true);
    }

    /** The connection broke (e), or could not be made (null, FileSendRunnable told): the send failed. */
    void onClosed(IOException e) {
        closeChannel(channel, true);
        // If the packet already ended, for example by the peer's final status, a later close
        // reports nothing.
        if (end()) {
            // With e null there is no failure statistic, but the listener still hears of the error
            // and the abort.
            if (e != null) {
                TransferEventCallback.getInstance().onTransferFailed(packetNo, e.getMessage());
            }
            if (listener != null) {
                listener.onSendError(packetNo, currentPath);
                listener.onFileAbort(packetNo);
            }
        }
    }

    /**
     * Raw data the peer sends is not expected on this side: it is read and dropped.
     */
    @Override
    protected void onCommand(SocketChannel socketChannel, int len) throws IOException {
        // Reads through len bytes in pieces of at most 8192, so the stream stays in step with the
        // next frame header. Example: len 20000 reads 8192, 8192 and then 3616 bytes. A negative
        // len reads nothing.
        ByteBuffer skip = ByteBuffer.allocate(Math.min(Math.max(len, 0), 8192));
        int remaining = len;
        while (remaining > 0) {
            skip.clear();
            // The last piece is limited so that the read cannot take bytes of the next frame.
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
        // An accept starts streaming only once; a repeated accept, or one that comes after a
        // cancel, is ignored.
        if (command.commandNo == 0x0204 && !cancelled && !streaming) {
            streaming = true;
            startTime = System.currentTimeMillis();
            // stream runs on the executor so that the thread reading the channel stays free to see
            // a reject or cancel while the files go out.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    stream();
                }
            });
        } else if (command.commandNo == 0x0208 && end()) {
            closeChannel(socketChannel, true);
            TransferEventCallback.getInstance().onTransferSucceeded(packetNo);
            if (transferInfo != null) {
                transferInfo.put("time", String.valueOf(System.currentTimeMillis() - startTime));
                TransferEventCallback.getInstance().onTransferTime(transferInfo);
            }
            if (listener != null) {
                listener.onFileComplete(packetNo);
            }
        } else if (command.commandNo == 0x0206 && end()) {
            cancelled = true;
            closeChannel(socketChannel, true);
            TransferEventCallback.getInstance().onTransferCancelled(packetNo, "reject");
            if (listener != null) {
                listener.onFileReject(packetNo);
            }
        } else if ((command.commandNo == 0x0209 || command.commandNo == 0x0205) && end()) {
            cancelled = true;
            closeChannel(socketChannel, true);
            TransferEventCallback.getInstance().onTransferCancelled(packetNo, "cancel");
            if (listener != null) {
                listener.onFileCancel(packetNo);
            }
        }
    }

    /**
     * Sends the files in order; stops at a cancel of this side (telling the peer) or of the
     * peer.
     */
    void stream() {
        // One buffer is reused for every frame: a 32-byte header followed by up to CHUNK bytes of
        // data.
        ByteBuffer frame = ByteBuffer.allocate(32 + CHUNK);
        try {
            for (TransferFile file : files) {
                currentPath = file.path;
                // A folder (type 5) goes as what it holds: each file and each empty subfolder (its
                // path ends in "/") under its path inside the folder, then "" (the folder itself),
                // which ends it. Its progress counts the whole folder, the one item offered.
                boolean folder = file.fileType == 5;
                // Example: a folder holding x.txt and an empty directory b gives the entries x.txt
                // and b/ in listFiles order, then "" last; a plain file gives just its name.
                ArrayList<String> entries = new ArrayList<String>();
                if (folder) {
                    listFolder(new File(file.path), "", entries);
                }
                entries.add(folder ? "" : file.name);
                long done = 0;
                for (String entry : entries) {
                    File source = folder ? new File(file.path, entry) : new File(file.path);
                    // A directory entry is sent as an info frame alone, with size 0 and no data
                    // frames.
                    long size = source.isDirectory() ? 0 : source.length();
                    writeMessage(channel, (byte) 1, IpMsgJson.buildFileInfo(String.valueOf(packetNo), entry, size, 103)
                            .getBytes("UTF-8"));
                    if (source.isDirectory()) {
                        // Only the closing "" entry reports progress, done of done, which marks
                        // the folder as finished.
                        if (entry.length() == 0 && listener != null) {
                            listener.onFileSend(packetNo, file.path, done, done);
                        }
                        continue;
                    }
                    long sent = 0;
                    FileInputStream in = new FileInputStream(source);
                    try {
                        // The loop ends when the size taken before the info frame has been sent,
                        // or earlier at end of file. An empty file breaks on the first read and
                        // sends no data frame.
                        do {
                            // The cancel is checked between frames, never inside one, so the peer
                            // always has whole frames before the cancel command.
                            if (cancelled) {
                                if (end()) {
                                    sendCancel();
                                }
                                return;
                            }
                            frame.clear();
                            frame.position(32);
                            // The data is read straight into the array after the header space.
                            int n = in.read(frame.array(), 32, CHUNK);
                            if (n < 0) {
                                break;
                            }
                            frame.position(0);
                            // The header is filled in front of the data, which already sits from
                            // offset 32.
                            frame.putShort((short) 1).put((byte) 0).putInt(n).put(reserved);
                            // The limit is header plus n bytes, so a short last chunk sends no
                            // stale bytes from an earlier frame.
                            frame.limit(32 + n).position(0);
                            write(frame);
                            sent += n;
                            if (listener != null) {
                                // For a folder, progress is the bytes done over the folder's whole
                                // size. Example: files of 100 and 200 bytes with size 300 give
                                // 164/300 after 64 bytes of the second file. For a plain file,
                                // progress is bytes over that file's size.
                                listener.onFileSend(packetNo, file.path, done + sent, folder ? file.size : size);
                            }
                        } while (sent < size);
                    } finally {
                        in.close();
                    }
                    done += sent;
                    // An empty plain file sent no data frame, so its completion is reported here
                    // as 0 of 0.
                    if (size == 0 && !folder && listener != null) {
                        listener.onFileSend(packetNo, file.path, 0, 0);
                    }
                }
            }
        } catch (IOException e) {
            Log.d(tag, "stream: " + e);
            // An IOException after the packet has ended, such as a write stopped by end, is not
            // reported as a failure.
            if (!isEnded()) {
                onClosed(e);
            }
        } finally {
            // Cleared on every exit path, so that a later cancel sends its own command.
            streaming = false;
        }
    }

    /** The paths inside the folder dir (after prefix) of its files and empty subfolders. */
    private static void listFolder(File dir, String prefix, ArrayList<String> entries) {
        File[] children = dir.listFiles();
        // A folder that is empty or cannot be listed is sent as its own entry. The top folder is
        // the exception, because the closing "" stands for it.
        if (children == null || children.length == 0) {
            if (prefix.length() > 0) {
                entries.add(prefix);
            }
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFolder(child, prefix + child.getName() + "/", entries);
            } else {
                entries.add(prefix + child.getName());
            }
        }
    }

    private void write(ByteBuffer frame) throws IOException {
        long start = System.currentTimeMillis();
        while (frame.hasRemaining()) {
            // A non-blocking write returning 0 means the socket buffer is full; the loop spins
            // with yield rather than waiting on the selector.
            if (channel.write(frame) == 0) {
                // A cancel of this side waits for the frame to go out whole, so that the cancel
                // command can follow it.
                if (isEnded() || System.currentTimeMillis() - start > 30000) {
                    // The 30 s limit counts from the start of this frame, not from the last bytes
                    // that went out.
                    throw new TransferTimeoutException("Send data: write stopped");
                }
                Thread.yield();
            }
        }
    }
}
