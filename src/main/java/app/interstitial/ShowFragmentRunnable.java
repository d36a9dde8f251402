/*
 * Shows an ad dialog fragment with the given arguments on the activity. If the activity is gone,
 * or showing throws IllegalStateException, the same arguments start AppBrainActivity instead.
 */
package app.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.appbrain.AppBrainActivity;

import app.core.UiUtils;

/**
 * Runnable to show a dialog fragment, falling back to AppBrainActivity.
 */
public final class ShowFragmentRunnable implements Runnable {

    public final Activity activity;
    public final Bundle args;

    public ShowFragmentRunnable(Activity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {
        boolean show = false;
        if (!UiUtils.isActivityGone(activity)) {
            AdDialogFragment fragment = new AdDialogFragment();
            fragment.setArguments(this.args);
            try {
                fragment.show(activity.getFragmentManager(), "AppBrainFragment");
                show = true;
            } catch (IllegalStateException e) {
                // The fragment can't be shown. Fall back to AppBrainActivity.
            }
        }
        // Also reached when the activity is gone; that activity is still what
        // AppBrainActivity.start receives.
        if (!show) {
            AppBrainActivity.start(activity, args);
        }
    }
}
