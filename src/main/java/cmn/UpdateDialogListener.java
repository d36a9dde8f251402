package cmn;

import android.content.DialogInterface;

/** "Update" in the new-version dialog: opens the update url. */
public final class UpdateDialogListener implements DialogInterface.OnClickListener {
  public final BackgroundExecutor executor;
  public final String url;

  public UpdateDialogListener(BackgroundExecutor executor, String url) {
    this.executor = executor;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    executor.context.startActivity(BackgroundExecutor.createLaunchIntent(executor.context, url));
  }
}
