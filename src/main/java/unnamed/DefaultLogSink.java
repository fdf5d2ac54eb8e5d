/*
 * Lazily created singleton that forwards info and error lines to logcat unchanged.
 */
package unnamed;

import android.util.Log;

/**
 * LogSink that forwards to android.util.Log.
 */
public class DefaultLogSink extends LogSink {

    private static DefaultLogSink instance;

    private DefaultLogSink() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized LogSink getInstance() {
        if (instance == null) {
            instance = new DefaultLogSink();
        }
        return instance;
    }

    @Override
    public void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
