/*
 * Stand-in for the Sina Weibo SDK (obfuscated name "h", as the app writes it), which no registry
 * serves: a share message made of a text and an image.
 */
package com.sina.weibo.sdk.api;

public class h {

    /** The image. */
    public ImageObject b;

    /** The text. */
    public TextObject c;
}
