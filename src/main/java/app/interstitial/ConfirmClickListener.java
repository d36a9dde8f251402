/*
 * Dialog click handler that, for whichever button it is attached to, asks the post-feedback dialog
 * it was built with to send "full" feedback with the flag set to true.
 */
package app.interstitial;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.PostFeedbackDialog dialog;

  public ConfirmClickListener(FeedbackDialogs.PostFeedbackDialog postFeedbackDialog) {
    this.dialog = postFeedbackDialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    dialog.sendFeedback("full", true);
  }
}
