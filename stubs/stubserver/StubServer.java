/*
 * Stand-in: one small loopback HTTP server for the outside hosts the app talks to (the ad SDK's
 * server, the update server, the font host, the Facebook Graph host, the crash-report receiver).
 * Each host is a handler under its own path prefix; res/values/servers.xml points the app's base
 * URLs at http://127.0.0.1:<PORT>/<prefix>. Started by the start command and by the tests that need it.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    /** The port that res/values/servers.xml names. */
    public static final int PORT = 18765;

    private static final Map<String, HttpHandler> HANDLERS = new LinkedHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Adds the handler for a host under the path prefix (e.g. "/fonts"); takes effect on start. */
    public static synchronized void register(String prefix, HttpHandler handler) {
        HANDLERS.put(prefix, handler);
        if (server != null) {
            server.createContext(prefix, handler);
        }
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        installHosts();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        for (Map.Entry<String, HttpHandler> e : HANDLERS.entrySet()) {
            server.createContext(e.getKey(), e.getValue());
        }
        server.start();
    }

    /** One line per host: each host class registers its handlers. */
    private static void installHosts() {
        FontHost.install();
        GraphHost.install();
        ServerLogHost.install();
        UpdateHost.install();
        CrashHost.install();
        AdServerHost.install();
        PromoHost.install();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
