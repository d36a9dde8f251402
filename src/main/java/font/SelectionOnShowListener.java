package font;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Listener that is called when the dialog is shown, and that sets the initial
 * selection of the font list.
 *
 */
public final class SelectionOnShowListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;
  public final int position;

  public SelectionOnShowListener(AlertDialog dialog, int position) {
    this.dialog = dialog;
    this.position = position;
  }

  @Override
  public void onShow(DialogInterface dialog) {
    // Scrolls the list to the current font once shown; position is a fontList index.
    this.dialog.getListView().setSelection(position);
  }
}
