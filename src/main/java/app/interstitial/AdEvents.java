/*
 * Only a namespace for an empty listener interface that declares no callbacks.
 */
package app.interstitial;

/** Listeners of an SDK banner view's events. */
public final class AdEvents {
  public interface Listener {
  }
}
