/*
 * Mediation custom-event banner. requestBannerAd parses providerData as JSON and lets
 * ProviderFactory build a BannerProvider from it. It then hands that provider to an AdmobLoadTask,
 * which loads and reports the banner asynchronously. The pause, resume and destroy callbacks do
 * nothing.
 */
package ads.scm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONObject;

public class AdmobSCM implements CustomEventBanner {
  @Override
  public void requestBannerAd(final Context context, CustomEventBannerListener listener, String providerData, AdSize adSize,
      MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
    try {
      BannerProvider provider;
      provider = ProviderFactory.create(context, new JSONObject(providerData));

      AdmobLoadTask loadTask = new AdmobLoadTask(listener, provider, context);
      loadTask.execute(new Void[]{null});
    } catch (Exception e) {
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }
}
