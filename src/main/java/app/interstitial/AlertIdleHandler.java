/*
 * Shows an alert popup on an activity once the message queue goes idle, unless that activity
 * already owns an open popup or already holds the alert web-view fragment.
 */
package app.interstitial;

import android.app.Activity;
import android.graphics.Rect;
import android.os.MessageQueue;

import proto.AlertData;

/**
 * Handler to create and display alert.
 *
 */
public final class AlertIdleHandler implements MessageQueue.IdleHandler {

  public final Activity activity;
  public final AlertData alert;
  public final AlertManager.AlertProvider provider;

  public AlertIdleHandler(Activity activity, AlertData alert, AlertManager.AlertProvider provider) {
    this.activity = activity;
    this.alert = alert;
    this.provider = provider;
  }

  /**
   * Returning false on every path removes this handler from the queue, so it runs at most once.
   */
  @Override
  public boolean queueIdle() {
    // The provider is registered by id even when no dialog ends up shown.
    AlertManager.alertsById.put(provider.id, provider);
    // Don't show a second alert on an activity that already has one.
    for (AlertManager.PopupDialog dialog : AlertManager.openDialogs) {
      if (dialog.getOwnerActivity() == activity) {
        return false;
      }
    }
    if (activity.getFragmentManager().findFragmentByTag("appbrain.internal.AppAlertWebViewManager") == null) {
      AlertManager.PopupDialog dialog = new AlertManager.PopupDialog(activity, alert);
      // Added before showing, so later idle runs for this activity find it in openDialogs and
      // stop.
      AlertManager.openDialogs.add(dialog);
      dialog.callback = new PopupDialogCallback(activity, alert, provider, dialog);
      if (dialog.contentView != null) {
        // Lay out the content to the visible window size.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        dialog.contentView.layout(0, 0, rect.width(), rect.height());
      }
      AlertManager.PopupDialog.show(dialog);
    }
    return false;
  }

}
