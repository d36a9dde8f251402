package app.analytics;

import java.io.IOException;

import y6.l_2;

public interface ConfigProvider {
    /**
     * Returns the configuration; reading it may throw IOException.
     */
    l_2 getConfig() throws IOException;
}
