/*
 * One shared timestamp; volatile makes a write visible to readers on other threads.
 */
package config;

/**
 * When the update server last changed the banner config (scmpconf / scmset), in wall-clock ms.
 */
public final class ConfigState {
  public static volatile long lastUpdateTime;
}
