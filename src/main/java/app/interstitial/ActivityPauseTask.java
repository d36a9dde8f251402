package app.interstitial;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Holds a paused activity. The session time stops when no active activity is left.
 */
public final class ActivityPauseTask implements Runnable {

    public final SessionTimer timer;
    public final Activity activity;

    public ActivityPauseTask(SessionTimer timer, Activity activity) {
        this.timer = timer;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Locked on the timer so the activity set and the time fields change together.
        synchronized (timer) {
            boolean hadActivities = !timer.activities.isEmpty();
            timer.activities.remove(activity);
            // The session ends only when this removal empties a set that was not empty. Pausing an
            // unknown activity while others remain logs nothing.
            if (hadActivities && timer.activities.isEmpty()) {
                StatsLog.LogEvent event = new StatsLog.LogEvent(11, "sess_end");
                event.setMessage("Paused " + activity.getClass().getSimpleName());
                event.send();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                timer.accumulateTime(elapsedRealtime);
                // -1 means no interval is running until the next start.
                timer.lastTime = -1L;
                timer.lastPauseTime = elapsedRealtime;
            }
        }
    }
}
