/*
 * Wraps the Weibo SDK's IWeiboShareAPI, passing each call straight through; only sendRequest does
 * any work, turning the app's request type into the SDK's.
 */
package unnamed;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

/** The Weibo SDK's share API under the names the app calls. */
public class WeiboShareApi {

    private final IWeiboShareAPI api;

    WeiboShareApi(IWeiboShareAPI api) {
        this.api = api;
    }

    public boolean registerApp() {
        return api.registerApp();
    }

    public boolean isAppInstalled() {
        return api.isWeiboAppInstalled();
    }

    public boolean isApiSupported() {
        return api.isWeiboAppSupportAPI();
    }

    /** Hands the message to Weibo; false when it was not taken. */
    public boolean sendRequest(WeiboShareRequest request) {
        // A new SDK request is built on each call, and both fields are copied by reference from
        // the app's request.
        SendMultiMessageToWeiboRequest sdkRequest = new SendMultiMessageToWeiboRequest();
        sdkRequest.transaction = request.transaction;
        sdkRequest.multiMessage = request.multiMessage;
        return api.sendRequest(sdkRequest);
    }
}
