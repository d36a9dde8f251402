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
        public boolean accept(InterstitialEvent requestContext) {
            // Matches when matchFlag equals flag and the whole class name matches classPattern as
            // a regular expression, e.g. ".*Main.*" for "com.x.MainActivity".
            int selectorCase = requestContext.triggerCase;
            // Ohne gesetzten Selektor (Fall 7) wird die Standardinstanz verwendet.
            return flag == (selectorCase == 7 ? (InterstitialEvent.CriteriaSelector) requestContext.trigger
                    : InterstitialEvent.CriteriaSelector.DEFAULT_INSTANCE).matchFlag
                    && className.matches((selectorCase == 7 ? (InterstitialEvent.CriteriaSelector) requestContext.trigger
                    : InterstitialEvent.CriteriaSelector.DEFAULT_INSTANCE).classPattern);
        }
    }
}
