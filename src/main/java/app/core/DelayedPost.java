/*
 * Posts a task to a SerialTaskQueue after a delay on the queue's main-thread handler. run()
 * cancels any PendingTask still recorded for the same task, records a new one and posts it.
 */
package app.core;

public final class DelayedPost implements Runnable {

    public final SerialTaskQueue queue;
    public final Runnable task;
    public final long delayMillis;

    public DelayedPost(SerialTaskQueue queue, Runnable task, long delayMillis) {
        this.queue = queue;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // Replace any earlier delayed submission of the same task
        Runnable previous = (Runnable) this.queue.pending.remove(this.task);
        if (previous != null) {
            this.queue.handler.removeCallbacks(previous);
        }
        PendingTask pendingTask = new PendingTask(this.queue, this.task);
        // The pending entry keyed by the task lets a later post of that Runnable find and cancel
        // this one; PendingTask removes it when it fires.
        this.queue.pending.put(this.task, pendingTask);
        this.queue.handler.postDelayed(pendingTask, this.delayMillis);
    }
}
