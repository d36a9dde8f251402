/*
 * Parses an alert message from the fragment's "Alert" argument bytes and shows the page at the
 * alert's target in a WebView inside an alert dialog with an OK button. When the dialog goes away,
 * the alert is discarded in AppAlertState and the optional callback hears it. The alert field is
 * filled in onCreateDialog, so onDismiss relies on the dialog having been created first.
 */
package app.interstitial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import messages.FormatException;
import messages.MessageCodec;
import proto.AlertData;

/** Alerts whose content is a web page, shown in a dialog fragment (AlertLauncher adds it). */
public final class AppAlertWebViewManager {
  /** Hears that the web alert was closed. */
  public interface AlertCallback {
    void onClosed(AlertData alert);
  }

  /** The provider of a web alert, by name. */
  public static class AlertProvider {
    public String name;
  }

  /** Shows the alert of its "Alert" argument: the page at its target. */
  public static final class AlertFragment extends DialogFragment {
    public AlertCallback callback;
    public AlertData alert;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      try {
        alert = MessageCodec.parseFrom(AlertData.PARSER, getArguments().getByteArray("Alert"));
      } catch (FormatException e) {
        // Bytes that fail to parse fall back to the default alert. The dialog is still built, and
        // onDismiss still has an alert to discard and report.
        alert = AlertData.DEFAULT_INSTANCE;
      }
      WebView page = new WebView(getActivity());
      page.loadUrl(alert.target);
      return new AlertDialog.Builder(getActivity()).setView(page).setPositiveButton(android.R.string.ok, null).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      super.onDismiss(dialog);
      // The flag passed here is always false, however the dialog was closed.
      AppAlertState.discardAlert(alert, false);
      if (callback != null) {
        callback.onClosed(alert);
      }
    }
  }
}
