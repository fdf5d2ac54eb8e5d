/*
 * Static logging front that forwards each tag and message to one lazily fetched sink while logging
 * is enabled; after setEnabled(false) messages are dropped.
 */
package unnamed;

public class LogUtil {
    
    private static LogSink sink = null;
    private static boolean enabled = true;
    
    public static LogSink getSink() {
        // Fetched on first use only.
        if (null == sink) {
            sink = DefaultLogSink.getInstance();
        }
        return sink;
    }
    
    public static void logInfo(String tag, String msg) {
        if (enabled)
            getSink().logInfo(tag, msg);
    }
    
    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }
    
    public static void logError(String tag, String msg) {
        if (enabled)
            getSink().logError(tag, msg);
    }
    
}
