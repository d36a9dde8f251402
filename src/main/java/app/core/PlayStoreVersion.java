/*
 * Wraps the store app's version-code lookup in a CachingProvider with a lifetime of 3600000 ms,
 * which is one hour.
 */
package app.core;

/** The Play Store's version code (negative when its signature is not the expected one). */
public final class PlayStoreVersion {
  public static final CachingProvider<Integer> versionCode = new CachingProvider<>(3600000L,
      new ValueProvider<Integer>() {
        @Override
        public Integer get() {
          return SignatureChecker.getVersionCode("com.android.vending");
        }
      });
}
