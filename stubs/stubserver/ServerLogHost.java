/*
 * Stand-in for the developers' log server that cmn.ServerLog posts to (e.g. the rating feedback):
 * keeps each posted body under /serverlog in memory and answers 200.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerLogHost {
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    public static void install() {
        StubServer.register("/serverlog", exchange -> {
            RECEIVED.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }
}
