/*
 * Plain data holder whose two fields WeiboShareApi.sendRequest copies into the SDK request.
 */
package unnamed;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** A Weibo share: the transaction id and the message (text and image). */
public class WeiboShareRequest {

    public String transaction;

    public WeiboMultiMessage multiMessage;
}
