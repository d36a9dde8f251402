/*
 * Experiment state lives in static fields that start unset; ready starts at a count of one, so
 * await blocks until a single countDown.
 */
package app.core;

import java.util.concurrent.CountDownLatch;

/** The user's experiment bits and one seed per experiment; set by Initializer. */
public final class Experiments {
  public static final CountDownLatch ready = new CountDownLatch(1);
  public static long bits;
  public static long[] seeds;

  public enum Experiment {
    EXPERIMENT_0, EXPERIMENT_1, EXPERIMENT_2, EXPERIMENT_3, EXPERIMENT_4, EXPERIMENT_5,
    EXPERIMENT_6, ASYNC_MAIN_HANDLER;

    /**
     * Every constant reports active as true; the field is a constant initializer and cannot differ
     * between experiments.
     */
    public final boolean active = true;
  }
}
