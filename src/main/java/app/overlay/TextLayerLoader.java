/*
 * Consumer run once a FontLoader has its typefaces. It reads the stored proto bytes from the
 * bundle under key plus "Layer", builds a TextLayer from them with the loader and passes it to the
 * callback. If the bytes fail to parse, it logs a warning and passes null instead.
 */
package app.overlay;

import android.os.Bundle;

import app.core.Preconditions;
import app.core.ValueConsumer;
import com.google.protobuf.InvalidProtocolBufferException;

import proto.LayerProto;

public final class TextLayerLoader implements ValueConsumer<FontLoader> {

   public final String key;

   public final ValueConsumer<TextLayer> textLayerCallback;

   public final Bundle bundle;

   public TextLayerLoader(Bundle saved, ValueConsumer<TextLayer> callback) {
      this.bundle = saved;
      this.key = "LastLayer";
      this.textLayerCallback = callback;
   }

   @Override
   public final void accept(FontLoader value) {
      byte data[] = bundle.getByteArray(key + "Layer");

      LayerProto layerProto;
      try {
         layerProto = LayerProto.parseFrom(data);
      } catch (InvalidProtocolBufferException e) {
         Preconditions.logWarning("textlayer load", e);
         textLayerCallback.accept(null);
         return;
      }

      TextLayer layer = new TextLayer(layerProto, value);
      textLayerCallback.accept(layer);
   }

}
