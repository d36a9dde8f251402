package app.ads;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.zalnonex.ads.IconAdLoader;

/**
 * Runs one of two actions on the given payload, selected by kind.
 */
public final class DispatchRunnable implements Runnable {

  public final int kind;
  public final Object payload;

  public DispatchRunnable(Object payload, int kind) {
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public void run() {
    // Kind 0 expects an IconAdLoader payload. Every other kind casts the payload to CustomEventBannerListener, so a
    // mismatched pair throws ClassCastException.
    switch (this.kind) {
      case 0:
        ((IconAdLoader) this.payload).loadConfig();
        return;
      default:
        ((CustomEventBannerListener) this.payload).onAdClicked();
        return;
    }
  }
}
