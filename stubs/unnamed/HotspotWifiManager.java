package unnamed;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

/**
 * Stand-in at the device boundary: a WifiManager whose class declares the hidden hotspot methods
 * setWifiApEnabled, getWifiApState and getWifiApConfiguration, which android-all 15 (Robolectric)
 * does not have, so that WifiApHelper finds them by reflection on its WifiManager's class as on an
 * older device. It keeps the hotspot's state and the configuration (SSID) it was enabled with;
 * everything else is the WifiManager it extends. The test set-up hands it out where Robolectric
 * provides the Wi-Fi service; the app never creates it.
 */
public class HotspotWifiManager extends WifiManager {

    /** Values of the hidden WifiManager.WIFI_AP_STATE_DISABLED and WIFI_AP_STATE_ENABLED. */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private volatile boolean apEnabled;
    private volatile WifiConfiguration apConfig;

    public HotspotWifiManager(Context context, IWifiManager service, Looper looper) {
        super(context, service, looper);
    }

    /**
     * Always returns true and only records the new state, whereas the device method starts or
     * stops the hotspot and can fail.
     */
    public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        if (config != null) {
            apConfig = config;
        }
        apEnabled = enabled;
        return true;
    }

    @Override
    public int getWifiApState() {
        return apEnabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }

    @Override
    public boolean isWifiApEnabled() {
        return apEnabled;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return apConfig;
    }
}
