/*
 * An abstract base that adds one helper, which passes a progress dialog to
 * BaseActivity.showProgress.
 */
package app.base;

import android.app.ProgressDialog;

import app.core.BaseActivity;

/** Base of the image screens (editor, history). */
public abstract class EffectsBaseActivity extends BaseActivity {
  /** Shows the dialog; it is dismissed with the screen. */
  public final void addManagedDialog(ProgressDialog dialog) {
    showProgress(dialog);
  }
}
