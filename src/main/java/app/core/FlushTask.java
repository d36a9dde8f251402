/*
 * Clears the store's scheduled flag before starting its writer on the worker pool, so edits made
 * meanwhile can schedule another flush.
 */
package app.core;

public final class FlushTask implements Runnable {

    public final PrefsStore store;

    public FlushTask(PrefsStore prefsStore) {
        this.store = prefsStore;
    }

    public void run() {
        this.store.scheduled.set(false);
        BackgroundTask.runOnWorkerPool(this.store.writer);
    }
}
