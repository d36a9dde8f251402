/*
 * Bridges listener callbacks to a waiting thread. A loaded ad is wrapped in a ViewAdContent and
 * stored in result[0]. Both the loaded and failed callbacks count the latch down, so the waiter
 * wakes either way; on failure result[0] is left untouched.
 */
package ads.scm;

import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.concurrent.CountDownLatch;

public final class LatchBannerListener implements CustomEventBannerListener {
  public final CountDownLatch latch;
  public final BannerView.AdContent[] result;

  public LatchBannerListener(CountDownLatch latch, BannerView.AdContent[] result) {
    this.latch = latch;
    this.result = result;
  }

  @Override
  public final void onAdFailedToLoad(int errorCode) {
    latch.countDown();
  }

  @Override
  public final void onAdClicked() {
  }

  @Override
  public final void onAdLoaded(View ad) {
    result[0] = new ViewAdContent(ad);
    latch.countDown();
  }
}
