/*
 * Describes an incoming offer as onOffer builds it. macAddress and senderName are filled only when
 * a known peer has the sender's IP, so either may stay null, and extras are filled only for sync
 * offers.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import java.util.HashMap;
import java.util.Map;

/**
 * An incoming file offer: its packet number, the sender's MAC and name, and extras such as
 * "isSync" (Boolean) and "sdcardPaths" (comma-separated String).
 */
public class GroupInfo {
    private long packetNo;
    public String macAddress;
    public String senderName;
    public Map extras = new HashMap();

    public GroupInfo() {
    }

    public GroupInfo(long packetNo, String macAddress, String senderName) {
        this.packetNo = packetNo;
        this.macAddress = macAddress;
        this.senderName = senderName;
    }

    public long getPacketNo() {
        return packetNo;
    }
}
