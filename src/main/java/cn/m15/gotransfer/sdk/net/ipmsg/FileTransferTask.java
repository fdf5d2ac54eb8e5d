package cn.m15.gotransfer.sdk.net.ipmsg;

import android.os.Environment;
import android.util.Log;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import unnamed.StorageUtil;

/**
 * The receive side of one incoming offer: packet number, the sender's IP and the offered files.
 * In sync mode the files go under sdcardPaths. start runs it on the given executor, cancel stops
 * it and reports onFileCancel.
 * <p>
 * It holds the offer's connection (PacketNumbers hands it over): run answers the accept (0x0204)
 * on it; then, for each offered file in order, the sender's file info (0x0207) and data frames
 * (header type 0) arrive, are written to the receive folder (the type's folder; in sync mode the
 * same place under this phone's storage as under one of the sender's sdcardPaths) and reported
 * (onFileReceive, onFileProgress); a folder comes as the files it holds, written under its name
 * and reported as the one item; after the last file it answers the status 0x0208 and reports
 * onFileComplete. A cancel (0x0209) or abort (0x0205) from the sender reports onFileCancel; a
 * connection lost on the way reports onUserLeave (the receive error) and onFileAbort.
 */
public class FileTransferTask extends MessageTransport implements Runnable {
    public final long packetNo;
    public final String senderIp;
    public final ArrayList<TransferFile> files;
    public boolean sync;
    public String[] sdcardPaths;
    public volatile boolean cancelled;
    public volatile boolean started;
    private ExecutorService executor;
    volatile SocketChannel channel;
    private volatile boolean ended;
    private int index;
    private FileOutputStream out;
    private String localPath;
    private long received;
    private long total;
    // The offered item begun (its index), where it goes, and its bytes so far (a folder's add up).
    private int item = -1;
    private String itemPath;
    private long done;

    public FileTransferTask(long packetNo, String senderIp, ArrayList<TransferFile> files) {
        this.packetNo = packetNo;
        this.senderIp = senderIp;
        this.files = files;
    }

    public void setListener(IpMsgListener listener) {
        this.listener = listener;
    }

    /**
     * The sync screen accepts through this call (AcceptSyncReceiveTask): it starts the receive
     * on the executor.
     */
    public void setExecutor(ExecutorService executor) {
        start(executor);
    }

    /**
     * Runs the receive once; later calls do nothing.
     */
    public synchronized void start(ExecutorService executor) {
        this.executor = executor;
        if (started || cancelled) {
            return;
        }
        started = true;
        this.executor.execute(this);
    }

    public void cancel() {
        if (!end()) {
            return;
        }
        cancelled = true;
        answer(IpMsgJson.buildFileCancel(String.valueOf(packetNo)));
        if (listener != null) {
            listener.onFileCancel(packetNo);
        }
    }

    /**
     * The user turned the offer down: the sender is told, and the connection closes.
     */
    void reject() {
        if (end()) {
            answer(IpMsgJson.buildFileReject(String.valueOf(packetNo)));
            close();
        }
    }

    @Override
    public void run() {
        Log.d("FileTransferTask", "receive packet " + packetNo + " from " + senderIp + ": " + files.size() + " files");
        if (!answer(IpMsgJson.buildFileAccept(String.valueOf(packetNo)))) {
            fail();
        }
    }

    /** Ends the transfer once; false when it had ended already. */
    private synchronized boolean end() {
        if (ended) {
            return false;
        }
        ended = true;
        return true;
    }

    private boolean answer(String command) {
        SocketChannel ch = channel;
        try {
            writeMessage(ch, (byte) 1, command.getBytes("UTF-8"));
            return true;
        } catch (IOException | RuntimeException e) {
            Log.d("FileTransferTask", "answer: " + e);
            return false;
        }
    }

    private void close() {
        try {
            if (out != null) {
                out.close();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            Log.d("FileTransferTask", "close: " + e);
        }
    }

    private void fail() {
        if (end()) {
            close();
            if (listener != null) {
                listener.onUserLeave(packetNo, index < files.size() ? files.get(index).path : null);
                listener.onFileAbort(packetNo);
            }
        }
    }

    /** The connection broke (PacketNumbers): before the accept the sender went away. */
    void onClosed(IOException e) {
        Log.d("FileTransferTask", "packet " + packetNo + " closed: " + e);
        if (!started) {
            if (end() && listener != null) {
                listener.onFileCancel(packetNo);
            }
        } else {
            fail();
        }
        close();
    }

    /** Where an offered file is written on this phone. */
    private String target(TransferFile file) {
        if (sync && sdcardPaths != null && file.path != null) {
            for (String root : sdcardPaths) {
                if (root.length() > 0 && file.path.startsWith(root + File.separator)) {
                    return Environment.getExternalStorageDirectory() + file.path.substring(root.length());
                }
            }
        }
        return StorageUtil.getDirectory(file.fileType) + file.name;
    }

    @Override
    protected void onMessage(SocketChannel socketChannel, byte[] msg) throws UnsupportedEncodingException {
        IpMsgCommand command = IpMsgJson.createCommand(new String(msg, "UTF-8"));
        if (command.commandNo == 0x0207 && !ended && index < files.size()) {
            TransferFile file = files.get(index);
            // A folder (type 5) comes as what it holds, each file or empty subfolder (ending in
            // "/") under its path inside the folder, then "" (the folder itself), which ends it.
            boolean folder = file.fileType == 5;
            String entry = command.json.optString("folderPath");
            total = command.json.optLong("fileSize");
            if (item != index) {
                item = index;
                itemPath = target(file);
                done = 0;
                if (listener != null) {
                    listener.onFileReceive(packetNo, file.path, itemPath, folder ? file.size : total);
                }
            }
            if (folder && (entry.length() == 0 || entry.endsWith("/"))) {
                new File(itemPath, entry).mkdirs();
                if (entry.length() == 0) {
                    index++;
                    progress(file, done, done);
                }
                return;
            }
            localPath = folder ? itemPath + File.separator + entry : itemPath;
            received = 0;
            try {
                new File(localPath).getParentFile().mkdirs();
                out = new FileOutputStream(localPath);
            } catch (IOException e) {
                Log.d("FileTransferTask", "open " + localPath + ": " + e);
                fail();
                return;
            }
            try {
                if (total == 0) {
                    written(0);
                }
            } catch (IOException e) {
                fail();
            }
        } else if (command.commandNo == 0x0209 || command.commandNo == 0x0205) {
            if (end()) {
                cancelled = true;
                close();
                if (listener != null) {
                    listener.onFileCancel(packetNo);
                }
            }
        }
    }

    /**
     * A data frame of the current file; after a cancel its bytes are read and dropped.
     */
    @Override
    protected void onCommand(SocketChannel socketChannel, int len) throws IOException {
        if (ended || out == null) {
            skip(socketChannel, len);
            return;
        }
        ByteBuffer data = ByteBuffer.allocate(Math.max(len, 0));
        read(socketChannel, data);
        out.write(data.array(), 0, len);
        written(len);
    }

    private void written(int len) throws java.io.IOException {
        received += len;
        done += len;
        TransferFile file = files.get(index);
        boolean folder = file.fileType == 5;
        if (received >= total) {
            out.close();
            out = null;
            if (!folder) {
                new File(localPath).setLastModified(file.lastModified);
                index++;
            }
        }
        progress(file, done, folder ? file.size : total);
    }

    /** Reports the progress of the offered item file; after the last item the packet completes. */
    private void progress(TransferFile file, long transferred, long size) {
        if (listener != null) {
            listener.onFileProgress(packetNo, file.path, itemPath, transferred, size);
        }
        if (index == files.size() && end()) {
            answer(IpMsgJson.buildFileStatus(String.valueOf(packetNo), 203, null));
            close();
            if (listener != null) {
                listener.onFileComplete(packetNo);
            }
        }
    }

    /** Reads until the buffer is full; the channel may be non-blocking. */
    static void read(SocketChannel channel, ByteBuffer data) throws IOException {
        long startTime = System.currentTimeMillis();
        while (data.hasRemaining()) {
            int cnt = channel.read(data);
            if (cnt == -1) {
                throw new java.net.SocketException("Connection is closed.");
            } else if (cnt == 0) {
                if (System.currentTimeMillis() - startTime > 30000) {
                    throw new TransferTimeoutException("Receive data: read time out");
                }
                Thread.yield();
            }
        }
    }

    static void skip(SocketChannel channel, int len) throws IOException {
        read(channel, ByteBuffer.allocate(Math.max(len, 0)));
    }
}
