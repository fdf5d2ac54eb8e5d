package unnamed;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Stand-in at the device boundary for the hidden WifiManager hotspot methods setWifiApEnabled,
 * getWifiApState and getWifiApConfiguration, which android-all 15 (Robolectric) does not have.
 * WifiApHelper calls these instead of reflecting on WifiManager. When the WifiManager still has
 * the hidden setWifiApEnabled (an older device), all three calls are passed on to it by
 * reflection; otherwise the hotspot is kept here: whether it is enabled and the config (SSID) it
 * was enabled with, so the app's own hotspot code runs.
 */
public final class HiddenWifiAp {

    /** Values of the hidden WifiManager.WIFI_AP_STATE_DISABLED and WIFI_AP_STATE_ENABLED. */
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLED = 13;

    private static volatile boolean enabled;
    private static volatile WifiConfiguration config;

    private HiddenWifiAp() {
    }

    private static Method deviceMethod(WifiManager wifiManager, String name, Class... types) {
        try {
            wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return wifiManager.getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static boolean setWifiApEnabled(WifiManager wifiManager, WifiConfiguration apConfig,
            boolean enable) throws Exception {
        Method method = deviceMethod(wifiManager, "setWifiApEnabled", WifiConfiguration.class, boolean.class);
        if (method != null) {
            return ((Boolean) method.invoke(wifiManager, apConfig, enable)).booleanValue();
        }
        if (apConfig != null) {
            config = apConfig;
        }
        enabled = enable;
        return true;
    }

    public static int getWifiApState(WifiManager wifiManager) throws Exception {
        Method method = deviceMethod(wifiManager, "getWifiApState");
        if (method != null) {
            return ((Integer) method.invoke(wifiManager)).intValue();
        }
        return enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
    }

    public static WifiConfiguration getWifiApConfiguration(WifiManager wifiManager) throws Exception {
        Method method = deviceMethod(wifiManager, "getWifiApConfiguration");
        if (method != null) {
            return (WifiConfiguration) method.invoke(wifiManager);
        }
        return config;
    }
}
