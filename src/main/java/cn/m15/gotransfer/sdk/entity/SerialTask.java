/*
 * Wrapper that SerialExecutor puts around each submitted task. It calls scheduleNext in finally,
 * so a task that throws still lets the next queued task start.
 */
package cn.m15.gotransfer.sdk.entity;

class SerialTask implements Runnable {
    final SerialExecutor serialExecutor;
    final Runnable task;

    SerialTask(SerialExecutor serialExecutor, Runnable task) {
        this.serialExecutor = serialExecutor;
        this.task = task;
    }

    public void run() {
        try {
            task.run();
        } finally {
            serialExecutor.scheduleNext();
        }
    }
}
