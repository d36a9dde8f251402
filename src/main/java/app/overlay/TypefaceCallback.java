/*
 * Continues FontLoader's chain: each received typeface is appended and loading resumes at the next
 * index, so typefaces end up in the same order as layerDataList.
 */
package app.overlay;

import android.graphics.Typeface;

import app.core.ValueConsumer;

public final class TypefaceCallback implements ValueConsumer<Typeface> {

   public final FontLoader fontLoader;

   public final int index;

   public final ValueConsumer<FontLoader> loadCallback;

   public TypefaceCallback(FontLoader fontLoader, int index, ValueConsumer<FontLoader> loadCallback) {
      this.fontLoader = fontLoader;
      this.index = index;
      this.loadCallback = loadCallback;
   }

   @Override
   public final void accept(Typeface value) {
      fontLoader.typefaces.add(value);
      fontLoader.loadTypefaces(index + 1, loadCallback);
   }

}
