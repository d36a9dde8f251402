/*
 * Hooks a loader into its activity's lifecycle. Pause and resume are ignored, and destroying the
 * activity destroys the loader and its adapters.
 */
package mediation;

import app.interstitial.ActivityListenerRegistry;

public final class LifecycleListener implements ActivityListenerRegistry.LifecycleListener {
  public final InterstitialLoader loader;

  public LifecycleListener(InterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void onPause() {}

  @Override
  public final void onResume() {}

  @Override
  public final void onDestroy() {
    loader.destroy();
  }
}
