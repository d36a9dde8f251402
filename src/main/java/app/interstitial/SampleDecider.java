package app.interstitial;

import app.core.BackgroundTask;
import app.core.PlatformCompat;
import app.core.ValueConsumer;

/** Decides if this device is part of the stats sample group. */
public final class SampleDecider extends BackgroundTask<Void, Void, Integer> {
  public final Dismissable config;
  public final ValueConsumer callback;

  /** @param callback Called in the UI thread once it is decided if this is a sample device. */
  public SampleDecider(Dismissable config, Dismissable.SampleCallback callback) {
    this.config = config;
    this.callback = callback;
  }

  @Override
  public final Integer doInBackground(Void... params) {
    // The free storage value is in KB.
    return PlatformCompat.getInstance().getFreeStorageKb();
  }

  @Override
  public final void onPostExecute(Integer freeSpace) {
    boolean sample = false;
    // Devices with under 5000 KB free are never sampled.
    if (freeSpace >= 5000) {
      double random = Math.random();
      ConfigReader configReader = ConfigReader.Holder.INSTANCE;
      double probability;
      if (config.options.isMediation) {
        probability = configReader.getDouble("bmedsample", 1.0d);
      } else {
        probability = configReader.getDouble("bsample", 1.0d);
      }
      // The probability is clamped to [0, 1], e.g. 1.5 samples every device and -0.2 none; the
      // default 1.0 samples all.
      probability = Math.max(0, Math.min(1, probability));
      sample = random < probability;
    }
    callback.accept(sample);
  }
}
