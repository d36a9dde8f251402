/*
 * Carries just the fixed log tag as an instance field.
 */
package config;

/** The analytics session settings used when nothing else is configured. */
public final class DefaultConfig {
  public final String logTag = "Analytics";
}
