/*
 * Mutable holders for a banner request: the ad id, the click label and the listener, plus a nested
 * set of raw settings fields.
 */
package app.interstitial;

import ads.core.AdCallback;
import ads.core.AdController;
import ads.core.AdInfo;
import ads.core.AdListener;

/**
 * What an SDK banner asks for: its ad id and the label its clicks carry, and who hears the clicks.
 */
public final class AdRequestInfo {
  /**
   * All three fields start null.
   */
  public AdInfo adInfo;
  public String tag;
  public AdListener listener;

  public void onClicked() {
    // With no listener set, a click is silently ignored.
    if (listener != null) {
      listener.onAdClicked();
    }
  }

  /** The banner's settings, as its setters leave them. */
  public static final class RequestFields {
    public int formatIndex;
    public int adSize;
    public int layout;
    public int screenType;
    public int themeIndex;
    public AdInfo bannerAdId;
    public AdController.StateValue firstState;
    public AdController.StateValue secondState;
    public boolean enabled;
    public String label;
    public AdCallback callback;
  }
}
