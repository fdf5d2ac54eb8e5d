package unnamed;

import java.util.HashMap;

/**
 * 消息回调.
 */
public abstract class MessageCallback {
    
    /**
     * Process-wide callback, replaced by every setInstance call.
     */
    private static MessageCallback instance;
    
    /**
     * Returns null until setInstance has been called, so callers must handle that case.
     */
    public static MessageCallback getInstance() {
        return instance;
    }
    
    public static void setInstance(MessageCallback instance) {
        MessageCallback.instance = instance;
    }
    
    /**
     * 当接收到消息.
     */
    public abstract void onMessageReceived(long peerId, String msg);

    
    /**
     * 接收到文件.
     */
    public abstract void onFileReceived(long peerId, String fileName, String filePath);

    /**
     * 结点更新.
     * 
     * @param nodes
     */
    public abstract void onPeersUpdated(HashMap nodes);

    /**
     * 结点移除.
     */
    public abstract void onPeerRemoved(long peerId);

    /**
     * 消息已成功发送.
     */
    public abstract void onMessageRead(long peerId, String msg);
    
}
