/*
 * Stand-in for the ad SDK's server (/adsdk/...?action=<action>): decodes each AdRequest envelope
 * and the message in it, keeps every message it receives by action (listed by received()), answers
 * "settings" (marked a full update) and "ai" with the settings it is given, "ba" with ads (offers) of
 * the apps it is given, "conf" with the mediation waterfall it is given, and "ev" and any other
 * action with an empty answer. useFor() points the app's servers at it through the SDK's own server
 * settings (pserver, adserver, medserver; owserver at PromoHost's offer wall), from
 * res/values/servers.xml, before or after the app's start.
 */
package stubserver;

import android.content.Context;

import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.core.PrefsStore;

import com.appspot.swisscodemonkeys.effectsfree.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import proto.AdRequest;
import proto.AdResponse;
import proto.EventBatch;
import proto.GeneratedMessageBuilder;
import proto.Impression;
import proto.ImpressionResponse;
import proto.InstallEvent;
import proto.MediationConfigRequest;
import proto.MediationConfigResponse;
import proto.Offer;
import proto.OfferRequest;
import proto.RemoteConfig;
import proto.SettingEntry;

public final class AdServerHost {
    /** The settings served, for the int store (RemoteSettings.getString) and the sdk store. */
    public static final Map<String, String> settings = new LinkedHashMap<>();
    public static final Map<String, String> sdkSettings = new LinkedHashMap<>();
    /** The apps served as ads for "ba", first with the most weight. */
    public static final List<String> apps = new CopyOnWriteArrayList<>();
    /** The mediation waterfall served for "conf". */
    public static final MediationConfigResponse mediation = new MediationConfigResponse();
    private static final Map<String, List<GeneratedMessageBuilder>> RECEIVED = new LinkedHashMap<>();

    public static void install() {
        StubServer.register("/adsdk/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String action = query != null && query.startsWith("action=") ? query.substring(7) : "";
            byte[] answer;
            try {
                AdRequest request = GeneratedMessageBuilder.parseFrom(AdRequest.DEFAULT_INSTANCE,
                        exchange.getRequestBody().readAllBytes());
                answer = answer(action, request.payload.toByteArray());
            } catch (IOException e) {
                answer = null;
            }
            exchange.sendResponseHeaders(answer != null ? 200 : 400, answer != null ? answer.length : -1);
            if (answer != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            exchange.close();
        });
    }

    private static byte[] answer(String action, byte[] payload) throws IOException {
        GeneratedMessageBuilder message = GeneratedMessageBuilder.parseFrom(
                action.equals("ev") ? InstallEvent.DEFAULT_INSTANCE : action.equals("ai") ? Impression.DEFAULT_INSTANCE
                        : action.equals("mr") ? EventBatch.DEFAULT_INSTANCE
                        : action.equals("conf") ? MediationConfigRequest.DEFAULT_INSTANCE : OfferRequest.DEFAULT_INSTANCE, payload);
        synchronized (RECEIVED) {
            RECEIVED.computeIfAbsent(action, a -> new ArrayList<>()).add(message);
        }
        if (action.equals("conf")) {
            synchronized (mediation) {
                return mediation.toByteArray();
            }
        }
        if (action.equals("ba")) {
            AdResponse ads = new AdResponse();
            ads.baseUrl = "http://127.0.0.1:" + StubServer.PORT + "/adsdk/click?";
            ads.bitField |= 1;
            List<String> served = new ArrayList<>(apps);
            for (int i = 0; i < served.size(); i++) {
                String app = served.get(i);
                ads.packageNames.add(app);
                ads.weights.add(served.size() - i);
                Offer offer = new Offer();
                offer.title = app.substring(app.lastIndexOf('.') + 1);
                offer.description = "A free app";
                offer.iconUrl = "http://127.0.0.1:" + StubServer.PORT + "/promo/" + offer.title + ".png";
                offer.imagePath = offer.iconUrl;
                offer.packageName = app;
                offer.link = "market://details?id=" + app;
                offer.trackable = true;
                ads.offers.add(offer);
            }
            return ads.toByteArray();
        }
        ImpressionResponse response = new ImpressionResponse();
        if (action.equals("settings") || action.equals("ai")) {
            RemoteConfig config = new RemoteConfig();
            synchronized (settings) {
                add(config.extSettings, settings);
                add(config.sdkSettings, sdkSettings);
            }
            if (action.equals("settings")) {
                config.lutUpdate = true;
                config.presenceBits |= 4;
            }
            response.config = config;
            response.bitField |= 1;
        }
        return response.toByteArray();
    }

    private static void add(List<SettingEntry> entries, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            SettingEntry entry = new SettingEntry();
            entry.key = e.getKey();
            entry.value = e.getValue();
            entry.presenceBits |= 3;
            entries.add(entry);
        }
    }

    /** The messages received with the action, oldest first. */
    public static List<GeneratedMessageBuilder> received(String action) {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED.getOrDefault(action, new ArrayList<>()));
        }
    }

    /** Points the SDK's servers at this host (its own server settings) in the store the app loads. */
    public static void useFor(Context context) {
        String base = context.getString(R.string.ad_server);
        PrefsStore store;
        synchronized (PrefsStore.instances) {
            store = PrefsStore.instances.computeIfAbsent(PrefsManager.instance.intPrefs.name, n -> PrefsStore.open(context, n));
        }
        PrefsEditor editor = new PrefsEditor(store);
        for (String key : new String[] {"pserver", "adserver", "medserver"}) {
            editor.putString(key, base);
        }
        editor.putString("owserver", context.getString(R.string.stub_server_base));
        PrefsManager.commitEditor(editor);
    }
}
