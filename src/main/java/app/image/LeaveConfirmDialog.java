/*
 * Asks the user to confirm leaving, but only while the ask-before-leave preference is on, which it
 * is by default. showIfEnabled checks the preference and shows the fragment. The yes button
 * reports through a DialogButtonListener, while no simply closes the dialog.
 */
package app.image;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.appspot.swisscodemonkeys.effectsfree.R;

import app.interstitial.DialogButtonListener;

public class LeaveConfirmDialog extends DialogFragment {
  public static final String TAG = LeaveConfirmDialog.class.getName();

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setMessage(R.string.reallyWantToLeave);
    // The yes answer is delivered through DialogButtonListener with code 1. The no button has no
    // listener, so it only dismisses.
    DialogButtonListener listener = new DialogButtonListener(this, 1);
    builder.setPositiveButton(android.R.string.yes, listener);
    builder.setNegativeButton(android.R.string.no, null);
    Dialog dialog = builder.create();
    // A touch outside the dialog does not dismiss it, so an explicit choice is needed.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * Returns whether the dialog was shown. False means the preference is off and nothing is
   * displayed.
   */
  public static boolean showIfEnabled(FragmentActivity activity) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    if (sharedPreferences.getBoolean(activity.getString(R.string.pref_key_ask_before_leave), true)) {
      new LeaveConfirmDialog().show(activity.getSupportFragmentManager(), TAG);
      return true;
    }
    return false;
  }
}
