/*
 * Pairs per-activity state with static session state shared across instances. The per-activity
 * state is the host activity, lifecycle listeners, shown dialogs and a forced-upgrade dialog. The
 * session is a wall-clock window of firstSeen and lastSeen that updateSession extends or restarts.
 * buildUrl appends the session id, token and every RequestParams entry to a fixed base address.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;

import session.SessionTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UpgradeDialog<T extends Activity & PreferenceHost> {
    /**
     * Lifecycle hooks; onSaveState and onActivityResult default to doing nothing.
     */
    public interface ActivityCallbacks {
        void onCreate();

        void onStart();

        void onStop();

        void onRestart();

        void onDestroy();

        void onPause();

        void onResume();

        default void onSaveState() {
        }

        default void onActivityResult() {
        }
    }

    /**
     * Leaves onPause and onResume abstract, so subclasses must still supply them.
     */
    public abstract static class EmptyActivityCallbacks implements UpgradeDialog.ActivityCallbacks {
        @Override
        public void onCreate() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onRestart() {
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * Wall-clock milliseconds, starting at 0, so the first updateSession always starts a new
     * session.
     */
    public static long firstSeen;
    public static String sessionTag = "";
    public static boolean firstRun;
    public static long lastSeen;
    public T host;
    public static boolean sessionActive;
    public static boolean needsRefresh = true;
    public final HashSet<ActivityCallbacks> listeners = new HashSet<>();
    public boolean active = true;
    public boolean restored;
    public boolean trackSession;
    public SessionTracker sessionTracker;
    public static boolean asyncTaskLoaded;
    public static boolean upgradeShown;
    /**
     * Math.min pulls stored times that lie in the future back to now if the clock went backwards.
     * E.g. a call 20 minutes after lastSeen keeps firstSeen, while one 31 minutes after resets it
     * to now.
     */
    public static void updateSession() {
        long now = System.currentTimeMillis();
        firstSeen = Math.min(now, firstSeen);
        lastSeen = Math.min(now, lastSeen);
        if (now > lastSeen + 30 * 60 * 1000L) {
            // A gap of more than 30 minutes starts a new session
            firstSeen = now;
        }
        lastSeen = now;
    }

    /** Starts the session clock at app start. */
    public static void init() {
        updateSession();
    }

    public static void setSessionTag(String tag) {
        sessionTag = tag;

    }

    public static void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * A null sessionId or token is skipped; the first part added gets '?' and later ones '&'. E.g.
     * sessionId "abc" and no token gives "?s=abc" followed by "&key=value" per parameter. Values
     * are appended as given, and HashMap order is unspecified.
     */
    public static String buildUrl(String baseUrl, String sessionId, String token) {
        StringBuilder r = new StringBuilder("https://www.vendor.example/mobile/").append(baseUrl);
        char sep = '?';
        if (sessionId != null) {
            r.append(sep);
            r.append("s=").append(sessionId);
            sep = '&';
        }
        if (token != null) {
            r.append(sep);
            r.append("t=").append(token);
            sep = '&';
        }
        for (Map.Entry entry : (Set<Map.Entry>) RequestParams.buildParams().entrySet()) {
            r.append(sep).append((String) entry.getKey()).append("=").append((String) entry.getValue());
            sep = '&';
        }
        return r.toString();
    }

    public boolean forceUpgrade;
    public Object listener;

    public UpgradeDialog(T activity) {
        this.host = activity;
    }

    /**
     * Returns a copy, so callers can iterate while listeners changes; with no listeners, it
     * returns an immutable empty list.
     */
    public final Collection<ActivityCallbacks> getListeners() {
        if (listeners.isEmpty()) {
            return Collections.emptyList();
        } else {
            return new HashSet<>(listeners);
        }
    }

    public boolean alive;
    public ArrayList<WeakReference<AlertDialog>> dialogs;

    /**
     * Does nothing unless alive is true: from the activity's onCreate until its onDestroy. Weak
     * references stop the list from keeping dialogs in memory.
     */
    public final void showDialog(AlertDialog dialog) {
        if (!alive) {
            return;
        }
        if (dialogs == null) {
            dialogs = new ArrayList<WeakReference<AlertDialog>>();
        }
        // Entries are only added here; cleared references stay in the list.
        dialogs.add(new WeakReference<AlertDialog>(dialog));
        dialog.show();
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons, and both buttons finish
     * the host; nothing shows unless alive is true.
     */
    public final void showUpgradeDialog() {
        UpgradeClickListener upgrade = new UpgradeClickListener(this);
        QuitClickListener quit = new QuitClickListener(this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host);
            dialogBuilder.setMessage("This app is outdated. Please update to the latest version.");
            dialogBuilder.setPositiveButton("Go to market page now", upgrade);
            dialogBuilder.setNegativeButton("Quit", quit);

        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        showDialog(dialog);
    }
}
