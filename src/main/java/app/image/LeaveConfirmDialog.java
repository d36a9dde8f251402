package app.image;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.q_2;

import com.appspot.swisscodemonkeys.effectsfree.R;

import app.base.BaseDialogFragment;

import app.interstitial.DialogButtonListener;

public class LeaveConfirmDialog extends BaseDialogFragment {
  public static final String TAG = LeaveConfirmDialog.class.getName();

  @Override
  public final Dialog V(Bundle savedInstanceState) {
    androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(i());
    AlertController.b_2 params = builder.a;
    params.f = params.a.getText(R.string.reallyWantToLeave);
    DialogButtonListener listener = new DialogButtonListener(this, 1);
    params.g = params.a.getText(android.R.string.yes);
    params.h = listener;
    params.i = params.a.getText(android.R.string.no);
    params.j = null;
    Dialog dialog = builder.a();
    // A touch outside doesn't dismiss, so the user has to choose an answer.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * The preference defaults to true, so the dialog shows unless it was turned off. The return
   * value tells whether it was shown.
   */
  public static boolean showIfEnabled(q_2 activity) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    if (sharedPreferences.getBoolean(activity.getString(R.string.pref_key_ask_before_leave), true)) {
      new LeaveConfirmDialog().Y(activity.v(), TAG);
      return true;
    }
    return false;
  }
}
