/*
 * Periodic handler named "AppAlertService" that treats a message as showable only while it is
 * AppAlertState's current alert, and discards it through AppAlertState when it is hidden.
 */
package app.interstitial;

import proto.AlertData;

/**
 * Handles app alert messages.
 */
public final class AppAlertHandler extends MessageHandlers.PeriodicHandler {
  public AppAlertHandler() {
    super("AppAlertService");
  }

  @Override
  public boolean shouldShow(AlertData message) {
    AlertData current = AppAlertState.currentAlert;
    // Ids are compared, so a different object with the same id still counts as current.
    return current != null &&
        current.id == message.id;
  }

  @Override
  public void hideNotification(AlertData message, boolean wasRead) {
    AppAlertState.discardAlert(message, wasRead);
  }
}
