/*
 * Handles the single neutral button of an alert dialog by discarding its alert with false.
 */
package app.interstitial;

import android.content.DialogInterface;

import proto.AlertData;

public final class AlertNeutralListener implements DialogInterface.OnClickListener {
	public final AlertData alert;

	public AlertNeutralListener(AlertData alert) {
		this.alert = alert;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppAlertState.discardAlert(alert, false);
	}
}
