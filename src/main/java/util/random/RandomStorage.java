package util.random;

import java.util.Random;

/**
 * Each thread's own Random, created on its first use.
 */
public final class RandomStorage extends ThreadLocal<Random> {
  /**
   * Repeated get() calls on one thread return the same Random.
   */
  @Override
  protected Random initialValue() {
    return new Random();
  }
}
