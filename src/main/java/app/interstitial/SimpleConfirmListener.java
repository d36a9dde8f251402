package app.interstitial;

import android.content.DialogInterface;

/** OK on the simple feedback dialog: logs it and opens the store page. */
public final class SimpleConfirmListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.SimpleFeedbackDialog callback;

  public SimpleConfirmListener(FeedbackDialogs.SimpleFeedbackDialog dialog) {
    this.callback = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    callback.sendFeedback("simple", true);
  }
}
