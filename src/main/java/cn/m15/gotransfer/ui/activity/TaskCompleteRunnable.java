package cn.m15.gotransfer.ui.activity;

import unnamed.ImportResult;

class TaskCompleteRunnable implements Runnable {

    final SyncConversationActivity activity;
    final int taskId;
    final Object value;
    
    TaskCompleteRunnable(SyncConversationActivity activity, int taskId, Object value) {
        super();
        this.activity = activity;
        this.taskId = taskId;
        this.value = value;
    }
    
    @Override
    public void run() {
        activity.runningCount.decrementAndGet();
        activity.updateActionButton();
        // 2: completed
        activity.updateItemStatus(taskId, 2, 100, (ImportResult) value);
    }
    
}
