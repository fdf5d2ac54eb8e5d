/*
 * Hotspot states, picked by ordinal 0 to 4 in getApState.
 */
package unnamed;

public enum WifiApState {

    WIFI_AP_STATE_DISABLING, 
    WIFI_AP_STATE_DISABLED,
    WIFI_AP_STATE_ENABLING, 
    WIFI_AP_STATE_ENABLED, 
    WIFI_AP_STATE_FAILED;

}
