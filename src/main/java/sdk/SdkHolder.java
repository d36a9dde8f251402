/*
 * The single constant is the one instance, made when the enum class loads.
 */
package sdk;

/** The one analytics session of the process, shared by its trackers. */
public enum SdkHolder {
  INSTANCE
}
