/*
 * Stand-in for the Sina Weibo SDK, which no registry serves: the image part of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public Bitmap bitmap;

    /** Sets the image. */
    public void setImageObject(Bitmap image) {
        this.bitmap = image;
    }
}
