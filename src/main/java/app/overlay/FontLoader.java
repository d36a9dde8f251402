/*
 * Loads a typeface for each font spec in turn. TypefaceCallback appends each downloaded typeface
 * and requests the next index, and the callback receives this loader once the index passes the
 * list end. TextLayer advances the two index cursors.
 */
package app.overlay;

import android.graphics.Typeface;

import java.util.ArrayList;

import app.core.ValueConsumer;
import fontproto.FontSpec;
import font.FontDownloader;

public final class FontLoader {

   public int layerIndex;

   public int typefaceIndex;

   public final ArrayList<FontSpec> layerDataList = new ArrayList<FontSpec>();

   public final ArrayList<Typeface> typefaces = new ArrayList<Typeface>();

   public FontLoader() {
   }

   // Loads the typefaces one after another, starting at the given index.
   public final void loadTypefaces(int index, ValueConsumer<FontLoader> loadCallback) {
      if (index >= layerDataList.size()) {
         loadCallback.accept(this);
      } else {
         FontSpec fontSpec = layerDataList.get(index);
         FontDownloader.getInstance().loadTypeface(fontSpec, new TypefaceCallback(this, index, loadCallback));
      }

   }

}
