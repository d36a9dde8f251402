package app.interstitial;

import android.app.Activity;

import proto.InterstitialEvent;

public final class ActivityRule {

    public boolean enabled = false;

    /**
     * Ein {@link ActivityFilters.ActivityMatcher} welcher einen Klassennamen betrachtet.
     */
    public static final class ActivityNameRule implements ActivityFilters.ActivityMatcher {

        public final String className;
        public final boolean flag;

        public ActivityNameRule(Activity activity, boolean flag) {
            // Only the class name is kept, so the rule holds no reference to the activity.
            this.className = activity.getClass().getName();
            this.flag = flag;
        }

        @Override
        public boolean accept(InterstitialEvent event) {
            // Matches when matchFlag equals flag and the whole class name matches classPattern as
            // a regular expression, e.g. ".*Main.*" for "com.x.MainActivity".
            int selectorCase = event.triggerCase;
            // Unless the selector (case 7) is set, the default instance is used.
            return flag == (selectorCase == 7 ? (InterstitialEvent.CriteriaSelector) event.trigger
                    : InterstitialEvent.CriteriaSelector.DEFAULT_INSTANCE).matchFlag
                    && className.matches((selectorCase == 7 ? (InterstitialEvent.CriteriaSelector) event.trigger
                    : InterstitialEvent.CriteriaSelector.DEFAULT_INSTANCE).classPattern);
        }
    }
}
