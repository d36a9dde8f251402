/*
 * Forwards a Cancel press to the dialog's sendFeedback with the "simple" tag and false, the only
 * difference from SimpleConfirmListener, which passes true.
 */
package app.interstitial;

import android.content.DialogInterface;

/** Cancel on the simple feedback dialog: logs it without opening the store. */
public final class SimpleCancelListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.SimpleFeedbackDialog dialog;

  public SimpleCancelListener(FeedbackDialogs.SimpleFeedbackDialog dialog) {
    this.dialog = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    dialog.sendFeedback("simple", false);
  }
}
