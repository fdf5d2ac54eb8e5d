package cn.m15.gotransfer.sdk.net.ipmsg;

import java.util.Map;

/**
 * Connection events of PacketNumbers: started, the peer map changed (values are TUser), aborted.
 */
public interface IpMsgListener2 {
    void onStarted();

    void onPeersChanged(Map peers);

    void onAborted();
}
