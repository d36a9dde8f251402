/*
 * Holds a mutable Options carrying the mediation flag, and declares the callback type that
 * receives the sample-device answer as a Boolean.
 */
package app.interstitial;

import app.core.ValueConsumer;

/** A banner as the stats sampling sees it: whether it is mediated ("bmedsample") or not ("bsample"). */
public final class Dismissable {
  public final Options options = new Options();

  public static final class Options {
    public boolean isMediation;
  }

  /** Hears whether this device is a sample device. */
  public interface SampleCallback extends ValueConsumer<Boolean> {
  }
}
