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
            // Unless the selector (case 7) is set, the default instance is used.
            InterstitialEvent.CriteriaSelector selector = event.triggerCase == 7 ? (InterstitialEvent.CriteriaSelector) event.trigger
                    : InterstitialEvent.CriteriaSelector.DEFAULT_INSTANCE;
            return flag == selector.matchFlag && className.matches(selector.classPattern);
        }
    }
}
