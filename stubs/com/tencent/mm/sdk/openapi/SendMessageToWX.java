/*
 * Stand-in for the old WeChat SDK's SendMessageToWX, which no registry serves: its Req is a
 * send-message request.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {

        /** Transaction string. */
        public String transaction;

        /** The message. */
        public WXMediaMessage message;

        /** Scene: 0 chat session, 1 timeline. */
        public int scene;
    }
}
