/*
 * Holds a shared property map and listener set in static fields, and passes every screen, property
 * and event on to a snapshot of the registered listeners. start() is guarded by startCalled and
 * queues a FirstOpenTracker on the preferences background queue. onScreen and onEvent call start()
 * first; onProperty does not.
 */
package app.analytics;

import android.os.Bundle;

import app.core.PrefsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** Stores user properties and forwards screens, properties and events to the registered listeners. */
public final class AnalyticsTracker implements AnalyticsListener {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    
    public static final LinkedHashMap<String, String> properties = new LinkedHashMap<>();

    public static final LinkedHashSet<AnalyticsListener> listeners = new LinkedHashSet<>();

    public static volatile boolean startCalled = false;

    /**
     * Hands a kind-0 TaskRunner to the background queue, calling checkInitialized before the queue
     * is touched; if enqueue reports false, the runner executes at once on the calling thread.
     */
    public static void start() {
        if (startCalled) {
            return;
        }
        startCalled = true;

        final TaskRunner runner = new TaskRunner(new FirstOpenTracker(),0);
        final PrefsManager manager=PrefsManager.instance;
        manager.checkInitialized();
        boolean isQueued=PrefsManager.PendingQueue.enqueue(manager.backgroundQueue,runner);
        if (!isQueued) { runner.run(); }
    }

    public static volatile boolean firstOpen = false;

    @Override public final void onScreen(String path) {
        start();
        final LinkedHashSet<AnalyticsListener> set=AnalyticsTracker.listeners;
        Iterable<AnalyticsListener> snapshot;
        // Copying under the lock lets listeners be added or removed while callbacks run, and keeps
        // the callbacks themselves outside the lock.
        synchronized(set) {
            snapshot = new ArrayList<>(set);
        }
        for (AnalyticsListener listener : snapshot) {
            listener.onScreen(path);
        }
    }
    
    @Override public final void onProperty(String key, String value) {
        final LinkedHashMap<String, String> map=properties;
        // The latest value for a key wins, while LinkedHashMap keeps keys in the order they were
        // first written.
        synchronized(map) {
            map.put(key, value);
        }

        final LinkedHashSet<AnalyticsListener> set=AnalyticsTracker.listeners;
        Iterable<AnalyticsListener> snapshot;
        synchronized(set) {
            snapshot = new ArrayList<>(set);
        }
        for (AnalyticsListener listener : snapshot) {
            listener.onProperty(key, value);
        }
    }
    
    @Override public final void onEvent(Bundle params, String event) {
        start();
        final LinkedHashSet<AnalyticsListener> set=AnalyticsTracker.listeners;
        Iterable<AnalyticsListener> snapshot;
        synchronized(set) {
            snapshot = new ArrayList<>(set);
        }
        for (AnalyticsListener listener : snapshot) {
            listener.onEvent(params, event);
        }
    }

}
