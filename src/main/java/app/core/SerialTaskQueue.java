package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;

// Runs submitted tasks one at a time. When useHandler is set, draining goes
// through the PrefsManager background thread and relies on its FIFO.
public final class SerialTaskQueue {

    // Pending tasks not yet started
    public final LinkedList queue = new LinkedList();
    // Main-thread handler used for delayed submissions
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Used to cancel when resubmitting with same key
    public final HashMap pending = new HashMap();
    /**
     * One shared instance, posted each time work is added.
     */
    public final Runnable drainer = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            SerialTaskQueue.this.runNext();
        }
    };
    // Currently executing task
    public BackgroundTask<Void, Void, Void> current;
    // True ==> go through background thread and rely on its fifo
    public final boolean useHandler = true;

    /**
     * At most one task runs at a time. This returns while current is set, and the finished task
     * clears current and pulls the next.
     */
    public void runNext() {
        if (this.current != null) {
            return;
        }
        final Runnable r = (Runnable) this.queue.poll();
        if (r == null) {
            return;
        }
        this.current = new BackgroundTask<Void, Void, Void>() {
            @Override
            public final Void doInBackground(Void[] params) {
                r.run();
                return null;
            }

            @Override
            public final void onPostExecute(Void aVoid) {
                SerialTaskQueue.this.current = null;
                SerialTaskQueue.this.runNext();
            }
        };
        this.current.execute();
    }

    /**
     * The queue is appended on the main thread, so additions keep submission order.
     */
    public void enqueue(final Runnable r) {
        UiUtils.runOnMain(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                SerialTaskQueue.this.queue.add(r);
                if (SerialTaskQueue.this.useHandler) {
                    PrefsManager.instance.runInBackground(SerialTaskQueue.this.drainer);
                } else {
                    SerialTaskQueue.this.runNext();
                }
            }
        });
    }
}
