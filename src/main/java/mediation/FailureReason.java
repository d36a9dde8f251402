/*
 * Failure causes, each with the numeric code that onOpenFailed stores as a tracker event.
 */
package mediation;

public enum FailureReason {
  ADAPTER_NOT_FOUND(2),
  NO_FILL(3),
  ERROR(4),
  TIMEOUT(5);

  public final int code;

  FailureReason(int code) {
    this.code = code;
  }
}
