/*
 * Keeps static registries of alert sources by id and of open popups, and builds a popup whose only
 * content is the alert message in a plain TextView.
 */
package app.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import proto.AlertData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Alerts shown as popups over an activity, one at a time per activity. */
public final class AlertManager {
  public static final Map<Integer, AlertProvider> alertsById = new HashMap<>();
  public static final Collection<PopupDialog> openDialogs = new ArrayList<>();

  /** Where an alert comes from. */
  public static class AlertProvider {
    public int id;
  }

  /** An alert's popup: its message over the activity. */
  public static final class PopupDialog extends Dialog {
    /**
     * May stay null, in which case show clears the dismiss listener.
     */
    public PopupDialogCallback callback;
    public View contentView;

    public PopupDialog(Activity activity, AlertData alert) {
      super(activity);
      setOwnerActivity(activity);
      TextView message = new TextView(activity);
      message.setText(alert.message);
      contentView = message;
    }

    public static void show(PopupDialog dialog) {
      // The content view and the dismiss callback are applied only at show time, so both fields
      // must be set before show is called.
      dialog.setContentView(dialog.contentView);
      dialog.setOnDismissListener(dialog.callback);
      dialog.show();
    }
  }
}
