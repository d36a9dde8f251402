/*
 * Wraps the Google Mobile Ads interstitial API behind the InterstitialCreator contract, and each
 * AdMobInterstitialData starts loading in its constructor. A successful load stores the ad, sends
 * full-screen dismissal to the shared callback, and then calls onLoaded so the base class moves
 * the state to READY or shows the ad at once. A failed load sets ERROR and reports dismissal, so a
 * caller that was told the ad would come can still go on.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.Interstitials.InterstitialCreator;
import app.ads.Interstitials.InterstitialData;
import app.ads.Interstitials.InterstitialLocation;
import app.ads.Interstitials.InterstitialState;
import app.core.Preconditions;

/**
 * An interstitial creator that creates AdMob ads.
 */
public final class AdMobInterstitialCreator implements InterstitialCreator {

  public final String adUnitId;

  /**
   * An empty or null ID only warns here and does not stop construction; create then returns null
   * for every location.
   */
  public AdMobInterstitialCreator(String adUnitId) {
    this.adUnitId = adUnitId;
    Preconditions.checkWarn("Provide ad unit ID", !TextUtils.isEmpty(adUnitId));
  }

  @Override
  public InterstitialData create(Activity activity, InterstitialLocation location) {
    if (TextUtils.isEmpty(adUnitId)) {
      return null;
    }
    return new AdMobInterstitialData(activity, adUnitId, location);
  }

  public static final class AdMobInterstitialData extends InterstitialData {
    public Activity activity;
    public String adUnitId;
    public InterstitialAd interstitialAd;

    public AdMobInterstitialData(
        Activity activity, String adUnitId, InterstitialLocation location) {
      super(location);
      this.activity = activity;
      this.adUnitId = adUnitId;
      load();
    }

    @Override public void load() {
      // Clear the previous ad, so the field holds only an ad from this load once onAdLoaded sets
      // it again.
      interstitialAd = null;
      InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(),
          new InterstitialAdLoadCallback() {
        @Override public void onAdLoaded(InterstitialAd ad) {
          interstitialAd = ad;
          interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
              if (callback != null) {
                callback.onDismissed();
              }
            }
          });
          // onLoaded comes after the dismissal hook is set, because onLoaded shows the ad at once
          // when the state is SHOW_WHEN_READY.
          onLoaded();
        }

        @Override public void onAdFailedToLoad(LoadAdError adError) {
          // Reporting dismissal on a failed load lets a caller waiting in SHOW_WHEN_READY continue
          // its flow.
          state = InterstitialState.ERROR;
          if (callback != null) {
            callback.onDismissed();
          }
        }
      });
    }

    @Override
    public void show() {
      interstitialAd.show(activity);
    }
  }
}
