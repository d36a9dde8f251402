/*
 * Supplies the banner view for a BannerView. createView builds an AdView for the provider's ad
 * unit, sizes it from the requested pixel size or from a computed size, adds any test device ids,
 * and starts the load. The other three methods take the view that createView returned and act only
 * on AdView instances.
 */
package ads.scm;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appbrain.mediation.AdMobAppBrainBannerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Set;

import app.ads.TestDevices;
import display.DisplayUtils;

public final class AdmobBannerContent implements BannerView.AdContent {

    /**
     * Gives the ad unit id. The activity is the context the AdView is built on, and context is
     * used only when the size is computed.
     */
    public final ProviderFactory.AdmobProvider provider;
    public final Activity activity;
    public final BannerProvider.AdSize size;
    public final Context context;

  public AdmobBannerContent(ProviderFactory.AdmobProvider provider, Activity activity, BannerProvider.AdSize size, Context context) {
    this.provider = provider;
    this.activity = activity;
    this.size = size;
    this.context = context;
  }

  @Override
  public View createView() {
    // The AdView is built on the activity, not on the context field.
    AdView adView = new AdView(activity);
    adView.setAdUnitId(provider.adUnitId);
    AdSize adSize;
    // A custom size is used only when both dimensions are positive; otherwise the adapter computes
    // one.
    if (size.width > 0 && size.height > 0) {
        // Convert pixels to dp; a non-zero size never becomes zero.
        float width = size.width;
        // Example at density 3: 320 px becomes 107 dp, and 1 px rounds to 0 and is raised to 1.
        int widthDp = Math.round(width / DisplayUtils.density);
        if (widthDp == 0) {
            if (width > 0.0F) {
                widthDp = 1;
            } else if (width < 0.0F) {
                widthDp = -1;
            }
        }
        float height = size.height;
        // Example at density 2: a height of 50 px becomes 25 dp.
        int heightDp = Math.round(height / DisplayUtils.density);
        if (heightDp == 0) {
            if (height > 0.0F) {
                heightDp = 1;
            } else if (height < 0.0F) {
                heightDp = -1;
            }
        }
        // The AdSize takes dp, which is why both sides were divided by density.
        adSize = new AdSize(widthDp, heightDp);
    } else {
        // This branch runs when either side is zero or negative.
        adSize = AdMobAppBrainBannerAdapter.calcAdSize(context);
    }
    adView.setAdSize(adSize);
    TestDevices testDevices = TestDevices.INSTANCE;
    AdRequest.Builder requestBuilder = new AdRequest.Builder();
    // The provider builds a new set on every get.
    Set<String> deviceIds = testDevices.deviceIds.get();
    // Test device IDs are added only when the set exists and is non-empty.
    if (deviceIds != null && deviceIds.size() > 0) {
        for (String deviceId : deviceIds) {
            requestBuilder.addTestDevice(deviceId);
        }
    }
    // loadAd only starts the request, so the view is returned before any ad has arrived.
    adView.loadAd(requestBuilder.build());
    return adView;
  }

  @Override
  public void releaseView(View view) {
    // Views of any other type are left untouched.
    if (view instanceof AdView) {
        AdView adView = (AdView) view;
        // The child views are removed and the AdView is then destroyed; a destroyed AdView is not
        // used again.
        adView.removeAllViews();
        adView.destroy();
    }
  }

  @Override
  public void pauseView(View view) {
      // Pause and resume act only on views of the type createView returns.
      if (view instanceof AdView)
        ((AdView)view).pause();
  }

  @Override
  public void resumeView(View view) {
      if (view instanceof AdView) {
          ((AdView)view).resume();
      }
  }
}
