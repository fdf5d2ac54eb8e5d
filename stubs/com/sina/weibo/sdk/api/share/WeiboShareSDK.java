/*
 * Stand-in for the Sina Weibo SDK's factory, which no registry serves: the API object it creates
 * reaches no network and opens no app. Weibo counts as installed when the package manager knows
 * "com.sina.weibo"; requests sent are kept in a static list for runs.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** Lowest Weibo API level that takes shares, as in the SDK. */
    public static final int SUPPORTED_API_LEVEL = 10350;

    /** The API level reported for an installed Weibo. */
    public static volatile int installedApiLevel = SUPPORTED_API_LEVEL;

    /** Every request sent, in order. */
    public static final List<SendMultiMessageToWeiboRequest> sentRequests =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    private WeiboShareSDK() {
    }

    /**
     * Unlike the real SDK, which registers the app under appKey, this stub ignores appKey; the API
     * object it returns only checks the package and records requests.
     */
    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled() && installedApiLevel >= SUPPORTED_API_LEVEL;
            }

            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppSupportAPI()) {
                    return false;
                }
                sentRequests.add(request);
                return true;
            }
        };
    }
}
