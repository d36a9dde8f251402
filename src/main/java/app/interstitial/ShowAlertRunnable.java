/*
 * Shows an alert dialog fragment on the activity, at most one per alert id. It flushes pending
 * fragment transactions, then adds a fragment carrying the serialized alert unless one with that
 * tag already exists.
 */
package app.interstitial;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import app.core.Preconditions;
import app.core.UiUtils;
import proto.AlertData;

/**
 * Runnable to show an alert.
 */
public final class ShowAlertRunnable implements Runnable {

    public final Activity activity;
    public final AlertData alertData;

    public ShowAlertRunnable(Activity activity, AlertData alertData) {
        this.activity = activity;
        this.alertData = alertData;
    }

    @Override
    public void run() {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        try {
            // Without this flush, a fragment that was added but not yet committed would be missed
            // by findFragmentByTag and shown twice; if the flush throws, nothing is shown.
            manager.executePendingTransactions();
        } catch (RuntimeException e) {
            Preconditions.logWarning("appalertdialog executept", e);
            return;
        }

        String tag = new StringBuilder("appbrain.internal.AppAlertDialogManager")
                .append(alertData.id).toString();
        // Don't show dialog with the same tag twice
        if (manager.findFragmentByTag(tag) == null) {
            Bundle args = new Bundle();
            args.putByteArray("Alert", alertData.toByteArray());
            Fragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);

            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(fragment, tag);
            try {
                // Allowing state loss lets the add go through after the activity has saved its
                // state; an IllegalStateException still drops the alert silently.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                // Ignored
            }
        }
    }
}
