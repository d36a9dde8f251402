package ads.scm;

import android.view.View;

import java.util.concurrent.CountDownLatch;

/**
 * Failure and success both count the latch down, so a waiter wakes either way. Only success fills
 * result[0].
 */
public final class LatchBannerListener implements t4.b_2 {
  public final CountDownLatch latch;
  public final BannerView.AdContent[] result;

  public LatchBannerListener(CountDownLatch latch, BannerView.AdContent[] result) {
    this.latch = latch;
    this.result = result;
  }

  @Override
  public final void a(int errorCode) {
    latch.countDown();
  }

  @Override
  public final void onAdClicked() {
  }

  @Override
  public final void b(View ad) {
    result[0] = new ViewAdContent(ad);
    latch.countDown();
  }
}
