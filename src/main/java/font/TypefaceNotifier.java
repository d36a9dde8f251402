package font;

import android.graphics.Typeface;

import app.core.ValueConsumer;

import fontproto.FontSpec;

/**
 * Class that notifies all the typeface listeners when a Typeface was loaded.
 *
 */
public final class TypefaceNotifier implements ValueConsumer<Typeface> {
  public final FontSpec font;

  public TypefaceNotifier(FontSpec font) {
    this.font = font;
  }

  @Override
  public void accept(Typeface tf) {
    // tf is null when the font could not be loaded, and listeners get that null too.
    for (FontPickerDialog.TypefaceListener listener : FontPickerDialog.typefaceListeners) {
      listener.onTypefaceChanged(font, tf);
    }
  }
}
