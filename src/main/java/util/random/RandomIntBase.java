/*
 * Random source whose nextInt delegates to the Random supplied by the subclass's getRandom.
 */
package util.random;

import java.util.Random;

public abstract class RandomIntBase extends RandomSource {
  @Override
  public final int nextInt() {
    return getRandom().nextInt();
  }

  public abstract Random getRandom();
}
