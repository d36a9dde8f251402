/*
 * Dialog click listener that, whichever button is pressed, discards its one alert through
 * AppAlertState, passing false as the second argument.
 */
package app.interstitial;

import android.content.DialogInterface;

import proto.AlertData;

/**
 * Listener for an alert dialog.
 */
public final class AlertClickListener implements DialogInterface.OnClickListener {

    public final AlertData alertData;

    public AlertClickListener(AlertData alertData) {
        this.alertData = alertData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppAlertState.discardAlert(alertData, false);
    }
}
