/*
 * Calls come in order: onSyncStart once, onSyncProgress after each item, then one onSyncEnd whose
 * flag says whether the run finished.
 */
package unnamed;

/**
 * Reports one sync task's export or import. type is the FileTypes code of the data, such as 6.
 */
public interface SyncCallback {
    public void onSyncEnd(int type, boolean succeed, Object result, Object extra);
    public void onSyncStart(int type, Object result, Object extra);
    public void onSyncProgress(int type, Object fraction, Object index, Object total, Object extra);
}
