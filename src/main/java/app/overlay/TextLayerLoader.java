package app.overlay;

import android.os.Bundle;

import app.core.Preconditions;
import app.core.ValueConsumer;
import app.proto.FormatException;
import app.proto.GeneratedMessageBuilder;
import app.textlayer.LoadCallback;
import app.textlayer.model.LayerProto;

/**
 * Runs after fonts are loaded: parses the saved layer and passes it to the callback, or null if
 * parsing fails.
 */
public final class TextLayerLoader implements ValueConsumer<FontLoader> {

   public final String key;

   public final ValueConsumer<TextLayer> textLayerCallback;

   public final Bundle bundle;

   public TextLayerLoader(Bundle saved, LoadCallback callback) {
      this.bundle = saved;
      this.key = "LastLayer";
      this.textLayerCallback = callback;
   }

   @Override
   public final void accept(FontLoader value) {
      // The key read is "LastLayer" + "Layer".
      byte data[] = bundle.getByteArray(key + "Layer");

      LayerProto layerProto;
      try {
         layerProto = GeneratedMessageBuilder.parseFrom(LayerProto.PARSER, data);
      } catch (FormatException e) {
         Preconditions.logWarning("textlayer load", e);
         textLayerCallback.accept(null);
         return;
      }

      TextLayer layer = new TextLayer(layerProto, value);
      textLayerCallback.accept(layer);
   }

}
