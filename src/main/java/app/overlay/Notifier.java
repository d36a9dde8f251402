/*
 * Runnable posted by LayerChangeNotifier; removing its other pending posts means several queued
 * changes notify each listener once.
 */
package app.overlay;

public final class Notifier implements Runnable {

   public final LayerChangeNotifier owner;

   public Notifier(LayerChangeNotifier layerChangeNotifier) {
      this.owner = layerChangeNotifier;
   }

   @Override
   public final void run() {
      owner.handler.removeCallbacks(this);
      for (LayerChangeNotifier.Listener l : owner.listeners) {
         l.onChanged();
      }
   }

}
