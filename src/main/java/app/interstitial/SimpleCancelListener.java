package app.interstitial;

import android.content.DialogInterface;

/** Cancel on the simple feedback dialog: logs it without opening the store. */
public final class SimpleCancelListener implements DialogInterface.OnClickListener {

  public final FeedbackDialogs.SimpleFeedbackDialog callback;

  public SimpleCancelListener(FeedbackDialogs.SimpleFeedbackDialog dialog) {
    this.callback = dialog;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    callback.sendFeedback("simple", false);
  }
}
