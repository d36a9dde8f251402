package app.interstitial;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.PostFeedbackDialog callback;

  public ConfirmClickListener(FeedbackDialogs.PostFeedbackDialog postFeedbackDialog) {
    this.callback = postFeedbackDialog;
  }

  /**
   * The pressed button is ignored; every click sends "full" feedback with true.
   */
  public final void onClick(DialogInterface dialogInterface, int i) {
    callback.sendFeedback("full", true);
  }
}
