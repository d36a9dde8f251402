/*
 * A single method that receives each log message together with its numeric level.
 */
package ads.core;

/** Receives the SDK's log lines with their level. */
public interface LogCallback {
  void onLog(int level, String message);
}
