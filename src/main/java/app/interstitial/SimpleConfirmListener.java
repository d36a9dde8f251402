/*
 * Forwards an OK press to the dialog's sendFeedback with the "simple" tag and true; the index of
 * the pressed button is not consulted.
 */
package app.interstitial;

import android.content.DialogInterface;

/** OK on the simple feedback dialog: logs it and opens the store page. */
public final class SimpleConfirmListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.SimpleFeedbackDialog dialog;

  public SimpleConfirmListener(FeedbackDialogs.SimpleFeedbackDialog dialog) {
    this.dialog = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    dialog.sendFeedback("simple", true);
  }
}
