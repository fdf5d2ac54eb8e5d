/*
 * Coordinates scanning for, joining and hosting the app's hotspots. startScanning turns Wi-Fi on,
 * registers ScanResultReceiver and starts a WifiScanner loop. connect adds an open config for the
 * chosen SSID, stops scanning and registers WifiStateReceiver, which drives connectState. startAp
 * raises the AP through WifiApHelper and leaves the wait to ApCreateTask, whose result returns
 * through notifyState. startScanning and startAp save whether Wi-Fi was on, and connect and
 * startAp save the network id, each only when nothing is held yet; reset restores both.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that scans for, joins and hosts this app's own hotspots. init must run before any
 * other instance method, because the manager and listener lists are only created there; the
 * first getInstance runs it with AppConfig's context.
 */
public class WifiApManager {
	
	private static WifiApManager instance;
	public static synchronized WifiApManager getInstance() {
		if (instance == null) {
			instance = new WifiApManager();
			instance.init(AppConfig.getInstance().getContext());
		}
		return instance;
	}
	
	private Context context = null;
	private ScanResultReceiver scanReceiver;
	private WifiStateReceiver stateReceiver;
	
	WifiManager wifiManager;
	/**
	 * Null means nothing saved; saveWifiEnabled fills it once and restoreWifi clears it.
	 */
	private Boolean wifiWasEnabled;
	/**
	 * Null means not saved; -1, the platform's no-network id, is skipped by restoreWifi.
	 */
	private Integer savedNetworkId;
	
	/**
	 * 0 idle or stopped, 1 starting, 2 created, 3 failed. Volatile so ApCreateTask's thread sees
	 * writes made on the caller's thread.
	 */
	volatile int apState;
	public int status;
    /**
     * 0 after disconnect, 1 connecting, 2 connected, 3 lost; written by WifiStateReceiver and
     * disconnect.
     */
    volatile int connectState;
	/**
	 * Made on the first startScanning and kept; ScanResultReceiver uses its counter and stop.
	 */
	WifiScanner scanner;
    
    private WifiApManager() {
    }
    
    ArrayList connectionListeners;
	ArrayList disconnectListeners;
	ArrayList scanListeners;
	
	/**
	 * 刷新listener
	 */
	void notifyState(int state) {
		// Stored before listeners run, so getHotspotState already returns the new value inside
		// callbacks. Values other than 1 to 3 are stored without calling any listener.
		apState = state;
		for (ApStateListener listener: 
				(ArrayList<ApStateListener>) this.stateListeners) {
			if (listener != null) {
				switch (state) {
				case 1:
					listener.onStarting();
					break;
				case 2:
					listener.onCreated();
					break;
				case 3:
					listener.onFailed();
					break;	
				}
			}
		}
	}
	
	/**
	 * 删除某context可连接的wifi
	 * @param context
	 */
	public static void removeSavedNetworks(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return;
		List<WifiConfiguration> configuredNetworks = wifiManager
				.getConfiguredNetworks();
		if (configuredNetworks == null || configuredNetworks.size() == 0)
			return;
		// Only GT_ and CI_ names match, by substring; the network whose status is CURRENT is kept
		// so the live connection stays.
		for (WifiConfiguration config : configuredNetworks) {
			if (config != null && config.SSID != null
					&& (config.SSID.contains("GT_") || config.SSID.contains("CI_"))) {
				if(config.status != WifiConfiguration.Status.CURRENT){
					wifiManager.removeNetwork(config.networkId);
				}
			}
		}
		wifiManager.saveConfiguration();
	}
    
    private WifiConfiguration findConfigBySsid(String ssid) {
        if (wifiManager == null)
            return null;
        List<WifiConfiguration> configuredNetworks = wifiManager
                          .getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.size() == 0)
            return null;
        for (WifiConfiguration wificonfiguration : configuredNetworks) {
            // Saved SSIDs carry quotes: ssid X matches a stored "X" with the quotes.
            if (wificonfiguration.SSID.equals("\"" + ssid + "\""))
                return wificonfiguration;
        }
        return null;
    }
    
    
    private void saveWifiEnabled() {
        // Keeps the first value until restoreWifi clears it, so a later scan after the AP turned
        // Wi-Fi off does not record off.
        if (wifiWasEnabled == null) {
            this.wifiWasEnabled = wifiManager.isWifiEnabled();
        }
    }

    private void saveNetworkId() {
        WifiInfo wifiInfo;
        // Same rule for the network id; no connection info leaves it null.
        if (savedNetworkId == null) {
            if ((wifiInfo = wifiManager.getConnectionInfo()) != null)
                savedNetworkId = wifiInfo.getNetworkId();
        }
    }

    private void restoreWifi() {
        // Does nothing unless a Wi-Fi flag was saved. When Wi-Fi was on, the saved network is
        // enabled without disabling others; afterwards both saved values are cleared.
        if (wifiWasEnabled != null) {
            if (wifiWasEnabled) {
            	wifiManager.setWifiEnabled(true);
                if (savedNetworkId != null) {
                	if(savedNetworkId != -1) {
                		wifiManager.enableNetwork(savedNetworkId, false);
                	}
                }
            } else {
            	wifiManager.setWifiEnabled(false);
            }
            wifiWasEnabled = null;
            savedNetworkId = null;
        }
    }
    
    /**
     * Calling init again swaps in new receivers and empties every listener list.
     */
    public void init(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        scanReceiver  = new ScanResultReceiver(this);
        stateReceiver = new WifiStateReceiver(this);
        connectionListeners = new ArrayList();
        stateListeners = new ArrayList();
        disconnectListeners = new ArrayList();
        scanListeners = new ArrayList();
    }
    
    /**
     * Each add ignores a listener already present by equals; each remove ignores one that is
     * absent.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }
    
    public void addDisconnectListener(DisconnectListener listener) {
        if (!disconnectListeners.contains(listener)) {
            disconnectListeners.add(listener);
        }
    }
    
    public void addStateListener(ApStateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }
    
    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }
    
    public boolean connect(String apSsid) {
        this.saveNetworkId();
        // Example: for SSID X any saved config stored as "X" is removed first, so the open config
        // from createConfig is the only one; enableNetwork with true disables other networks so
        // the device joins X.
        WifiConfiguration config = createConfig(apSsid);
// REMOVE USER CONFING BEGIN
        WifiConfiguration userConfig = findConfigBySsid(apSsid);
        if (userConfig != null) {
            wifiManager.removeNetwork(userConfig.networkId);
        }
// REMOVE USER CONFING END
        int networkId = wifiManager.addNetwork(config);
        // Its result is returned, but the receiver registration and onConnecting below happen
        // regardless.
        boolean result = wifiManager.enableNetwork(networkId, true);
        // Scanning stops first. A connect without a prior scan still goes on to register the
        // state receiver.
        stopScanning();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered on each connect; disconnect unregisters it, ignoring the error when it is not
        // registered.
        context.registerReceiver(stateReceiver, filter); // registerConnectState
        for (ConnectionListener listener: (ArrayList<ConnectionListener>) this.connectionListeners) {
        	if (listener != null) listener.onConnecting();
        }
        return result;
    }
    
    public int getHotspotState() {
		return apState;
	}
	
	/**
	 * Builds an open config: the SSID wrapped in quotes as the platform expects, and key
	 * management NONE with no key.
	 */
	public WifiConfiguration createConfig(String ssid) {
		WifiConfiguration wc = new WifiConfiguration();
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("\"").append(ssid).append("\"");
		wc.SSID = sbuf.toString();
		wc.wepTxKeyIndex = 0;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.status = WifiConfiguration.Status.ENABLED;
		return wc;
	}
	
    public void removeConnectionListener(ConnectionListener listener) {
        if (connectionListeners.contains(listener)) {
            connectionListeners.remove(listener);
        }
    }
    
    public void removeDisconnectListener(DisconnectListener listener) {
        if (disconnectListeners.contains(listener)) {
            disconnectListeners.remove(listener);
        }
    }
    
    public void removeStateListener(ApStateListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public void removeScanListener(ScanListener listener) {
        if (scanListeners.contains(listener)) {
            scanListeners.remove(listener);
        }
    }
    
    /**
     * 获取connect状态
     * @return
     */
    public int getConnectState() {
        return connectState;
    }
    
    /** 
     * 开始扫描Wi-Fi热点
     */
    public void startScanning() {
        this.saveWifiEnabled();// 记录是否存在
        // Any hotspot, one the app is starting by apState or any enabled AP, is stopped before
        // station Wi-Fi is switched on.
        if (apState > 0 || 
                WifiApHelper.getInstance().isApEnabled())
            this.stopAp();
        wifiManager.setWifiEnabled(true);// 开启Wifi
        AppConfig.getInstance().prepareWifi(wifiManager);
        // An earlier registration is removed first, so that a retry does not register the receiver
        // a second time and count each batch twice.
        unregisterScanReceiver();
        // scanState
        context.registerReceiver(scanReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Makes ScanResultReceiver wait through empty batches; the first batch it reports clears
        // it.
        scanPending = true;
        if (scanner == null) {
            scanner = new WifiScanner();
        }
        // start does nothing while a loop already runs; otherwise it zeroes the empty-batch count.
        scanner.start();
    }
    
    /**
     * Stops the scan loop and the scan receiver, as connect does; for a scan screen that closes.
     */
    public void stopScanning() {
        if (scanner != null) scanner.stop(); // stopScan
        unregisterScanReceiver(); // unregisterScanState
    }

    private void unregisterScanReceiver() {
        // Unregistering a receiver that is not registered throws, hence the catch.
        try {
            context.unregisterReceiver(scanReceiver);
        } catch (Exception e) {
        }
    }

    /**获取是否连接上无线网络**/
    public boolean isWifiConnected(){
        ConnectivityManager mConnMgr = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifiNetworkInfo.getState();
        // Only CONNECTED counts; CONNECTING and every other state give false.
        if (wifiState != NetworkInfo.State.CONNECTED) {
            return false;
        } else {
            return true;
        }
    }
    
	boolean scanPending;
    
    public boolean disconnect() {
        // Always zeroes connectState and unregisters the state receiver. It forgets the network
        // only when the current SSID looks like the app's and has an id, then returns
        // disableNetwork's result; otherwise it returns false.
        connectState = 0;
        try {
            context.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
        WifiInfo wifiInfo;
        if ((wifiInfo = wifiManager.getConnectionInfo()) == null) {
            return false;
        }
        String ssid =  wifiInfo.getSSID();
        if (ssid == null || !WifiApHelper.isOwnSsid(ssid) ) {
            return false;
        }
        int netId = wifiInfo.getNetworkId();
        if (netId == -1) {
            return false;
        }
        boolean result = wifiManager.disableNetwork(netId);
        wifiManager.removeNetwork(netId);
        return result;
    }

    public boolean isApEnabled() {
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        return wifiHelper.isApEnabled();
    }
    
    public boolean isOwnApActive() {
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        // Both checks are needed because getApSsid reads the stored AP config, which can name the
        // app while the AP is off.
        return wifiHelper.isApEnabled() && wifiHelper.isOwnApActive();
    }
    
    /**开启wifi热点功能**/
    public void startAp() {
        // Order: save Wi-Fi state and network id, zero the states, enable the AP, announce
        // starting (1), then wait on a new thread; a refused enable reports failed (3) at once, on
        // the caller's thread.
        this.saveWifiEnabled();
        this.saveNetworkId();
        this.status = 0;
        // Overwritten by notifyState(1) on success; while ApCreateTask waits only stopAp puts 0
        // back, which makes the task stop the AP instead of reporting.
        this.apState = 0;
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        LogUtil.logInfo("CreateWifiAp", "pre create");
        if (wifiHelper.enableAp(true)) {
            LogUtil.logInfo("CreateWifiAp", "start create");
            // notify
            notifyState(1);
            new Thread(new ApCreateTask(this)).start();
        } else {
            notifyState(3);
        }
    }
    
    public void stopAp() {
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        // Turns a running AP off and Wi-Fi back on if it was on when WifiApHelper was made; the 0
        // written next tells a waiting ApCreateTask to stop.
        wifiHelper.enableAp(false);
        this.status = 0;
        this.apState = 0;
    }
    
    /**
     * Stops any scanning and the app's AP and turns mobile data back on, leaves the app's network,
     * then returns Wi-Fi to its saved state.
     */
    public void reset() {
        WifiApHelper wifiHelper = WifiApHelper.getInstance();
        this.stopScanning();
        // The apState test covers an AP still starting; the second covers a running AP whose
        // stored SSID is the app's. Mobile data is turned back on only in this case.
        if (this.apState > 0
                || (wifiHelper.isApEnabled() && wifiHelper.isOwnApActive())) {
            this.stopAp();
            wifiHelper.setMobileDataEnabled(true);
        }
        // connectState only takes 0 to 3, so disconnect always runs; it checks itself whether the
        // current network is the app's.
        if (this.connectState >= 0) {
            this.disconnect();
        }
        // Runs last, after the AP and connection are gone, and only acts if a Wi-Fi flag was
        // saved.
        this.restoreWifi();
    }
    
     
    private ArrayList stateListeners;
}
