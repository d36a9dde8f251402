package app.interstitial;

import java.util.HashSet;

import analytics.Analytics;
import app.core.BackgroundTask;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import app.core.SerialTaskQueue;

/**
 * Measures and stores the session time, and tracks the activities that are in the session.
 */
public final class SessionTimer {
    /**
     * Activities of the running session.
     */
    public final HashSet activities = new HashSet();
    public final SerialTaskQueue sessionQueue = new SerialTaskQueue();
    public volatile boolean active;
    /**
     * This is in ms. It should start with -1 so that we know we have to load it first.
     */
    public volatile long totalTime = -1;
    /**
     * This is in ms
     */
    public long totalElapsed;
    public long lastStartTime;
    /**
     * -1 while no interval runs. accumulateTime expects it to hold the start of the current
     * interval.
     */
    public long lastTime = -1;
    public long lastPauseTime = -1;

    public final void accumulateTime(long time) {
        // The interval since lastTime is added to both totals: lastTime 10000 and time 70000 add
        // 60000 ms.
        totalElapsed += time - lastTime;
        // A value below 0 means totalTime is not loaded yet. It is read once from preferences and
        // defaults to 0.
        if (totalTime < 0) {
            // Load totalTime from last session
            totalTime = RemoteSettings.getPrefs().getLong("sest_totta", 0);
        }
        long oldTotalTime = totalTime;
        totalTime += time - lastTime;
        // Log the user as active after 5 and 60 minutes.
        int milestone = 5 * 60 * 1000;
        // Each milestone fires only for the interval that crosses it. Going from 290000 to 310000
        // ms crosses 300000 and tracks active_5m once.
        if (oldTotalTime < milestone && totalTime >= milestone) {
            Analytics.getInstance().track(1, "active_5m");
        }
        milestone = 60 * 60 * 1000;
        if (oldTotalTime < milestone && totalTime >= milestone) {
            Analytics.getInstance().track(1, "active_1h");
        }
        // Saved on the worker pool. The field is read when the task runs, so a later value may be
        // written.
        BackgroundTask.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                PrefsStore prefs = RemoteSettings.getPrefs();
                PrefsEditor editor = new PrefsEditor(prefs);
                editor.putLong("sest_totta", totalTime);
                PrefsManager.commitEditor(editor);
            }
        });
        // Moving lastTime forward keeps the next call from counting this interval twice.
        lastTime = time;
    }
}
