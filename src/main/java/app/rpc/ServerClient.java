/*
 * Sends one protobuf request per call and fails over across the configured base urls. request
 * builds the envelope through createRequest and serializes it once. It posts the same bytes to
 * each url in order until one answers HTTP 200. call also parses those bytes into a message of the
 * type of responseDefault.
 */
package app.rpc;

import app.interstitial.ServerRequestBuilder;

import cmn.HttpClient;
import cmn.ServerConfig;

import java.io.IOException;

import proto.AdRequest;
import proto.GeneratedMessageBuilder;

/**
 * Posts the ad SDK's messages to a server: each goes in an AdRequest envelope to
 * base url + path + action, trying the next base url when one fails; the answer's bytes come back.
 */
public class ServerClient {
  public final ServerConfig config;

  public ServerClient(ServerConfig config) {
    this.config = config;
  }

  /** The envelope of the message; subclasses attach the device payload. */
  public AdRequest.AdRequestBuilder createRequest(GeneratedMessageBuilder message, String action) {
    return new ServerRequestBuilder().buildRequest(message, action, null);
  }

  public byte[] request(GeneratedMessageBuilder message, String action) throws IOException {
    byte[] body = createRequest(message, action).build().toByteArray();
    // A placeholder only: each failed url replaces it, so the exception thrown after the loop
    // belongs to the last url tried.
    IOException failure = new IOException("no server");
    for (String url : config.getUrls()) {
      try {
        HttpClient.Response response = HttpClient.request(body, url + config.getPath() + action, false);
        // Only 200 counts as success; any other status, 204 included, moves on to the next url.
        if (response.status == 200) {
          return response.body;
        }
        failure = new IOException("HTTP " + response.status + " from " + url);
      } catch (IOException e) {
        failure = e;
      }
    }
    throw failure;
  }

  public <M extends GeneratedMessageBuilder> M call(GeneratedMessageBuilder message, M responseDefault)
      throws IOException {
    // The action is empty, so the post goes to base url + path alone.
    return GeneratedMessageBuilder.parseFrom(responseDefault, request(message, ""));
  }
}
