package app.interstitial;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Hält eine Referenz auf eine pausierte Aktivität. Es wird die Session zeit gestoppt, wenn es
 * keine aktive Aktivität mehr gibt.
 */
public final class ActivityPauseTask implements Runnable {

    public final SessionTimer tracker;
    public final Activity activity;

    public ActivityPauseTask(SessionTimer tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Locked on the tracker so the activity set and the time fields change together.
        synchronized (tracker) {
            boolean hadActivities = !tracker.activities.isEmpty();
            tracker.activities.remove(activity);
            // The session ends only when this removal empties a set that was not empty. Pausing an
            // unknown activity while others remain logs nothing.
            if (hadActivities && tracker.activities.isEmpty()) {
                StatsLog.LogEvent event = new StatsLog.LogEvent(11, "sess_end");
                event.setMessage("Paused " + activity.getClass().getSimpleName());
                event.send();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                tracker.accumulateTime(elapsedRealtime);
                // -1 means no interval is running until the next start.
                tracker.lastTime = -1L;
                tracker.lastPauseTime = elapsedRealtime;
            }
        }
    }
}
