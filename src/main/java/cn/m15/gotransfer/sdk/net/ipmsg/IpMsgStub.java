/*
 * Declares an empty package-private class with no members.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

class IpMsgStub {

}
