/*
 * A server client built over the mediation server list, with a static field that can hold a shared
 * instance.
 */
package app.interstitial;

import app.rpc.ServerClient;

/**
 * The client of the mediation config server.
 */
public final class ConfigClient extends ServerClient {
  public static ConfigClient instance;

  public ConfigClient() {
    super(ServerConfigs.mediationServers);
  }
}
