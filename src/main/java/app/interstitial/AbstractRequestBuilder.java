package app.interstitial;

import java.util.ArrayList;
import java.util.List;

import proto.AdRequest;
import proto.DeviceReport;
import com.google.protobuf.ByteString;
import proto.GeneratedMessageBuilder;

/**
 * Turns a request that the client filled into an AdData builder that holds the serialized request
 * and the zone. The subclass fills the request's other fields.
 */
public abstract class AbstractRequestBuilder {
    public final List<Long> values;
    public final DeviceReportBuilder settings;

    /**
     * Creates a new builder.
     *
     * @param values values that the payload for {@link #buildDefaultRequest} is made from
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
     * Creates a new builder without values.
     */
    public AbstractRequestBuilder() {
        this(null);
    }

    /**
     * Lets the subclass fill the request's other fields, and packs the serialized request together
     * with the zone into an AdData builder.
     * @param clientRequest request with the values that the client filled in
     * @param zone          zone that is requested
     * @param payload       payload that is handed to {@link #fillBuilder}
     * @return builder with the serialized request and the zone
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
        // Null check of the zone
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
