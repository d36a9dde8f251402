/*
 * Stand-in for the Google Mobile Ads SDK (see MobileAds): a banner view. A filled load shows a
 * plain "Ad" box of the ad size; a click on it reports onAdClicked. An ad unit mediated by a custom
 * event shows that event's banner instead.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.json.JSONObject;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;
    private CustomEventBanner customEvent;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Unlike the SDK, which throws IllegalStateException when the ad unit id is set a second time,
     * this stub just replaces it; setAdSize behaves the same way.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The request is ignored here, test devices included; the SDK builds its ad call from it.
     */
    public void loadAd(AdRequest request) {
        JSONObject event = MobileAds.customEvent(getContext(), adUnitId);
        if (event != null) {
            loadCustomEvent(event);
            return;
        }
        MobileAds.load(adUnitId, () -> {
            if (destroyed) {
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.rgb(255, 224, 130));
            ad.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            });
            removeAllViews();
            addView(ad, adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, () -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
            }
        });
    }

    private void loadCustomEvent(JSONObject event) {
        try {
            customEvent = (CustomEventBanner) Class.forName(event.getString("className")).newInstance();
        } catch (Exception e) {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, e.toString()));
            }
            return;
        }
        customEvent.requestBannerAd(getContext(), new CustomEventBannerListener() {
            @Override public void onAdLoaded(View view) {
                removeAllViews();
                addView(view);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(errorCode, "Custom event failed"));
                }
            }

            @Override public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        }, event.optString("parameter"), adSize, null, null);
    }

    public void pause() {
        paused = true;
        if (customEvent != null) {
            customEvent.onPause();
        }
    }

    public void resume() {
        paused = false;
        if (customEvent != null) {
            customEvent.onResume();
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        if (customEvent != null) {
            customEvent.onDestroy();
        }
    }
}
