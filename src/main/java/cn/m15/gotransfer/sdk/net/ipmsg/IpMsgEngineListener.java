/*
 * Callback contract for the engine: onPeersChanged receives the whole current peer map each time,
 * not just the peers that changed.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import java.util.Map;

/**
 * Connection events of IpMsgEngine: started, the peer map changed (values are TUser), aborted.
 */
public interface IpMsgEngineListener {
    void onStarted();

    void onPeersChanged(Map peers);

    void onAborted();
}
