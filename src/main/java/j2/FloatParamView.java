/*
 * Shows a float parameter as a label over a slider and maps slider positions linearly onto the
 * parameter's min to max range; each move reposts this Runnable, so the listeners run once after
 * the last move plus the delay.
 */
package j2;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.image.effects.EffectParam;

import java.util.ArrayList;

/**
 * A slider for a float parameter. Moving it sets the value at once; the listeners run once it has
 * rested for the delay.
 */
public class FloatParamView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, Runnable {
  public static final int STEPS = 1000;
  public final ArrayList<Runnable> listeners = new ArrayList<>();
  public final TextView label;
  public final SeekBar seekBar;
  public EffectParam.FloatParam parameter;
  public int delay;

  public FloatParamView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    label = new TextView(context);
    seekBar = new SeekBar(context);
    seekBar.setMax(STEPS);
    addView(label);
    addView(seekBar);
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public void setParameter(EffectParam.FloatParam parameter) {
    // Cleared first so that setProgress, which calls onProgressChanged, neither writes the rounded
    // position back into the parameter nor schedules the listeners.
    this.parameter = null;
    label.setText(parameter.name);
    // For min 0, max 2 and value 0.5 this gives 0.5 / 2 * 1000 = 250.
    seekBar.setProgress(Math.round((parameter.value - parameter.min) / (parameter.max - parameter.min) * STEPS));
    seekBar.setOnSeekBarChangeListener(this);
    this.parameter = parameter;
  }

  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    if (parameter != null) {
      // Progress 250 on that range gives 0 + 2 * 250 / 1000 = 0.5; fromUser is not checked, so
      // moves made from code count too.
      parameter.value = parameter.min + (parameter.max - parameter.min) * progress / STEPS;
      // Removing the pending run restarts the wait, so a whole drag triggers the listeners only
      // once.
      removeCallbacks(this);
      postDelayed(this, delay);
    }
  }

  @Override
  public void run() {
    for (Runnable listener : listeners) {
      listener.run();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar bar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar bar) {
  }
}
