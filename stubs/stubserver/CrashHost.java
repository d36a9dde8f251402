/*
 * Stand-in for the crash-report receiver: POST /crash?pkg=..&always=.. keeps each report body it
 * receives (RECEIVED, in arrival order) and answers 200.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class CrashHost {
    public static final List<byte[]> RECEIVED = new ArrayList<>();

    public static void install() {
        StubServer.register("/crash", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (RECEIVED) {
                RECEIVED.add(body);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }
}
