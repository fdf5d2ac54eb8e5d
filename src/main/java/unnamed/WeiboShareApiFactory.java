/*
 * Static-only factory with a private constructor that wraps the SDK-created API for an app key in
 * a WeiboShareApi.
 */
package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public final class WeiboShareApiFactory {

    private WeiboShareApiFactory() {
    }

    /** The Weibo share API for an app key. */
    public static WeiboShareApi createWeiboApi(Context context, String appKey) {
        return new WeiboShareApi(WeiboShareSDK.createWeiboAPI(context, appKey));
    }
}
