package unnamed;

import com.sina.weibo.sdk.api.h;

/** A Weibo share: the transaction id and the message (text and image). */
public class WeiboShareRequest {

    public String transaction;

    public h multiMessage;
}
