/*
 * Shows a dialog listing FontDownloader's full font list, with the font named by the CurrentFamily
 * argument highlighted and scrolled into view. Each row loads its typeface asynchronously through
 * FontDownloader and applies it with TypefaceSetter; clicking a row loads that font's typeface and
 * hands it, or null on failure, to every listener in typefaceListeners through TypefaceNotifier.
 */
package font;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import com.appspot.swisscodemonkeys.effectsfree.R;

import fontproto.FontSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment that shows a font picker dialog, and highlights the current
 * font.
 */
public class FontPickerDialog extends DialogFragment {

  /**
   * Shared by every dialog instance and read by TypefaceNotifier when a picked font's typeface
   * arrives.
   */
  public static final ArrayList<TypefaceListener> typefaceListeners = new ArrayList<>();

  /**
   * Adapter that displays items in the font picker.
   */
  public final class FontAdapter extends BaseAdapter {
    public final List<FontSpec> fonts;
    public final int selected;
    public final int highlight;
    public final FontPickerDialog fontPicker;

    public FontAdapter(FontPickerDialog fontPicker, List<FontSpec> fonts, int selected, int highlight) {
      this.fontPicker = fontPicker;
      this.fonts = fonts;
      this.selected = selected;
      this.highlight = highlight;
    }

    @Override
    public int getCount() {
      return fonts.size();
    }

    @Override
    public Object getItem(int position) {
      return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      TextView tv;
      if (view == null) {
        // New rows keep their TextView in the view tag so recycled rows skip findViewById.
        view = fontPicker.requireDialog().getLayoutInflater().inflate(R.layout.font_item, parent, false);
        tv = view.findViewById(R.id.textView);
        view.setTag(tv);
      } else {
        tv = (TextView) view.getTag();
      }
      FontSpec font = fonts.get(position);
      // Zero is a transparent color, clearing any highlight a recycled row carried.
      view.setBackgroundColor(position == selected ? highlight : 0);
      tv.setText(font.name_);
      // Reset first so a recycled row does not keep the previous font's typeface while the new one
      // loads; TypefaceSetter applies the result only if the row still shows this font's name.
      tv.setTypeface(null);
      FontDownloader.getInstance().loadTypeface(font, new TypefaceSetter(tv, font));
      return view;
    }
  }

  /**
   * Listener that observes clicks on the font entries.
   */
  public static final class FontClickListener implements DialogInterface.OnClickListener {
    public final ListAdapter adapter;

    public FontClickListener(FontAdapter adapter) {
      this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      FontSpec font = (FontSpec) adapter.getItem(which);
      // The typeface may arrive later, after a download, and listeners get null if the file cannot
      // be loaded.
      FontDownloader.getInstance().loadTypeface(font, new TypefaceNotifier(font));
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(R.string.pick_typeface);
    Resources.Theme theme = builder.getContext().getTheme();
    // Stays 0, the first font, when CurrentFamily is missing or matches no name.
    int selected = 0;
    TypedArray highlightArray = theme.obtainStyledAttributes(new int[] { R.attr.colorControlActivated });
    int highlight = highlightArray.getColor(0, 0);
    highlightArray.recycle();

    List<FontSpec> fontList = FontDownloader.getInstance().fontList;
    String selectedFont = requireArguments().getString("CurrentFamily");
    for (int i = 0; i < fontList.size(); i++) {
      if (fontList.get(i).name_.equals(selectedFont)) {
        selected = i;
        break;
      }
    }
    FontAdapter adapter = new FontAdapter(this, fontList, selected, highlight);
    // The click listener reads fonts back from the same adapter, so the clicked index maps to the
    // entry shown.
    DialogInterface.OnClickListener listener = new FontClickListener(adapter);
    builder.setAdapter(adapter, listener);
    AlertDialog ad = builder.create();
    // selected indexes fontList, which is also the adapter's list, so one value serves both the
    // highlight and the initial scroll.
    ad.setOnShowListener(new SelectionOnShowListener(ad, selected));
    return ad;
  }

  public interface TypefaceListener {

    /**
     * Called when the typeface of a picked font was loaded.
     */
    void onTypefaceChanged(FontSpec font, Typeface tf);

  }

}
