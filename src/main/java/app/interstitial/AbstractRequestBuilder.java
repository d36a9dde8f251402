package app.interstitial;

import java.util.ArrayList;
import java.util.List;

import proto.AdRequest;
import proto.DeviceReport;
import com.google.protobuf.ByteString;
import proto.GeneratedMessageBuilder;

/**
 * Erzeugt aus einer vom Client ausgefüllten Anfrage einen AdData-Builder, der die serialisierte
 * Anfrage und die Zone enthält. Die restlichen Felder der Anfrage werden von der Unterklasse gefüllt.
 */
public abstract class AbstractRequestBuilder {
    public final List<Long> values;
    public final DeviceReportBuilder settings;

    /**
     * Erzeugt neuen Builder.
     *
     * @param values Werte, aus denen der Payload für {@link #buildDefaultRequest} erzeugt wird
     */
    public AbstractRequestBuilder(ArrayList<Long> values) {
        // May be null when the no-argument constructor is used; it is then passed to createPayload
        // unchanged.
        this.values = values;
        settings = new DeviceReportBuilder();
        // Payloads built by buildDefaultRequest are created with location reporting switched on.
        settings.locationEnabled = true;
    }

    /**
     * Erzeugt neuen Builder ohne Werte.
     */
    public AbstractRequestBuilder() {
        this(null);
    }

    /**
     * Lässt die Unterklasse die restlichen Felder der Anfrage füllen und verpackt die serialisierte
     * Anfrage zusammen mit der Zone in einen AdData-Builder.
     * @param clientRequest Anfrage mit den vom Client ausgefüllten Werten
     * @param zone          Zone die angefragt wird
     * @param payload       Payload, der an {@link #fillBuilder} übergeben wird
     * @return Builder mit der serialisierten Anfrage und der Zone
     */
    public final AdRequest.AdRequestBuilder buildRequest(
            GeneratedMessageBuilder clientRequest, String zone, DeviceReport payload) {
        // fillBuilder edits this builder. The bytes below are taken only after it returns, so its
        // changes are included.
        GeneratedMessageBuilder.Builder nestedRequestBuilder = clientRequest.toBuilder();
        fillBuilder(nestedRequestBuilder, payload);
        AdRequest.AdRequestBuilder requestBuilder = AdRequest.newBuilder();
        byte[] bytes = nestedRequestBuilder.buildPartial().toByteArray();
        ByteString data =
                ByteString.copyFrom(bytes, 0, bytes.length);
        // copyOnWrite comes before each direct write to instance. Bit 4 marks the payload as set,
        // and bit 2 below marks the zone.
        requestBuilder.copyOnWrite();
        AdRequest adData = requestBuilder.instance;
        adData.bitField |= 4;
        adData.payload = data;
        requestBuilder.copyOnWrite();
        AdRequest zoneData = requestBuilder.instance;
        // Nullprüfung der Zone
        zone.getClass();
        zoneData.bitField |= 2;
        zoneData.zone = zone;
        return requestBuilder;
    }

    /**
     * Same as buildRequest, with a payload built from values and settings and false passed to
     * createPayload.
     */
    public final AdRequest.AdRequestBuilder buildDefaultRequest(GeneratedMessageBuilder clientRequest, String zone) {
        return buildRequest(clientRequest, zone, settings.buildReport(values, false));
    }

    /**
     * Called once per buildRequest, before serialization; implementations fill the remaining
     * request fields into builder.
     */
    public final AdRequest.AdRequestBuilder build(GeneratedMessageBuilder clientRequest, String zone) {
        return buildDefaultRequest(clientRequest, zone);
    }

    public abstract void fillBuilder(GeneratedMessageBuilder.Builder builder, DeviceReport payload);
}
