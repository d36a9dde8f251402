/*
 * Copies the remote ads_time value into the shared AdConfig instance and persists it through
 * save().
 */
package app.interstitial;

import app.settings.AdConfig;

public final class AdsTimeUpdater implements Runnable {
    @Override
    public final void run() {
        AdConfig adConfig = AdConfig.instance;
        adConfig.value = RemoteSettings.getPrefs().getLong("ads_time", 1L);
        adConfig.save();
    }
}
