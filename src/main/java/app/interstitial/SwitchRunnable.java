package app.interstitial;

import ads.core.AdController;

/**
 * Runnable that either passes a tracked activity on or updates an ad controller, by kind.
 */
public final class SwitchRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public SwitchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Kind 0 requires a PreferenceHostListener target; any other kind requires an AdController. A
        // mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                AppBrainInitializer.PreferenceHostListener tracker = (AppBrainInitializer.PreferenceHostListener) target;
                ActivityInitializer.prepare(tracker.activity);
                break;
            default:
                AdController controller = (AdController) target;
                controller.update();
                break;
        }
    }
}
