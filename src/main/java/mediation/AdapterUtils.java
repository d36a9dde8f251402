package mediation;

import android.util.Log;

import androidx.fragment.app.t0_2;

import ads.core.AdFormats;
import ads.core.AdInfo;

import com.appbrain.mediation.AppBrainBannerAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;

import message.Message;

import requests.FormatRequest;

public final class AdapterUtils {

  public static final class BannerHolder {
    public final AppBrainBannerAdapter adapter;
    public final int format;

    public BannerHolder(AppBrainBannerAdapter adapter, int format) {
      this.adapter = adapter;
      this.format = format;
    }

    /**
     * Any Throwable from the adapter is logged and dropped, so destroy never throws.
     */
    public void destroy() {
      try {
        adapter.onDestroy();
      } catch (Throwable t) {
        Log.i("AppBrain",
            "Error destroying banner: " + t0_2.k(format) + ", " + t);
      }
    }

    @Override public String toString() {
      return t0_2.k(format) + " adapter (safely wrapped)";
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
    // Only formats 1 and 2 can be enabled. Any other format leaves ok false and returns null.
    switch (format) {
      case 1:
        ok = info.bannerEnabled;
        break;
      case 2:
        ok = info.interstitialEnabled;
        break;
    }
    if (!ok) {
      AdFormats.describe(format);
      return null;
    }
    Message.Builder builder = FormatRequest.newBuilder();
    builder.prepare();
    FormatRequest request = (FormatRequest) builder.instance;
    // Each set bit marks a field as present: bit 1 for format, bit 2 for option.
    request.bitField |= 1;
    request.format = AdFormats.toWire(format);
    int option = info.option;
    builder.prepare();
    request = (FormatRequest) builder.instance;
    request.bitField |= 2;
    request.option = option;
    return (FormatRequest) builder.build();
  }

  @SuppressWarnings("unchecked")
  public static <T> T instantiate(String className) {
    try {
      return (T) Class.forName(className).newInstance();
    } catch (Throwable t) {
      Log.i("AppBrain", "Could not create " + className + ", " + t);
      return null;
    }
  }
}
