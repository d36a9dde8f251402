/*
 * Supplies the experiment configuration as a WireMessage, possibly failing with IOException.
 */
package app.analytics;

import java.io.IOException;

import proto.WireMessage;

public interface ConfigProvider {
    WireMessage getConfig() throws IOException;
}
