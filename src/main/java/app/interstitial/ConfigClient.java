package app.interstitial;

import app.rpc.ImpressionClient;

/**
 * The client of the mediation config server.
 */
public final class ConfigClient extends ImpressionClient {
  public static ConfigClient instance;

  public ConfigClient() {
    super(ServerConfigs.mediationServers);
  }
}
