package util.random;

import java.util.Random;

public final class ThreadLocalRandomInt extends RandomIntBase {
  public final RandomStorage storage = new RandomStorage();

  /**
   * Looked up on every call rather than cached. A stored value that is not a Random fails the
   * cast.
   */
  @Override
  public final Random getRandom() {
    Object obj = this.storage.get();
    return (Random) obj;
  }
}
