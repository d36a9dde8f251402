/*
 * Builds banner content for a mediation listener in the background and reports the result.
 * doInBackground asks the given BannerProvider for a banner, with a 0×0 size and a
 * DispatchRunnable wrapping the listener. onPostExecute then turns the content into a view and
 * calls the listener's loaded or failed callback.
 */
package ads.scm;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import app.ads.DispatchRunnable;
import app.core.BackgroundTask;

public final class AdmobLoadTask extends BackgroundTask<Void, Void, BannerView.AdContent> {
  public final CustomEventBannerListener listener;
  public final BannerProvider provider;
  public final Context context;

  public AdmobLoadTask(CustomEventBannerListener listener, BannerProvider provider, Context context) {
    this.listener = listener;
    this.provider = provider;
    this.context = context;
  }

  @Override
  public final BannerView.AdContent doInBackground(Void... params) {
    return provider.createBanner(context, new BannerProvider.AdSize(0, 0), new DispatchRunnable(listener, 1));
  }

  @Override
  public final void onPostExecute(BannerView.AdContent result) {
    try {
      View view = null;
      if (result != null) {
        view = result.createView();
      }
      // A null result and a null view from createView both count as no fill.
      if (view != null) {
        listener.onAdLoaded(view);
      } else {
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
      }
    } catch (Exception e) {
      // Any exception from createView, or from the listener's own onAdLoaded, ends up here and is
      // reported as an internal error.
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }
  }
}
