/*
 * Runnable that discards the given alert, letting it pop up again on start, and then shows its
 * text through AlertNotifier.
 */
package app.interstitial;

import proto.AlertData;

public final class AlertTask implements Runnable {
  public AlertTask(AlertData alert) {
    this.alert = alert;
  }

  public final AlertData alert;

  @Override
  public void run() {
    AppAlertState.discardAlert(alert, true);
    // Alert types map to notifier styles: 1 becomes 2, 3 and 4 stay as they are, and any other
    // type becomes 1.
    AlertNotifier
        .show(null, alert.text,
            alert.type == 1
                ? 2
                : alert.type == 3
                ? 3
                : alert.type == 4
                ? 4
                : 1);
  }
}
