/*
 * Sorts ScoredTarget entries for the share list. compare reads only the two entries' scores and
 * labels, never the ShareHistory it holds.
 */
package share.chooser;

import java.util.Comparator;

/**
 * Orders the scored share targets.
 */
public final class TargetComparator implements Comparator<ShareHistory.ScoredTarget> {

    public final ShareHistory history;

    public TargetComparator(ShareHistory history) {
        this.history = history;
    }

    // Higher score first, then alphabetical by label
    @Override
    public int compare(ShareHistory.ScoredTarget scoredTarget1, ShareHistory.ScoredTarget scoredTarget2) {
        float scoreDiff = scoredTarget1.score - scoredTarget2.score;

        if (scoreDiff != 0.0F) {
            // Only the sign of the difference matters, so even a 0.01 boost separates two targets;
            // for example, 2.18 against 2.0 returns -1 and the first target goes first.
            return scoreDiff > 0.0F ? -1 : 1;
        }
        // Equal scores fall back to String.compareTo on the labels, which is case-sensitive.
        return scoredTarget1.target.getLabel().compareTo(scoredTarget2.target.getLabel());
    }
}
