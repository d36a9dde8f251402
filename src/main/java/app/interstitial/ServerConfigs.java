/*
 * Builds six fixed server configurations once, when the class is loaded, and exposes them as
 * constants. Each one starts from a builder that is given a comma-separated list of base URLs. It
 * then sets a settings key for the server, an optional request path with its own settings key, a
 * port and a secure flag. Two of the configurations start from copies of another configuration
 * instead of a fresh builder.
 */
package app.interstitial;

import cmn.ServerConfig;

public final class ServerConfigs {

  public static final ServerConfig appBrainServers;

  public static final ServerConfig appliftServers;

  public static final ServerConfig appliftPathServers;

  public static final ServerConfig offerwallServers;

  public static final ServerConfig noGooglePlayServers;

  public static final ServerConfig mediationServers;

  static {
    // Both hosts sit in one comma-separated string, which is split across two literals.
    ServerConfig.Builder appBrainBuilder = new ServerConfig.Builder("https://sdk.appbrain.com,https://sdk-b" +
        ".zalnonex.com");
    appBrainBuilder.serverKey = "pserver";
    appBrainBuilder.path = "/api/pb?action=";
    appBrainBuilder.pathKey = "ppath";
    appBrainBuilder.port = 8086;
    appBrainBuilder.secure = true;
    appBrainServers = new ServerConfig(appBrainBuilder);

    ServerConfig.Builder appliftBuilder = new ServerConfig.Builder(
        "https://applift-a.zalnonex.com,https://applift-b.zalnonex.com");
    appliftBuilder.serverKey = "adserver";
    appliftBuilder.secure = true;
    appliftBuilder.port = 8092;
    appliftServers = new ServerConfig(appliftBuilder);

    // This copies every field of the config built just above and adds only a path and a path key.
    // Hosts, port and server key stay shared with it.
    ServerConfig.Builder appliftPathBuilder = appliftServers.toBuilder();
    appliftPathBuilder.path = "/api/pb?action=";
    appliftPathBuilder.pathKey = "ppath";
    appliftPathServers = new ServerConfig(appliftPathBuilder);

    ServerConfig.Builder offerwallBuilder = new ServerConfig.Builder("https://applift-a.zalnonex.com");
    offerwallBuilder.path = null;
    offerwallBuilder.port = 8092;
    offerwallBuilder.secure = true;
    offerwallBuilder.serverKey = "owserver";
    offerwallBuilder.pathKey = null;
    offerwallBuilder.hostOverride = null;
    offerwallBuilder.useHostOverride = false;
    // The later assignments win: the path ends as "/offerwall/" with path key "offer_url".
    offerwallBuilder.path = "/offerwall/";
    offerwallBuilder.pathKey = "offer_url";
    offerwallServers = new ServerConfig(offerwallBuilder);

    // This matches the offerwall config in hosts, port and server key. Only the final path and
    // path key differ.
    ServerConfig.Builder noGooglePlayBuilder = new ServerConfig.Builder("https://applift-a.zalnonex.com");
    noGooglePlayBuilder.path = null;
    noGooglePlayBuilder.port = 8092;
    noGooglePlayBuilder.secure = true;
    noGooglePlayBuilder.serverKey = "owserver";
    noGooglePlayBuilder.pathKey = null;
    noGooglePlayBuilder.hostOverride = null;
    noGooglePlayBuilder.useHostOverride = false;
    noGooglePlayBuilder.path = "/no-google-play";
    noGooglePlayBuilder.pathKey = "noplaypath";
    noGooglePlayServers = new ServerConfig(noGooglePlayBuilder);

    // No path key is set here, so only the server key names a setting for this config.
    ServerConfig.Builder mediationBuilder = new ServerConfig.Builder("https://mediation1.zalnonex.com");
    mediationBuilder.serverKey = "medserver";
    mediationBuilder.path = "/api/mediation?action=";
    mediationBuilder.secure = true;
    mediationBuilder.port = 8113;
    mediationServers = new ServerConfig(mediationBuilder);
  }
}
