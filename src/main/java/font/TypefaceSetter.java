package font;

import android.graphics.Typeface;
import android.widget.TextView;

import app.core.ValueConsumer;

import fontproto.FontSpec;

/**
 * Listener class that will be notified when the {@link Typeface} of a font is
 * loaded.
 *
 */
public final class TypefaceSetter implements ValueConsumer<Typeface> {

  public final TextView textView;
  public final FontSpec font;

  public TypefaceSetter(TextView textView, FontSpec font) {
    this.textView = textView;
    this.font = font;
  }

  @Override
  public void accept(Typeface tf) {
    if (tf != null) {
      // Only apply if the view still shows this font.
      if (this.textView.getText().equals(font.name_)) {
        this.textView.setTypeface(tf);
      }
    }
  }
}
