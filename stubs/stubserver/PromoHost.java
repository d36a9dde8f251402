/*
 * Stand-in for the offer-wall and promotion hosts: GET /offerwall/ answers a plain page that uses
 * the app's "adApi" bridge (it hands over the impression params of the apps it is given, asks which
 * offers to show, lists them and reports clicks and closing); GET /promo/<name>.png answers the
 * plain 48x48 icon stubs/promo/icon.png.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import proto.ImpressionParams;

public final class PromoHost {
    /** The apps (package names) the offer wall offers, in order. */
    public static final List<String> apps = new CopyOnWriteArrayList<>();

    public static void install() {
        StubServer.register("/offerwall/", exchange -> {
            send(exchange, "text/html", page().getBytes(StandardCharsets.UTF_8));
        });
        StubServer.register("/promo/", exchange -> {
            send(exchange, "image/png", Files.readAllBytes(Paths.get("stubs/promo/icon.png")));
        });
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** The impression params of the offer wall's apps: base64 of the gzipped message. */
    public static String impressionParams() throws IOException {
        ImpressionParams params = new ImpressionParams();
        params.trackingId = "ow" + System.currentTimeMillis();
        params.bitField |= 1;
        for (String app : apps) {
            params.packageNames.add(app);
            params.offerIds.add(app.substring(app.lastIndexOf('.') + 1));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(params.toByteArray());
        }
        return Base64.getEncoder().encodeToString(zipped.toByteArray());
    }

    private static String page() throws IOException {
        StringBuilder offers = new StringBuilder();
        for (String app : apps) {
            String id = app.substring(app.lastIndexOf('.') + 1);
            offers.append("'").append(id).append("':'").append(app).append("',");
        }
        return "<html><body><h2>More apps</h2><div id='offers'></div>"
                + "<button onclick='adApi.close()'>Close</button><script>"
                + "var apps={" + offers + "};"
                + "adApi.setImpressionParams('" + impressionParams() + "');"
                + "var ids=JSON.parse(adApi.getShowableOffers())||[];"
                + "ids.forEach(function(id,i){var a=document.createElement('a');a.href='#';"
                + "a.textContent=apps[id];a.onclick=function(){adApi.appClicked('market://details?id='+apps[id],"
                + "apps[id],'offerwall','ow',0);return false;};"
                + "document.getElementById('offers').appendChild(a);adApi.setVisibleAppIndex(i);});"
                + "</script></body></html>";
    }
}
