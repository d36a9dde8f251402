/*
 * Holds only the nested DismissListener type; the class has no members of its own.
 */
package app.ui;

/** Dialog hooks: the listener told when a shown interstitial is dismissed. */
public final class AppDialog {
    public interface DismissListener {
        void interstitialOnDismissed();
    }
}
