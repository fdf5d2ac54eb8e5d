/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage, which no registry serves: a share message
 * made of a text and an image.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    /** The image. */
    public ImageObject imageObject;

    /** The text. */
    public TextObject textObject;
}
