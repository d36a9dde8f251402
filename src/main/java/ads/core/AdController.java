/*
 * A FrameLayout that carries the request settings in requestFields, a mediation flag, and a
 * BannerHost loader built around this view. update asks the loader for a new banner.
 * refreshAdCallback copies the callback currently held in requestFields onto the loader, so it has
 * to be called again after that callback changes.
 */
package ads.core;

import android.content.Context;
import android.widget.FrameLayout;

import app.interstitial.AdRequestInfo;
import app.interstitial.BannerHost;

/**
 * The SDK's banner view. The Set*Tasks write its request settings; its loader fills it.
 */
public class AdController extends FrameLayout {
  public final AdRequestInfo.RequestFields requestFields = new AdRequestInfo.RequestFields();
  /** Whether the banner may come from other networks (mediation). */
  public boolean mediationAllowed = true;
  public final BannerHost adLoader = new BannerHost(this);

  public AdController(Context context) {
    super(context);
  }

  /** Loads a new banner now. */
  public void update() {
    adLoader.refreshAds();
  }

  /** The loader reports to the callback that is set now. */
  public void refreshAdCallback() {
    adLoader.callback = requestFields.callback;
  }

  /** A banner size, one for each orientation (SetStatesTask); no caller names a value. */
  public enum StateValue {
  }
}
