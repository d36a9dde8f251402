/*
 * Opens the colour picker for one colour parameter, seeded with its current value and keyed by its
 * name, which ColorPickerCallback later matches to store the pick.
 */
package j2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import colorpicker.ColorPickerDialog;

import com.appspot.swisscodemonkeys.effects.view.ModifyEffectView;
import com.appspot.swisscodemonkeys.image.effects.EffectParam;

/** Opens the colour picker for a colour parameter; the pick comes back by the parameter's name. */
public final class ColorClickListener implements View.OnClickListener {
  public final ModifyEffectView view;
  public final EffectParam.ColorParam param;

  public ColorClickListener(ModifyEffectView view, EffectParam.ColorParam param) {
    this.view = view;
    this.param = param;
  }

  @Override
  public void onClick(View v) {
    // The cast needs the view's context to be a FragmentActivity, or the click throws
    // ClassCastException.
    ColorPickerDialog.showColorDialog(((FragmentActivity) view.getContext()).getSupportFragmentManager(), param.value, param.name);
  }
}
