/*
 * Stand-in for the Sina Weibo SDK, which no registry serves: the text part of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    /** The text. */
    public String text;
}
