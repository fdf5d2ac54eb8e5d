/*
 * Stand-in for the old WeChat SDK's factory (obfuscated name "e", as the app writes it), which no
 * registry serves: creates the API object.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class e {

    private e() {
    }

    /** Creates the API object for an app id; the flag is not used. */
    public static b a(Context context, String appId, boolean flag) {
        return new b(context, appId);
    }
}
