/*
 * Keeps one app-wide record of paid and earned access to effects. The purchase flag comes from the
 * default shared preferences and the earned credits from the remote settings prefs. Unlocked
 * effect ids are a string set that is loaded from preferences and saved back to them. Credits left
 * are the earned count less the unlocked ids, never below zero.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.interstitial.ActivityListener;
import app.interstitial.OfferWallOpener;
import app.interstitial.PromoFeatures;
import app.interstitial.RemoteSettings;

import java.util.HashSet;
import java.util.Set;

/**
 * What the user has bought or earned: the "effects1" purchase (pref internal_setting), the credits
 * (one for each app installed from the offer wall, the ad SDK's "ow_inst" count) and the effects
 * unlocked with them. Each unlocked effect uses up one credit.
 */
public final class EffectsBilling {
    private static EffectsBilling instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final UnlockedEffects unlockedEffects;
    public boolean incentivesEnabled;
    private int earnedCredits;

    private EffectsBilling(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.unlockedEffects = new UnlockedEffects();
        // Read once at construction; only getCredits(true) reads it again.
        this.earnedCredits = RemoteSettings.getPrefs().getInt(0, "ow_inst");
    }

    public static synchronized EffectsBilling getInstance(Context context) {
        // Passing a different application context replaces the instance, which also reloads the
        // unlocked set and the credit count.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EffectsBilling(context.getApplicationContext());
        }
        return instance;
    }

    public final boolean isPurchased() {
        return prefs.getBoolean("internal_setting", false);
    }

    /** Credits left: those earned less the effects already unlocked; reload re-reads the earned count. */
    public final int getCredits(boolean reload) {
        if (reload) {
            earnedCredits = RemoteSettings.getPrefs().getInt(0, "ow_inst");
        }
        // For example, 5 earned and 7 unlocked gives max(0, -2) = 0.
        return Math.max(0, earnedCredits - unlockedEffects.effectIds.size());
    }

    /** Opens the offer of apps to install, the way to earn credits. */
    public final void startIncentive(Activity activity) {
        (PromoFeatures.instance.isEnabled() ? OfferWallOpener.instance : new ActivityListener()).open(activity);
    }

    /** Billing could not be reached: where incentives are on, offer them instead. */
    public final void handleFailure(Activity activity) {
        // With incentives off, a failure does nothing.
        if (incentivesEnabled) {
            startIncentive(activity);
        }
    }

    /**
     * An inner class, so it reads the outer instance's prefs; its set is a copy, and changes stay
     * in memory until save is called.
     */
    public final class UnlockedEffects {
        public final Set<String> effectIds = new HashSet<>(prefs.getStringSet("unlocked_effects", new HashSet<>()));

        public final void save() {
            // A fresh copy is handed to the editor, so later changes to effectIds do not alter the
            // set already given to preferences.
            prefs.edit().putStringSet("unlocked_effects", new HashSet<>(effectIds)).apply();
        }
    }
}
