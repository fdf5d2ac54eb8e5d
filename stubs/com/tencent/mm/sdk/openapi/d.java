/*
 * Stand-in for the old WeChat SDK (obfuscated name "d", as the app writes it), which no registry
 * serves: a send-message request.
 */
package com.tencent.mm.sdk.openapi;

public class d {

    /** Transaction string. */
    public String a;

    /** The message. */
    public WXMediaMessage b;

    /** Scene: 0 chat session, 1 timeline. */
    public int c_2;
}
