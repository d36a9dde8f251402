/*
 * Creates the shared config cache on first use and asks it for the loader's ad unit config with ad
 * type 1. The result goes to a ConfigResultHandler bound to that loader.
 */
package mediation;

/** Starts fetching the interstitial mediation config for a loader. */
public final class ConfigRefreshTask implements Runnable {
  public final InterstitialLoader loader;

  public ConfigRefreshTask(InterstitialLoader loader) {
    this.loader = loader;
  }

  @Override
  public final void run() {
    if (MediationConfigCache.instance == null) {
      MediationConfigCache.instance = new MediationConfigCache();
    }
    MediationConfigCache.instance.fetchConfig(loader.adUnit, 1,
          new ConfigResultHandler(loader));
  }

}
