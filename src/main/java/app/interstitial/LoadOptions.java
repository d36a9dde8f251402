/*
 * Keeps the builder it was made from; Builder itself has no fields.
 */
package app.interstitial;

/** The options of one SDK banner load, made from its builder. */
public final class LoadOptions {
  public final Builder builder;

  public LoadOptions(Builder builder) {
    this.builder = builder;
  }

  public static final class Builder {
  }
}
