/*
 * Handles each scan-results broadcast by keeping one SSID per BSSID for networks that look like
 * the app's own, then deciding whether the batch ends the scan. While a scan is pending, empty
 * batches are swallowed until more than 10 have been counted. The first non-empty batch, or the
 * eleventh empty one, clears the pending flag and is passed to every scan listener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ScanResultReceiver extends BroadcastReceiver {
    final WifiApManager manager;
    /**
     * Rebuilt on each batch; the BSSID key keeps one entry per access point even if it is reported
     * twice.
     */
    private HashMap ssidByBssid = new HashMap();
    ScanResultReceiver(WifiApManager mgr) {
        super();
        manager = mgr;
    }
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            final List<ScanResult> scanResults = manager.wifiManager.getScanResults();
            // An empty batch goes on to be counted below, so the scan still ends with no AP in
            // range.
            if (scanResults == null) {
                return;
            }
            String bssid; 
            ssidByBssid.clear();
            for (final ScanResult scanResult : scanResults) {
                StringBuilder msg = new StringBuilder()
                        .append(scanResult.SSID).append(',').append(scanResult.BSSID);
                LogUtil.logInfo("WifiApConnector", msg.toString());
                if (scanResult.SSID == null) {
                    continue;
                }
                String ssid = scanResult.SSID;
                if (!WifiApHelper.isOwnSsid(ssid)) continue;
                bssid = scanResult.BSSID;
                if (ssidByBssid.containsKey(bssid)) {
                	continue;
                }
                ssidByBssid.put(bssid, ssid);
            }
            LogUtil.logInfo("WifiApConnector", "--------------------------");
            // Example: ten empty batches raise scanCount to 10 and return silently; the eleventh
            // makes it 11, stops the scanner and falls through to report an empty list.
            if (manager.scanPending && ssidByBssid.size() == 0) {
                if ( manager.scanner.scanCount.addAndGet(1) > 10) {// 连续10次，提示未搜索到
                    manager.scanner.stop();
                }else {					
					return;
				}
            }
            manager.scanPending = false;
            // Once the pending phase is over, an empty batch stops the scanner at once.
            if (ssidByBssid.size() == 0) {
                manager.scanner.stop();
            }
            for (ScanListener listener: 
            		(ArrayList<ScanListener>) manager.scanListeners) {
                listener.onScanResults(new ArrayList(ssidByBssid.values()));
            }
        }
    }
}
