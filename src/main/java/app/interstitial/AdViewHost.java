/*
 * Hooks an ad view calls for measuring, loading, opening, closing and removal.
 */
package app.interstitial;

public interface AdViewHost {
  void measure(int width, int height);

  void onLoad();

  interface Callback {

  }

  void onOpen();

  void onClose();

  void onRemove();
}
