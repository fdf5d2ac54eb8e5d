/*
 * Marks one sync type finished. It decrements the running count before updateActionButton so the
 * button sees the new count, then sets status 2 at 100 percent with value cast to ImportResult.
 */
package cn.m15.gotransfer.ui.activity;

import unnamed.ImportResult;

class TaskCompleteRunnable implements Runnable {

    final SyncConversationActivity activity;
    final int syncType;
    final Object value;
    
    TaskCompleteRunnable(SyncConversationActivity activity, int syncType, Object value) {
        super();
        this.activity = activity;
        this.syncType = syncType;
        this.value = value;
    }
    
    @Override
    public void run() {
        activity.runningCount.decrementAndGet();
        activity.updateActionButton();
        // 2: completed
        activity.updateItemStatus(syncType, 2, 100, (ImportResult) value);
    }
    
}
