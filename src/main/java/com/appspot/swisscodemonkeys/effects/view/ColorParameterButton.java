/*
 * Row view that pairs an effect parameter's label with a colour swatch; its setters write straight
 * into the two child views.
 */
package com.appspot.swisscodemonkeys.effects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A colour parameter of an effect: its name and a swatch of its colour. */
public class ColorParameterButton extends LinearLayout {
  /**
   * Not set by the constructor; both must be assigned before setText or setColor is called.
   */
  public TextView label;
  public View colorView;

  public ColorParameterButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setText(String text) {
    label.setText(text);
  }

  public void setColor(int color) {
    colorView.setBackgroundColor(color);
  }
}
