/*
 * Asks the platform for a scan once a second on TransferManager's executor. It stops when stop is
 * called, when a newer loop starts, or when ScanResultReceiver has counted more than 10 empty
 * batches.
 */
package unnamed;

import android.net.wifi.WifiManager;

import java.util.concurrent.atomic.AtomicInteger;

import cn.m15.gotransfer.sdk.net.ipmsg.TransferManager;

public class WifiScanner implements Runnable {
    public AtomicInteger scanCount = new AtomicInteger(0);
    private volatile boolean running;
    /** Numbers each loop, so a loop started since ends an older one still asleep. */
    private final AtomicInteger runs = new AtomicInteger(0);
    public void start() {
        if (running) return;
        running = true;
        // Reset on each start, so every scan session gets a fresh budget of empty batches.
        scanCount.set(0);
        TransferManager.getInstance().
            getExecutor().execute(this);
    }
    public void stop() {
        if (running) {
            running = false;
        }
    }
    @Override
    public void run() {
        WifiApHelper apHelper = WifiApHelper.getInstance();
        WifiManager wifiManager = apHelper.wifiManager;
        int run = runs.incrementAndGet();
        // Example: stop, then start before the old loop wakes. The new loop raises runs to 2, so
        // the old one, holding 1, exits on its next check.
        while (this.running && run == runs.get() && this.scanCount.get() <= 10) {
            wifiManager.startScan();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
