/*
 * Singleton owning three named preference stores and two queues of deferred tasks, coordinated by
 * a volatile state that is BEFORE_INIT, INITIALIZING or INITIALIZED. Each PrefsHolder is filled by
 * load and then signals a latch, so getStore can block readers while the state is INITIALIZING.
 * runWhenInitialized and runInBackground queue tasks until the state is INITIALIZED and run them
 * directly after that.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class PrefsManager {
    public static final PrefsManager instance = new PrefsManager();

    public final PrefsHolder sdkPrefs = new PrefsHolder("ab_sdk_pref");
    public final PrefsHolder intPrefs = new PrefsHolder("ab_pref_int");
    public final PrefsHolder extPrefs = new PrefsHolder("ab_pref_ext");

    public final PendingQueue backgroundQueue = new PendingQueue();
    public final PendingQueue deferredQueue = new PendingQueue();

    // Must be volatile because it's accessed from multiple threads
    public volatile int state = BEFORE_INIT;

    private static final int BEFORE_INIT = 1;
    public static final int INITIALIZING = 2;
    public static final int INITIALIZED = 3;

    /**
     * Writes asynchronously on the main thread and synchronously elsewhere.
     */
    public static void commitEditor(SharedPreferences.Editor editor) {
        // apply() writes to disk asynchronously so the main thread is not blocked; commit() blocks
        // until the write is done.
        if (UiUtils.isOnMainThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Only reports through Preconditions.check; callers continue even before initialization.
     */
    public final void checkInitialized() {
        Preconditions.check("AppBrainPrefs init not called", state != BEFORE_INIT);
    }

    /**
     * May return null when the state is not INITIALIZING and nothing has been loaded.
     */
    public final PrefsStore getIntPrefs() {
        return PrefsHolder.getStore(intPrefs);
    }

    public final PrefsStore getSdkPrefs() {
        return PrefsHolder.getStore(sdkPrefs);
    }

    /**
     * Runs the task once the preferences are initialized; if they already are,
     * it is run off the main thread.
     */
    public final void runWhenInitialized(Runnable r) {
        checkInitialized();
        // enqueue returns false only once INITIALIZED; the task then runs at once, moved to the
        // worker pool when called on the main thread.
        if (!PendingQueue.enqueue(deferredQueue, r)) {
            if (UiUtils.isOnMainThread()) {
                BackgroundTask.runOnWorkerPool(r);
            } else {
                r.run();
            }
        }
    }

    /**
     * Runs the given task after the preferences have been initialized.
     */
    public final void runInBackground(Runnable r) {
        checkInitialized();
        // After initialization the task is handed to UiUtils.runOnMain instead of being queued.
        if (!PendingQueue.enqueue(backgroundQueue, r)) {
            UiUtils.runOnMain(r);
        }
    }

    /**
     * Tasks held back until the preferences have been initialized.
     */
    public final class PendingQueue {
        public final ArrayList<Runnable> items = new ArrayList<Runnable>();

        public static boolean enqueue(PendingQueue pendingQueue, Runnable r) {
            synchronized (pendingQueue) {
                // The state is checked and the task added under the queue's lock; items is touched
                // here only inside that lock.
                if (pendingQueue.owner().state == INITIALIZED) {
                    return false;
                }
                pendingQueue.items.add(r);
                return true;
            }
        }

        private PrefsManager owner() {
            return PrefsManager.this;
        }
    }

    public final class PrefsHolder {
        public volatile PrefsStore store;
        public final CountDownLatch ready = new CountDownLatch(1);
        public final String name;

        /**
         * Waits up to one minute only when no store is set and the state is INITIALIZING; a
         * timeout or interruption becomes a RuntimeException.
         */
        public static PrefsStore getStore(PrefsHolder holder) {
            PrefsStore localStore = holder.store;
            if (localStore == null && holder.owner().state == INITIALIZING) {
                try {
                    if (!holder.ready.await(1L, TimeUnit.MINUTES)) {
                        throw new InterruptedException();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException("Timeout waiting for SharedPreferences to initialize.");
                }
                localStore = holder.store;
            }
            return localStore;
        }

        /**
         * One PrefsStore per name is shared through PrefsStore.instances; store is set before
         * countDown so released waiters read it.
         */
        public static void load(PrefsHolder holder) {
            String name = holder.name;
            Context context = AppContext.get();
            PrefsStore store;
            synchronized (PrefsStore.instances) {
                store = PrefsStore.instances.get(name);
                if (store == null) {
                    store = PrefsStore.open(context, name);
                    PrefsStore.instances.put(name, store);
                }
            }
            holder.store = store;
            holder.ready.countDown();
        }

        public PrefsHolder(String name) {
            this.name = name;
        }

        private PrefsManager owner() {
            return PrefsManager.this;
        }
    }
}
