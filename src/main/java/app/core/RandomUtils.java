/*
 * Draws from the calling thread's own generator, so threads share no random state.
 */
package app.core;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtils {
  /** A random int from 0 (inclusive) to bound (exclusive). */
  public static int nextInt(int bound) {
    return ThreadLocalRandom.current().nextInt(bound);
  }
}
