/*
 * Abstract int source with two shared instances. systemSource is backed by a ThreadLocalRandomInt.
 * defaultSource forwards to systemSource and keeps its identity across Java serialization.
 */
package util.random;

import java.io.Serializable;

public abstract class RandomSource {
  public static final RandomSource.DefaultRandomSource defaultSource = new RandomSource.DefaultRandomSource();
  public static final RandomSource systemSource = new ThreadLocalRandomInt();

  public abstract int nextInt();

  public static final class DefaultRandomSource extends RandomSource implements Serializable {
    @Override
    public final int nextInt() {
      return systemSource.nextInt();
    }

    /**
     * Serialization writes the SerializedSingleton marker instead of this object. Its readResolve
     * hands back the shared defaultSource, so a deserialized copy is the same instance.
     */
    private final Object writeReplace() {
      return RandomSource.DefaultRandomSource.SerializedSingleton.INSTANCE;
    }

    public static final class SerializedSingleton implements Serializable {
      public static final RandomSource.DefaultRandomSource.SerializedSingleton INSTANCE =
          new RandomSource.DefaultRandomSource.SerializedSingleton();

      private final Object readResolve() {
        return defaultSource;
      }
    }
  }
}
