/*
 * Plain two-event callback with no arguments; implementations must carry whatever state they need
 * themselves.
 */
package unnamed;

/**
 * Told by WifiApManager about joining one of the app's hotspots: onConnecting once connect has
 * asked for the network, onConnected when WifiStateReceiver sees that network connected.
 */
public interface ConnectionListener {

    public void onConnecting();

    public void onConnected();
}
