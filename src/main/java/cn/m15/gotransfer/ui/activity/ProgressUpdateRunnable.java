package cn.m15.gotransfer.ui.activity;

class ProgressUpdateRunnable implements Runnable {

    final SyncConversationActivity activity;
    final int taskId;
    final Object value;
    
    ProgressUpdateRunnable(SyncConversationActivity activity, int taskId, Object value) {
        super();
        this.activity = activity;
        this.taskId = taskId;
        this.value = value;
    }
    
    @Override
    public void run() {
        // 1: in progress
        activity.updateItemStatus(taskId, 1, (int)(((Float) value) * 100.0F), null);
    }

}
