/*
 * Provider that instantiates a CustomEventBanner adapter by class name and waits briefly for it to
 * deliver a view. loadSettings reads the class name and an extra string passed to the adapter, and
 * creates the Handler on the calling thread. createBanner posts the adapter's request to that
 * handler and blocks on a latch. getAdHeight takes the height in pixels from the adapter's
 * computed ad size.
 */
package ads.scm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.appbrain.mediation.AdMobAppBrainBannerAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.ads.DispatchRunnable;
import app.core.UiUtils;

public final class ReflectiveBannerProvider extends BannerProvider {
  public Handler handler;
  public String extra;
  public String className;

  public ReflectiveBannerProvider(Context context) {
    super(context);
  }

  @Override
  public void loadSettings(JSONObject json) {
    className = json.optString("clazz");
    extra = json.optString("extra");
    // new Handler() binds to the looper of the thread calling loadSettings, which is where
    // requestBannerAd will later run.
    handler = new Handler();
  }

  @Override
  public BannerView.AdContent createBanner(Context context, AdSize adSize, DispatchRunnable onLoaded) {
    Activity activity = UiUtils.findActivity(context);
    // The adapter request needs an Activity; without one no banner is made.
    if (activity == null) {
      return null;
    }
    CustomEventBanner adapter;
    try {
      //noinspection unchecked
      Class<? extends CustomEventBanner> clazz =
          (Class<? extends CustomEventBanner>) Class.forName(className);
      adapter = clazz.newInstance();
    } catch (Throwable e) {
      return null;
    }
    final BannerView.AdContent[] result = new BannerView.AdContent[1];
    final CountDownLatch latch = new CountDownLatch(1);

    // The banner is requested on the handler's thread; wait a short time for the result.
    handler.post(() -> adapter.requestBannerAd(activity, new LatchBannerListener(latch, result), extra,
        AdMobAppBrainBannerAdapter.calcAdSize(context), null, null));
    try {
      // Waits at most 500 ms. If the listener has not called back by then, or the wait is
      // interrupted, the still-null result is returned and a later callback no longer affects it.
      latch.await(500, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
    }

    return result[0];
  }

  @Override
  public int getAdHeight(Context context) {
    return AdMobAppBrainBannerAdapter.calcAdSize(context).getHeightInPixels(context);
  }
}
