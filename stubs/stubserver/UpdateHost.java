/*
 * Stand-in for the update server: GET /update/<package>.xml answers with the update file for the
 * releases published here (publish()), each an <update> entry with its popup and, when one is
 * given, its notification, plus the published settings as <pref> entries; 404 for a package with
 * nothing published.
 */
package stubserver;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UpdateHost {
    /** Update file body by tracking package. */
    public static final Map<String, String> FILES = new LinkedHashMap<>();
    /** The query of the last request (the app's request parameters). */
    public static volatile String lastQuery;

    /** Publishes version versionCode of package pkg; popup and notification number them (0: none). */
    public static synchronized void publish(String trackingPackage, String pkg, int versionCode, int popup,
            int notification, String url, Map<String, String> prefs) {
        StringBuilder xml = new StringBuilder("<updates>");
        xml.append("<update package=\"").append(pkg).append("\" minver=\"").append(versionCode)
                .append("\" popup=\"").append(popup).append("\" notification=\"").append(notification)
                .append("\" url=\"").append(url).append("\" title=\"Version ").append(versionCode)
                .append("\" message=\"Version ").append(versionCode).append(" is out.\"/>");
        for (Map.Entry<String, String> e : prefs.entrySet()) {
            xml.append("<pref name=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</pref>");
        }
        FILES.put(trackingPackage, xml.append("</updates>").toString());
    }

    public static void install() {
        StubServer.register("/update/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/update/".length());
            lastQuery = exchange.getRequestURI().getRawQuery();
            String file;
            synchronized (UpdateHost.class) {
                file = name.endsWith(".xml") ? FILES.get(name.substring(0, name.length() - 4)) : null;
            }
            byte[] body = file != null ? file.getBytes(StandardCharsets.UTF_8) : null;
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
