/*
 * Stand-in for the font host that assets/fonts.dat names: serves /fonts/<file> from the copies of
 * the fonts this machine has (Debian's fonts-dejavu-core), 404 for any other name.
 */
package stubserver;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FontHost {
    public static final File DIR = new File("/usr/share/fonts/truetype/dejavu");

    public static void install() {
        StubServer.register("/fonts/", exchange -> {
            File file = new File(DIR, new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }
}
