/*
 * Runs submitted tasks one at a time, in submission order, on top of another Executor. Each task
 * is wrapped in a SerialTask. When that task completes, it calls scheduleNext, which hands the
 * next queued task over.
 */
package cn.m15.gotransfer.sdk.entity;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * 单线程执行类：按提交顺序逐个执行任务。
 */
class SerialExecutor implements Executor {
    final TransferFileManager manager;
    final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    final Executor executor;
    Runnable active;

    SerialExecutor(TransferFileManager manager,Executor executor) {
        this.manager = manager;
        this.executor = executor;
    }

    public synchronized void execute(final Runnable r) {
        tasks.offer(new SerialTask(this, r));
        // Work starts here only when nothing is running; otherwise the queued task waits for the
        // current one to finish.
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // Polling an empty queue stores null in active, so the next execute call restarts the
        // chain.
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }
}
