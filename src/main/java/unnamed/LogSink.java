/*
 * Where log lines end up; LogUtil uses DefaultLogSink's instance when none is set.
 */
package unnamed;

public abstract class LogSink {
    
    public abstract void logInfo(String tag, String msg);
    
    public abstract void logError(String tag, String msg);
    
}
