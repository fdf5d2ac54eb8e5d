/*
 * Stand-in for the old WeChat SDK's factory, WXAPIFactory, which no registry serves: creates the
 * API object.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /** Creates the API object for an app id; the signature check is not made. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
