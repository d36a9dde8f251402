package cmn;

import android.content.DialogInterface;

/** "Update" in the new-version dialog: opens the update url. */
public final class UpdateDialogListener implements DialogInterface.OnClickListener {
  public final UpdateCheck executor;
  public final String url;

  public UpdateDialogListener(UpdateCheck executor, String url) {
    this.executor = executor;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    executor.context.startActivity(UpdateCheck.createLaunchIntent(executor.context, url));
  }
}
