package app.core;

/** A counter that runs 1 through max. */
public final class RefCount {
  public int current = 1;
  public final int max;

  public RefCount(int max) {
    this.max = max;
  }
}
