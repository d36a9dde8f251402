/*
 * Reads the feedback settings from the remote settings source, parses each numeric value with a
 * fallback, and then writes all results into static fields of FeedbackDialogs. Every value is read
 * and parsed first; the static fields are assigned only at the end, in one block.
 */
package app.interstitial;

import ads.core.PlatformBridge;
import analytics.Analytics;

/**
 * Loads feedback-related settings from the remote settings and saves them in FeedbackDialogs.
 */
public final class FeedbackSettingsLoader implements Runnable {

    @Override
    public final void run() {
        PlatformBridge source = Analytics.getSettings();
        // This default is kept when the key is missing or its text does not parse, e.g. "abc"
        // leaves 3.9.
        double cutoff = 3.9;
        String cutoffStr = source.hashValue("feedback_cutoff");
        if (cutoffStr != null) {
            try {
                cutoff = Double.parseDouble(cutoffStr);
            } catch (Exception ignored) {
            }
        }

        double period = 3.0;
        String periodStr = source.hashValue("feedback_period");
        if (periodStr != null) {
            try {
                period = Double.parseDouble(periodStr);
            } catch (Exception ignored) {
            }
        }
        // The cast truncates toward zero, so "2.9" gives 2 days and "-0.5" gives 0.
        int minDaysBetweenShows = (int) period;

        double maxShow = 3.0;
        String maxshowStr = source.hashValue("feedback_maxshow");
        if (maxshowStr != null) {
            try {
                maxShow = Double.parseDouble(maxshowStr);
            } catch (Exception ignored) {
            }
        }
        int maxShows = (int) maxShow;

        // These strings have a null default, so FeedbackDialogs may receive null titles or texts.
        String simpleTitle = source.formatKey("feedback_simple_title", null);
        String simpleMessage = source.formatKey("feedback_simple_message", null);

        double percentage = 0.0;
        String percentageStr = source.hashValue("feedback_simple_percentage");
        if (percentageStr != null) {
            try {
                percentage = Double.parseDouble(percentageStr);
            } catch (Exception ignored) {
            }
        }
        // The percentage acts as a probability from 0 to 1: with 0.25 roughly one run in four sets
        // suppressed to true. The default 0 never suppresses, and 1 or more always does.
        boolean suppressed = Math.random() < percentage;

        String feedbackText = source.formatKey("feedback_text", null);
        String feedbackTextAfter = source.formatKey("feedback_after", null);

        FeedbackDialogs.feedbackText = feedbackText;
        FeedbackDialogs.positiveRatingThreshold = cutoff;
        FeedbackDialogs.feedbackTextAfter = feedbackTextAfter;
        FeedbackDialogs.minDaysBetweenShows = minDaysBetweenShows;
        FeedbackDialogs.maxTimesShown = maxShows;
        FeedbackDialogs.suppressed = suppressed;
        FeedbackDialogs.simpleTitle = simpleTitle;
        FeedbackDialogs.simpleMessage = simpleMessage;
    }
}
