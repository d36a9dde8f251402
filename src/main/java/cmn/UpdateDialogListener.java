/*
 * Click handler for the update dialog: whichever button it is attached to, it starts a view intent
 * for url from the check's Context.
 */
package cmn;

import android.content.DialogInterface;

/** "Update" in the new-version dialog: opens the update url. */
public final class UpdateDialogListener implements DialogInterface.OnClickListener {
  public final UpdateCheck check;
  public final String url;

  public UpdateDialogListener(UpdateCheck check, String url) {
    this.check = check;
    this.url = url;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    check.context.startActivity(UpdateCheck.createLaunchIntent(check.context, url));
  }
}
