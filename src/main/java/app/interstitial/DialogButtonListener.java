/*
 * Dialog button listener whose action is chosen by an integer kind given at construction. The
 * dialog object is cast to the type that kind needs, so the caller must pass a matching object.
 */
package app.interstitial;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * A button of a confirmation dialog. Kind 1 (leave the screen) finishes the dialog's activity;
 * kind 0 cancels a feedback dialog; other kinds only close the dialog, as every button does.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
  public final Object dialog;
  public final int kind;

  public DialogButtonListener(Object dialog, int kind) {
    this.dialog = dialog;
    this.kind = kind;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    // Kind 1 needs an androidx Fragment and kind 0 a platform DialogFragment; an object of another
    // type throws ClassCastException.
    if (kind == 1) {
      ((Fragment) dialog).requireActivity().finish();
    } else if (kind == 0) {
      // Cancel of the rating dialog: the same as cancelling it by back.
      ((android.app.DialogFragment) dialog).onCancel(dialogInterface);
    }
  }
}
