package util.random;

import java.util.Random;

public final class ThreadLocalRandomInt extends RandomIntBase {
  public final RandomStorage storage = new RandomStorage();

  /**
   * Looked up on every call rather than cached.
   */
  @Override
  public final Random getRandom() {
    return storage.get();
  }
}
