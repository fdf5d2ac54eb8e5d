/*
 * Posts a progress update for one sync type and turns a Float fraction into a whole percent; for
 * example, 0.456 becomes 45 because the cast truncates.
 */
package cn.m15.gotransfer.ui.activity;

class ProgressUpdateRunnable implements Runnable {

    final SyncConversationActivity activity;
    final int syncType;
    final Object value;
    
    ProgressUpdateRunnable(SyncConversationActivity activity, int syncType, Object value) {
        super();
        this.activity = activity;
        this.syncType = syncType;
        this.value = value;
    }
    
    @Override
    public void run() {
        // 1: in progress
        activity.updateItemStatus(syncType, 1, (int)(((Float) value) * 100.0F), null);
    }

}
