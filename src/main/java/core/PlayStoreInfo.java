/*
 * Wraps a SignatureChecker version lookup for the Play Store package in a LazyValue.
 */
package core;

import app.core.LazyValue;
import app.core.SignatureChecker;

/** The Play Store app's version code, read once; negative when there is no genuine Play Store. */
public final class PlayStoreInfo {
  public static final LazyValue<Integer> version = new LazyValue<>(() -> SignatureChecker.getVersionCode("com.android.vending"));
}
