/*
 * Handles the closing of one alert popup: the listener holds the dialog and the alert's provider,
 * and on dismissal it drops both from AlertManager's shared openDialogs and alertsById before
 * telling AppAlertState the alert is gone.
 */
package app.interstitial;

import android.app.Activity;
import android.content.DialogInterface;

import proto.AlertData;

/** An alert popup closed: it leaves the open ones and its alert is discarded. */
public final class PopupDialogCallback implements DialogInterface.OnDismissListener {
  public final Activity activity;
  public final AlertData alert;
  public final AlertManager.AlertProvider provider;
  public final AlertManager.PopupDialog dialog;

  public PopupDialogCallback(Activity activity, AlertData alert, AlertManager.AlertProvider provider,
      AlertManager.PopupDialog dialog) {
    this.activity = activity;
    this.alert = alert;
    this.provider = provider;
    this.dialog = dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    AlertManager.openDialogs.remove(dialog);
    AlertManager.alertsById.remove(provider.id);
    // False records the alert as not read, whereas a tap on an alert bar passes true through
    // SliderManager.dismiss.
    AppAlertState.discardAlert(alert, false);
  }
}
