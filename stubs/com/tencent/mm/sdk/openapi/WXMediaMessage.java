/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the
 * message of a share, with its page, title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public final WXWebpageObject mediaObject;

    public String title;

    public String description;

    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
