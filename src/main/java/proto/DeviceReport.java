/*
 * Flat message of device, install and session values numbered 1 to 61 in FIELDS order, with 38
 * unused; scalars are written with the matching protobuf types, and features as one int32 field
 * per element.
 */
package proto;

import java.util.List;

/** The device payload sent with every ad-SDK request (also called Payload). */
public final class DeviceReport extends GeneratedMessageBuilder {
  /**
   * The pieces are literals joined with leading spaces, so the string remains a compile-time
   * constant that the base class can read while DEFAULT_INSTANCE is built; a piece without its
   * leading space would merge two names.
   */
  static final String FIELDS = "uptime wallTime installer packageName appVersion language osVersion"
      + " installCount activeCount country region device manufacturer model product status referrer"
      + " pingCount initCalled installTimeSeconds installerCount freeStorageKb sessionCount networkType"
      + " overlayImpressions overlayClicks overlayInstalls carrierId extra timezoneOffset sdkInt lastSeen"
      + " promoEnabled advertisingId limitAdTracking installerSource features - latitude longitude"
      + " allowedInBackground instanceId lastStartTime totalElapsed totalTime cacheHits cacheMisses"
      + " batteryPercent batteryState abiFlags sessionStart sessionEnd memoryMb glEsVersion buildStamp"
      + " installReferrer installBeginTimestamp referrerClickTimestamp experimentsTimestamp screenFlags"
      + " targetSdk";
  public static final DeviceReport DEFAULT_INSTANCE = new DeviceReport();

  /**
   * Numbers 1 to 32, uptime to lastSeen, keep their presence bits here, bit n - 1 for number n.
   */
  public int bitField0;
  /**
   * Numbers 33 to 61 use this int: promoEnabled, number 33, at bit 0 and targetSdk, number 61, at
   * bit 28.
   */
  public int bitField1;
  public long uptime;
  public long wallTime;
  public String installer;
  public String packageName;
  public String appVersion;
  public String language;
  public String osVersion;
  public int installCount;
  public int activeCount;
  public String country;
  public String region;
  public String device;
  public String manufacturer;
  public String model;
  public String product;
  public int status;
  public String referrer;
  public int pingCount;
  public int initCalled;
  public long installTimeSeconds;
  public int installerCount;
  public int freeStorageKb;
  public int sessionCount;
  public int networkType;
  public int overlayImpressions;
  public int overlayClicks;
  public int overlayInstalls;
  public String carrierId;
  public String extra;
  public int timezoneOffset;
  public int sdkInt;
  public long lastSeen;
  public boolean promoEnabled;
  public String advertisingId;
  public boolean limitAdTracking;
  public String installerSource;
  public List<Integer> features;
  public float latitude;
  public float longitude;
  public boolean allowedInBackground;
  public String instanceId;
  public long lastStartTime;
  public long totalElapsed;
  public long totalTime;
  public int cacheHits;
  public int cacheMisses;
  public int batteryPercent;
  public int batteryState;
  public int abiFlags;
  public long sessionStart;
  public long sessionEnd;
  public int memoryMb;
  public int glEsVersion;
  public int buildStamp;
  public String installReferrer;
  public int installBeginTimestamp;
  public int referrerClickTimestamp;
  public long experimentsTimestamp;
  public int screenFlags;
  public int targetSdk;

  public static Builder<DeviceReport> newBuilder() {
    // Writes go to a copy of DEFAULT_INSTANCE made on the first write, so the shared default never
    // changes through this builder.
    return new Builder<>(DEFAULT_INSTANCE);
  }
}
