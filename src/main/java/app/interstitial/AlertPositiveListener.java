/*
 * Handles the confirming button of an alert dialog: it discards the alert with true and then
 * launches the alert's target.
 */
package app.interstitial;

import android.app.Activity;
import android.content.DialogInterface;

import proto.AlertData;

public final class AlertPositiveListener implements DialogInterface.OnClickListener {
	public final AlertData alert;
	public final Activity activity;

	public AlertPositiveListener(Activity activity, AlertData alert) {
		this.alert = alert;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppAlertState.discardAlert(alert, true);
		// Map the alert's action type to the launcher's type, 1 by default
		int actionType = alert.actionType;
		int launchType;
		if (actionType == 0) {
			launchType = 1;
		} else if (actionType == 1) {
			launchType = 2;
		} else if (actionType == 3) {
			launchType = 3;
		} else if (actionType == 4) {
			launchType = 4;
		} else {
			launchType = 0;
		}
		// Worked example: action type 0 becomes 1, 1 becomes 2, and 3 and 4 stay the same. Type 2,
		// or any other value, gives 0, and that is then replaced by 1 here, so the launcher never
		// gets 0.
		ActionLauncher.launch(activity, alert.target, launchType != 0 ? launchType : 1);
	}
}
