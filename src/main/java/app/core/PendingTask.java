/*
 * Fires when a delayed post expires: it drops the task's entry from the pending map, appends the
 * task to the queue, then drains, through the background thread when useHandler is set.
 */
package app.core;

public final class PendingTask implements Runnable {

    public final Runnable task;
    public final SerialTaskQueue queue;

    public PendingTask(SerialTaskQueue queue, Runnable task) {
        this.queue = queue;
        this.task = task;
    }

    @Override
    public void run() {
        this.queue.pending.remove(this.task);
        this.queue.queue.add(this.task);
        if (this.queue.useHandler) {
            PrefsManager.instance.runInBackground(this.queue.drainer);
        } else {
            this.queue.runNext();
        }
    }
}
