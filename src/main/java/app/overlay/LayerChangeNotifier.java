package app.overlay;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.core.BitmapEvent;

import com.zalnonex.image.layer.LayeredImage;

/**
 * A single shared instance, whose listeners are always notified on the main thread.
 */
public final class LayerChangeNotifier {

   public static final LayerChangeNotifier instance = new LayerChangeNotifier();

   public static interface Listener {

      public void onChanged();

   }

   public final ArrayList<Listener> listeners = new ArrayList<Listener>();

   public final Handler handler = new Handler(Looper.getMainLooper());

   public final Notifier notifier = new Notifier(this);

   public LayeredImage layer;

   // Notifies the listeners on the main thread.
   public final void setLayer(LayeredImage layer) {
      // Changing null to null posts nothing.
      if (this.layer == null && layer == null) {
         return;
      }

      this.layer = layer;
      // The same runnable may be posted several times; Notifier removes the queued copies when it
      // runs.
      handler.post(notifier);
   }

   /** Makes the event's bitmap the new image, as its one bitmap layer; a null bitmap clears it. */
   public final void publish(BitmapEvent event) {
      LayeredImage image = null;
      if (event.bitmap != null) {
         image = new LayeredImage(event.bitmap.getWidth(), event.bitmap.getHeight());
         image.layers.add(new BitmapLayer(event.bitmap));
      }
      setLayer(image);
   }

}
