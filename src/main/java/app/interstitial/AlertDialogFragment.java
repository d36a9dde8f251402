/*
 * Shows an alert message, received as encoded bytes in the fragment arguments, as a platform
 * dialog. The buttons and their listeners depend on the alert's fields. Each way of leaving the
 * dialog reports the alert to AppAlertState through discardAlert.
 */
package app.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import messages.FormatException;
import messages.MessageCodec;
import proto.AlertData;

public final class AlertDialogFragment extends DialogFragment {
	public AlertData alert;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		try {
			byte[] bytes = getArguments().getByteArray("Alert");
			alert = MessageCodec.parseFrom(AlertData.PARSER, bytes);
		} catch (FormatException ignored) {
		}
		Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(alert.message);
		// An alert with a negative button gets a cancel and ok pair. Otherwise it gets a single
		// neutral ok button. In both cases empty button text falls back to the platform's own
		// cancel and ok strings.
		if (alert.hasNegativeButton()) {
			String cancel;
			if (TextUtils.isEmpty(alert.negativeText)) {
				cancel = activity.getString(android.R.string.cancel);
			} else {
				cancel = alert.negativeText;
			}
			builder.setNegativeButton(cancel, new AlertClickListener(alert));
			String ok;
			if (TextUtils.isEmpty(alert.positiveText)) {
				ok = activity.getString(android.R.string.ok);
			} else {
				ok = alert.positiveText;
			}
			builder.setPositiveButton(ok, new AlertPositiveListener(activity, alert));
		} else {
			String ok;
			if (TextUtils.isEmpty(alert.positiveText)) {
				ok = activity.getString(android.R.string.ok);
			} else {
				ok = alert.positiveText;
			}
			builder.setNeutralButton(ok, new AlertNeutralListener(alert));
		}
		return builder.create();
	}

	/**
	 * Dismisses the dialog if its alert is no longer the current alert.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		AlertData currentAlert = AppAlertState.currentAlert;
		boolean isSameAlert = currentAlert != null && currentAlert.id == alert.id;
		if (!isSameAlert) {
			dismiss();
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		AppAlertState.discardAlert(alert, false);
	}

}
