/*
 * Helpers for the mediation loaders. Holders pair an adapter with its network code, and a banner
 * holder catches any error from destroying its adapter so the failure becomes only a log line.
 * buildAdRequest builds the per-format request message, networkName maps codes to log names, and
 * instantiate creates adapters by class name.
 */
package mediation;

import android.util.Log;

import ads.core.AdEnumMapper;
import ads.core.AdInfo;

import com.appbrain.mediation.AppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;

import proto.FormatRequest;
import proto.GeneratedMessageBuilder;

public final class AdapterUtils {

  public static final class BannerHolder {
    public final AppBrainBannerAdapter adapter;
    public final int format;

    public BannerHolder(AppBrainBannerAdapter adapter, int format) {
      this.adapter = adapter;
      this.format = format;
    }

    /**
     * Catching Throwable keeps a broken adapter from interrupting cleanup; the error is logged
     * instead.
     */
    public void destroy() {
      try {
        adapter.onDestroy();
      } catch (Throwable t) {
        Log.i("AppBrain",
            "Error destroying banner: " + AdapterUtils.networkName(format) + ", " + t);
      }
    }

    @Override public String toString() {
      return AdapterUtils.networkName(format) + " adapter (safely wrapped)";
    }
  }

  public static final class InterstitialHolder {
    public final AppBrainInterstitialAdapter adapter;
    public final int format;

    public InterstitialHolder(AppBrainInterstitialAdapter adapter, int format) {
      this.adapter = adapter;
      this.format = format;
    }
  }

  public static FormatRequest buildAdRequest(AdInfo info, int format) {
    boolean ok = false;
    // Format 1 requires info.interstitial and format 2 requires info.banner. Any other format
    // leaves ok false, so the method returns null.
    switch (format) {
      case 1:
        ok = info.interstitial;
        break;
      case 2:
        ok = info.banner;
        break;
    }
    if (!ok) {
      AdEnumMapper.adTypeName(format);
      return null;
    }
    GeneratedMessageBuilder.Builder<FormatRequest> builder = FormatRequest.newBuilder();
    // copyOnWrite is called before each write to builder.instance. Each write also sets its
    // presence bit in bitField: bit 1 for format and bit 2 for option.
    builder.copyOnWrite();
    FormatRequest request = builder.instance;
    request.bitField |= 1;
    request.format = AdEnumMapper.checkType(format);
    int option = info.adType;
    builder.copyOnWrite();
    request = builder.instance;
    request.bitField |= 2;
    request.option = option;
    return builder.build();
  }

  /** Name of a network code, for log lines. */
  public static String networkName(int network) {
    String[] names = {"UNKNOWN", "APPBRAIN", "ADMOB", "FACEBOOK", "CHARTBOOST", "INMOBI", "MOPUB"};
    // The names array holds 7 entries, so codes 1 to 7 map to index code minus 1. For example, 3
    // gives "FACEBOOK", while 0 or 8 give "null".
    return network >= 1 && network <= names.length ? names[network - 1] : "null";
  }

  @SuppressWarnings("unchecked")
  public static <T> T instantiate(String className) {
    try {
      // Any failure, such as a missing class or a throwing constructor, is logged and returns
      // null. The cast is unchecked, so a wrong type only surfaces where the caller assigns the
      // result.
      return (T) Class.forName(className).newInstance();
    } catch (Throwable t) {
      Log.i("AppBrain", "Could not create " + className + ", " + t);
      return null;
    }
  }
}
