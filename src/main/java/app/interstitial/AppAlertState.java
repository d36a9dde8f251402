/*
 * Keeps process-wide alert state in static fields: the ids of discarded alerts, loaded lazily from
 * preferences, and the alert currently shown. showServedAlert decodes the alert sent in remote
 * settings and shows it unless its id was discarded. discardAlert records a discarded id in the
 * preferences and clears the current alert. loadDiscardedIds must run before discardedAlertIds is
 * read, and each method here calls it first.
 */
package app.interstitial;

import android.app.Activity;
import android.util.Base64;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;
import messages.FormatException;
import messages.MessageCodec;
import proto.AlertData;

import java.util.LinkedHashSet;

public final class AppAlertState {

  public static LinkedHashSet<Integer> discardedAlertIds;
  public static AlertData currentAlert;
  public static AppAlertHandler handler;

  public static void discardAlert(AlertData alert, boolean allowPopupAgainOnStart) {
    loadDiscardedIds();
    // An id already in the set writes nothing, but the current alert is still cleared below.
    if (!discardedAlertIds.contains(alert.id)) {
      PrefsStore prefs = ConfigReader.getPrefs();
      PrefsEditor editor = new PrefsEditor(prefs);
      boolean decorative = (alert.flags & 0x100) != 0;
      // A non-decorative alert is always recorded; a decorative one only when both
      // allowPopupAgainOnStart and its allowReshow are set. The discard time is written either
      // way.
      if (!decorative || (allowPopupAgainOnStart && alert.allowReshow)) {
        int alertId = alert.id;
        loadDiscardedIds();
        discardedAlertIds.add(alertId);
        StringBuilder sb = new StringBuilder();
        // Only the last 100 ids are stored
        int first = discardedAlertIds.size() - 100;
        int pos = 0;
        for (Integer id : discardedAlertIds) {
          if (pos >= first) {
            if (sb.length() > 0) {
              sb.append(',');
            }
            sb.append(id);
          }
          pos++;
        }
        editor.putString("discarded_app_alert_ids", sb.toString());
      }
      editor.putLong("last_app_alert_discard", System.currentTimeMillis());
      PrefsManager.commitEditor(editor);
    }
    AlertData current = currentAlert;
    if (current != null && current.id == alert.id) {
      currentAlert = null;
    }
  }

  /**
   * Shows the alert that the server's settings hold ("appalert": URL-safe Base64 of an AlertData)
   * over the activity, unless its id was discarded.
   */
  public static void showServedAlert(Activity activity) {
    String encoded = RemoteSettings.getString("appalert", null);
    if (encoded == null) {
      return;
    }
    try {
      AlertData alert = MessageCodec.parseFrom(AlertData.PARSER, Base64.decode(encoded, Base64.URL_SAFE));
      loadDiscardedIds();
      if (!discardedAlertIds.contains(alert.id)) {
        currentAlert = alert;
        // A decorative alert slides in as a bar; any other shows as a dialog.
        activity.runOnUiThread((alert.flags & 0x100) != 0 ? new SliderAlertTask(activity, alert, true)
            : new ShowAlertRunnable(activity, alert));
      }
    } catch (FormatException | IllegalArgumentException e) {
      // A malformed alert is not shown.
    }
  }

  public static void loadDiscardedIds() {
    // Loads only once per process, and later calls keep the in-memory set. An empty stored string
    // splits into one empty part, which fails to parse, so the set starts empty.
    if (discardedAlertIds == null) {
      discardedAlertIds = new LinkedHashSet<>();
      String[] parts = ConfigReader.getPrefs()
          .getString("discarded_app_alert_ids", "").split(",");
      for (String part : parts) {
        try {
          discardedAlertIds.add(Integer.parseInt(part));
        } catch (NumberFormatException e) {
          // Empty id
        }
      }
    }
  }
}
