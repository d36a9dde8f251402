/*
 * Contract for a host that exposes SharedPreferences, dispatches key events, adds and removes
 * UpgradeDialog.ActivityCallbacks listeners, reports whether it is restored and receives pause,
 * resume and update hooks.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.KeyEvent;

public interface PreferenceHost {
    boolean dispatchKey(int keyCode, KeyEvent event);

    void addListener(UpgradeDialog.ActivityCallbacks callbacks);

    SharedPreferences getPrefs();

    boolean isRestored();

    void onPauseHook();

    void onUpdateNotification();

    void onResumeHook();

    void removeListener(UpgradeDialog.ActivityCallbacks callbacks);
}
