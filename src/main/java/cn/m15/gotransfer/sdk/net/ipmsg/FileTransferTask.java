package cn.m15.gotransfer.sdk.net.ipmsg;

import android.util.Log;

import cn.m15.gotransfer.sdk.entity.TransferFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The receive side of one incoming offer: packet number, the sender's IP and the offered files.
 * In sync mode the files go under sdcardPaths. start runs it on the given executor, cancel stops
 * it and reports onFileCancel.
 */
public class FileTransferTask implements Runnable {
    public final long packetNo;
    public final String senderIp;
    public final ArrayList<TransferFile> files;
    public boolean sync;
    public String[] sdcardPaths;
    public volatile boolean cancelled;
    public volatile boolean started;
    private IpMsgListener listener;
    private ExecutorService executor;

    public FileTransferTask(long packetNo, String senderIp, ArrayList<TransferFile> files) {
        this.packetNo = packetNo;
        this.senderIp = senderIp;
        this.files = files;
    }

    public void setListener(IpMsgListener listener) {
        this.listener = listener;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Runs the receive once; later calls do nothing.
     */
    public synchronized void start(ExecutorService executor) {
        setExecutor(executor);
        if (started || cancelled) {
            return;
        }
        started = true;
        this.executor.execute(this);
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (listener != null) {
            listener.onFileCancel(packetNo);
        }
    }

    @Override
    public void run() {
        // Fetching the files from the sender is the transfer engine's work (not written yet).
        Log.d("FileTransferTask", "receive packet " + packetNo + " from " + senderIp + ": " + files.size() + " files");
    }
}
