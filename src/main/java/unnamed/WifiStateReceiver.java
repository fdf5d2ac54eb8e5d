/*
 * Turns network-state broadcasts into connectState and listener calls for the app's own network.
 * Connecting and connected are reported only when the extra info or the current SSID looks like
 * the app's. A drop counts only after connected (2); it then stores 3, resets the manager and
 * IpMsgEngine and tells disconnect listeners. WIFI_STATE_CHANGED broadcasts fall through
 * unhandled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;

import cn.m15.gotransfer.sdk.net.ipmsg.IpMsgEngine;

final class WifiStateReceiver extends BroadcastReceiver {
    final WifiApManager manager;
    WifiStateReceiver(WifiApManager mgr) {
        manager = mgr;
    }
    /**
     * Extra info is checked first; when it is empty or not the app's, the current connection's
     * SSID decides, and no connection info gives false.
     */
    private boolean isOwnNetwork(NetworkInfo pNetworkInfo) {
        String mExtraInfo = pNetworkInfo.getExtraInfo();
        if (TextUtils.isEmpty(mExtraInfo) == false && WifiApHelper.isOwnSsid(mExtraInfo)) {
            return true;
        }
        WifiInfo wInfo = manager.wifiManager.getConnectionInfo();
        if (wInfo != null
                && wInfo.getSSID() != null) {
            return WifiApHelper.isOwnSsid(wInfo.getSSID());
        }
        return false;
    }
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = 
                (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            LogUtil.logInfo("WifiApConnector", "networkInfo >>> " + networkInfo);
            if (networkInfo == null) return;
            boolean isOurNetwork = isOwnNetwork(networkInfo);
            NetworkInfo.State state = networkInfo.getState();
            if (state == NetworkInfo.State.CONNECTING && isOurNetwork) {
                manager.connectState = 1;
            } else if (networkInfo.getState() == NetworkInfo.State.CONNECTED && isOurNetwork) {
                manager.connectState = 2;
                // Runs on each CONNECTED broadcast for the app's network, so repeated broadcasts
                // call onConnected again.
                for (ConnectionListener listener: (ArrayList<ConnectionListener>) manager.connectionListeners) {
                    if (listener != null) listener.onConnected();
                }
            } else if ((state == NetworkInfo.State.DISCONNECTED || 
                    state == NetworkInfo.State.DISCONNECTING) && 
                    manager.connectState == 2) {
                manager.connectState = 3;
                // reset goes through disconnect, which unregisters this receiver and sets
                // connectState to 0 right after 3 was stored.
                manager.reset();
                IpMsgEngine.getInstance().reset();
                for (DisconnectListener listener: (ArrayList<DisconnectListener>) manager.disconnectListeners) {
                    if (listener != null) listener.onDisconnected();
                }
            }
        }
    }
}
