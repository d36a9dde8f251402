/*
 * Shown through showColorDialog, which packs the start colour and an id into the arguments.
 * onCreateView inflates the layout, hands the colour to ColorView and wires the OK button to
 * ClickHandler action 1. The id returns unchanged with the chosen colour, so one listener can tell
 * several pickers apart.
 */
package colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.interstitial.ClickHandler;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.util.ArrayList;

/**
 * The colour picker dialog. Its OK button (ClickHandler action 1) closes it and reports the colour
 * to colorListeners under the "ColorName" argument.
 */
public class ColorPickerDialog extends DialogFragment {
  /**
   * Static and shared by every dialog in the process, so listeners outlive any single dialog.
   */
  public static final ArrayList<ColorListener> colorListeners = new ArrayList<>();
  /** The screens' lifecycle observers that are resumed now. */
  public static final ArrayList<Object> observers = new ArrayList<>();
  public ColorView colorView;

  public interface ColorListener {
    void onColorChanged(int color, String id);
  }

  public static void showColorDialog(FragmentManager fragmentManager, int color, String id) {
    Bundle args = new Bundle();
    args.putInt("Color", color);
    args.putString("ColorName", id);
    ColorPickerDialog dialog = new ColorPickerDialog();
    dialog.setArguments(args);
    dialog.show(fragmentManager, "ColorPicker");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.color_picker, container, false);
    colorView = view.findViewById(R.id.colorView);
    // requireArguments throws if the dialog was created without arguments; a missing Color key
    // reads as 0, so the picker opens on black.
    colorView.setColor(requireArguments().getInt("Color"));
    view.findViewById(R.id.okButton).setOnClickListener(new ClickHandler(this, 1));
    return view;
  }
}
