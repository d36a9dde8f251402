/*
 * A plain mutable holder; nothing here advances, bounds or wraps current.
 */
package app.core;

/** A counter that runs 1 through max. */
public final class SequenceCounter {
  public int current = 1;
  public final int max;

  public SequenceCounter(int max) {
    this.max = max;
  }
}
