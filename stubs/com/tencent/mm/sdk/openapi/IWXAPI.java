/*
 * Stand-in for the old WeChat SDK's API object, IWXAPI, which no registry serves: it reaches no
 * network and opens no app. WeChat counts as installed when the package manager knows
 * "com.tencent.mm"; requests sent are kept in a static list for runs.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IWXAPI {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** The API level reported for an installed WeChat; high enough for timeline shares. */
    public static volatile int installedApiLevel = 0x21020001;

    /** Every request sent, in order. */
    public static final List<SendMessageToWX.Req> sentRequests =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    private final Context context;

    private final String appId;

    private volatile String registeredAppId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Registers the app id; always succeeds. */
    public boolean registerApp(String id) {
        registeredAppId = id;
        return true;
    }

    /** Whether WeChat is installed. */
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The API level of the installed WeChat, 0 when it is not installed. */
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? installedApiLevel : 0;
    }

    /** Sends a request: kept in sentRequests; always succeeds. */
    public boolean sendReq(SendMessageToWX.Req request) {
        sentRequests.add(request);
        return true;
    }

    public String getAppId() {
        return appId;
    }

    public String getRegisteredAppId() {
        return registeredAppId;
    }
}
