/*
 * Dialog button listener that reports the choice to its PostFeedbackDialog by calling sendFeedback
 * with the key "full" and false.
 */
package app.interstitial;

import android.content.DialogInterface;

/** No on the post-feedback dialog: logs it without opening the store. */
public final class DeclineClickListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.PostFeedbackDialog callback;

  public DeclineClickListener(FeedbackDialogs.PostFeedbackDialog dialog) {
    this.callback = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    callback.sendFeedback("full", false);
  }
}
