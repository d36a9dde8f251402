/*
 * Takes the colour picker's result, writes it into the effect's colour parameters whose name
 * equals the dialog id, then rebuilds the controls.
 */
package j2;

import colorpicker.ColorPickerDialog;

import com.appspot.swisscodemonkeys.effects.view.ModifyEffectView;
import com.appspot.swisscodemonkeys.image.effects.EffectParam;

/** Sets a picked colour on the effect's colour parameter of that name and renders again. */
public final class ColorPickerCallback implements ColorPickerDialog.ColorListener {
  public final ModifyEffectView view;

  public ColorPickerCallback(ModifyEffectView view) {
    this.view = view;
  }

  @Override
  public void onColorChanged(int color, String id) {
    for (EffectParam<?> param : view.effect.getParameters()) {
      // Every colour parameter with that name is set; an id matching none changes nothing but
      // still rebuilds.
      if (param instanceof EffectParam.ColorParam && param.name.equals(id)) {
        ((EffectParam.ColorParam) param).value = color;
      }
    }
    view.buildControls();
  }
}
