/*
 * Stand-in for the Facebook Graph host (the sign-in and Graph servers are not rebuilt): an HTTPS
 * server on PORT for https://graph.fbstub.test (res/values/servers.xml sets the SDK's domain; the
 * JVM finds the host through stubs/graph/hosts and trusts graph.p12, see README). It answers
 * the paths the app asks for from a folder of images: each subfolder of DIR is an album, the
 * images directly in DIR are the user's tagged photos, and /pictures/<path> serves the files.
 * Requests must carry TOKEN, the stand-in user's access token, else the Graph error answer comes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphHost {
    public static final int PORT = 18766;
    public static final String BASE = "https://graph.fbstub.test:" + PORT;
    public static final String TOKEN = "stub-user-token";
    public static File DIR = new File("/usr/share/icons/hicolor/48x48/apps");
    private static HttpsServer server;

    public static synchronized void install() {
        if (server != null) {
            return;
        }
        // The JVM's own https handler refuses the SDK's chunked GET requests; Android's handler
        // (in android-all) opens https urls as on a device. One factory per JVM: later calls fail.
        try {
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new com.android.okhttp.HttpsHandler() : null);
        } catch (Error e) {
        }
        try {
            char[] pass = "stubpass".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File("stubs/graph/graph.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", GraphHost::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/v[0-9.]+", "");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/pictures/")) {
                File file = new File(DIR, path.substring("/pictures/".length()));
                body = file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
                status = body != null ? 200 : 404;
            } else if (!TOKEN.equals(query.get("access_token"))) {
                status = 400;
                body = error("Invalid OAuth access token.", 190);
            } else if (path.equals("/me/albums")) {
                body = albums().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/me/photos") || path.matches("/[^/]+/photos")) {
                File folder = path.startsWith("/me/") ? DIR : new File(DIR, path.split("/")[1]);
                body = photos(folder, path, query).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = error("Unknown path components: " + path, 2500);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(status, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] error(String message, int code) throws JSONException {
        JSONObject error = new JSONObject().put("message", message).put("type", "OAuthException").put("code", code);
        return new JSONObject().put("error", error).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String[] images(File folder) {
        String[] names = folder.list((dir, name) -> new File(dir, name).isFile());
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static JSONObject albums() throws JSONException {
        JSONArray data = new JSONArray();
        File[] folders = DIR.listFiles(File::isDirectory);
        folders = folders == null ? new File[0] : folders;
        Arrays.sort(folders);
        for (File folder : folders) {
            String[] names = images(folder);
            // Here type is always normal; the Graph API also reports other album types, such as
            // profile.
            JSONObject album = new JSONObject().put("id", folder.getName()).put("name", folder.getName())
                .put("count", names.length).put("type", "normal");
            if (names.length > 0) {
                String url = BASE + "/pictures/" + folder.getName() + "/" + names[0];
                album.put("cover_photo", new JSONObject().put("id", names[0]).put("link", url).put("picture", url));
            }
            data.put(album);
        }
        return new JSONObject().put("data", data);
    }

    /** One page of photos from "after" (an index), "limit" long (25 by default). */
    private static JSONObject photos(File folder, String path, Map<String, String> query) throws JSONException {
        String[] names = images(folder);
        String prefix = folder.equals(DIR) ? "" : folder.getName() + "/";
        // Here after is a decimal index into the sorted file names; the Graph API's cursors are
        // opaque strings, which parseInt would reject.
        int from = query.containsKey("after") ? Integer.parseInt(query.get("after")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 25;
        int to = Math.min(names.length, from + limit);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            String url = BASE + "/pictures/" + prefix + names[i];
            // Each entry in images has only a source; the Graph API's entries also give height and
            // width.
            data.put(new JSONObject().put("id", prefix + names[i]).put("picture", url)
                .put("images", new JSONArray().put(new JSONObject().put("source", url))));
        }
        JSONObject page = new JSONObject().put("data", data);
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(to)));
        if (to < names.length) {
            paging.put("next", BASE + path + "?limit=" + limit + "&after=" + to);
        }
        return page.put("paging", paging);
    }
}
