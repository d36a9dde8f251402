package ads.scm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;

import org.json.JSONObject;

public class AdmobSCM implements CustomEventBanner {
  @Override
  public void requestBannerAd(final Context context, t4.b_2 listener, String providerData, g4.g_2 adSize,
      s4.e_2 mediationAdRequest, Bundle customEventExtra) {
    // Malformed provider JSON or a failing factory reports error code 0 to the listener instead of
    // throwing.
    try {
      BannerProvider provider;
      provider = ProviderFactory.create(context, new JSONObject(providerData));

      AdmobLoadTask loadTask = new AdmobLoadTask(listener, provider, context);
      // The task reports success or failure to the listener itself.
      loadTask.execute(new Void[]{null});
    } catch (Exception e) {
      listener.a(0);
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
