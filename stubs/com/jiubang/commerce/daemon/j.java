/*
 * Stand-in for the jiubang keep-alive daemon SDK, which no registry serves: records the boot
 * receiver class the app names.
 */
package com.jiubang.commerce.daemon;

import android.content.Context;

public final class j {

    public static volatile String bootReceiverClassName;

    private j() {
    }

    public static void a(Context context, String receiverClassName) {
        bootReceiverClassName = receiverClassName;
    }
}
