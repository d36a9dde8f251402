/*
 * Supplies the three text tool buttons, for typeface, text color and border color, to the base
 * editing screen. Each button opens a picker dialog seeded with the selected layer's current
 * value. The dialogs report picks through static listener lists, which this fragment joins only
 * while resumed. Its listeners apply each pick to the currently selected text layer and post a
 * layer-change notification so the image redraws.
 */
package app.textlayer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.appspot.swisscodemonkeys.effectsfree.R;

import app.overlay.LayerChangeNotifier;
import app.overlay.TextLayer;
import fontproto.FontSpec;

import colorpicker.ColorPickerDialog;

import font.FontPickerDialog;

public class TextLayerFragment extends AbstractTextLayerFragment {

    public final FontPickerDialog.TypefaceListener fontListener = new FontPickerDialog.TypefaceListener() {
        @Override
        public void onTypefaceChanged(FontSpec fontSpec, Typeface font) {
            TextLayer layer = getTextLayer();
            // The font spec is stored along with the typeface because onSaveInstanceState writes
            // fontData and the typeface button reads its name.
            layer.fontData = fontSpec;
            layer.textPaint.setTypeface(font);
            LayerChangeNotifier notifier = LayerChangeNotifier.instance;
            notifier.handler.post(notifier.notifier);
        }
    };

    public final ColorPickerDialog.ColorListener colorListener = new ColorPickerDialog.ColorListener() {
        @Override
        public void onColorChanged(int color, String id) {
            // The id string set when the dialog was opened chooses which paint changes; an unknown
            // id changes nothing but still posts the notification.
            if (TextUtils.equals(id, "TextColor")) {
                TextLayer layer = getTextLayer();
                layer.textPaint.setColor(color);
                // Called after changing a paint color so that the layer refreshes its paints.
                layer.updatePaints();
            } else if (TextUtils.equals(id, "BorderColor")) {
                TextLayer layer = getTextLayer();
                layer.strokePaint.setColor(color);
                layer.updatePaints();
            }
            LayerChangeNotifier notifier = LayerChangeNotifier.instance;
            notifier.handler.post(notifier.notifier);
        }
    };

    // Starts listening for font and color picks.
    @Override
    public final void onResume() {
        super.onResume();
        // Both lists are static, so every add here needs the matching remove in onPause. Otherwise the
        // fragment stays reachable and keeps receiving picks.
        FontPickerDialog.typefaceListeners.add(fontListener);
        ColorPickerDialog.colorListeners.add(colorListener);
    }

    // Stops listening for font and color picks.
    @Override
    public final void onPause() {
        FontPickerDialog.typefaceListeners.remove(fontListener);
        ColorPickerDialog.colorListeners.remove(colorListener);
        super.onPause();
    }

    @Override
    public final void addButtons(LayoutInflater inflater, ViewGroup buttonsLayout) {
        addImageButton(inflater, buttonsLayout, R.drawable.ic_typeface).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getParentFragmentManager();
                FontSpec font = getTextLayer().fontData;
                Bundle args = new Bundle();
                // A layer with no font spec opens the picker with empty arguments.
                if (font != null) {
                    args.putString("CurrentFamily", font.name_);
                }
                FontPickerDialog dialog = new FontPickerDialog();
                dialog.setArguments(args);
                dialog.show(fm, null);
            }
        });

        addImageButton(inflater, buttonsLayout, R.drawable.ic_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = getTextLayer().textPaint.getColor();
                // The "TextColor" and "BorderColor" ids passed here are the values colorListener
                // matches on.
                ColorPickerDialog.showColorDialog(getParentFragmentManager(), color, "TextColor");
            }
        });

        addImageButton(inflater, buttonsLayout, R.drawable.ic_text_border_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = getTextLayer().strokePaint.getColor();
                ColorPickerDialog.showColorDialog(getParentFragmentManager(), color, "BorderColor");
            }
        });
    }

    public static ImageView addImageButton(LayoutInflater inflater, ViewGroup buttonsLayout, int drawableId) {
        // Inflating with attachToRoot false returns the button itself instead of the parent, and
        // it is then added explicitly so the caller can attach a click listener.
        ImageView button = (ImageView) inflater.inflate(R.layout.button_simple_text_layer, buttonsLayout, false);
        button.setImageResource(drawableId);
        buttonsLayout.addView(button);
        return button;
    }

}
