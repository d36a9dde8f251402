/*
 * A Runnable, of the kind FloatParamView's listeners hold, that asks the given ModifyEffectView to
 * apply its effect again.
 */
package j2;

import com.appspot.swisscodemonkeys.effects.view.ModifyEffectView;

/** Renders the preview again after a parameter moved. */
public final class ParamChangeListener implements Runnable {
  public final ModifyEffectView view;

  public ParamChangeListener(ModifyEffectView view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.applyEffect();
  }
}
