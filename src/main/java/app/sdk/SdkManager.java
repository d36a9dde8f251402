/*
 * A static volatile slot that is null until set; any thread sees the marker once it is published.
 */
package app.sdk;

/** The process's SDK session marker, made once by FirstOpenTracker. */
public final class SdkManager {
  public static volatile SdkManager instance;
}
