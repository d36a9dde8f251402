package app.interstitial;

import android.view.View;

/**
 * Wird bei einer Zeitüberschreitung der Weiterleitung ausgeführt und prüft, ob die URL als
 * ungültige URL behandelt werden kann.
 */
public final class RedirectTimeoutTask implements Runnable {

    public final RedirectScreen screen;
    public final String redirectUrl;

    public RedirectTimeoutTask(RedirectScreen screen, String redirectUrl) {
        this.screen = screen;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void run() {
        // The pending timeout is cancelled and timedOut is set before any URL handling.
        screen.cancelTimeout();
        screen.timedOut = true;
        if (!ViewUtils.isOnline()) {
            // Ohne Internetverbindung wird die Hinweisansicht eingeblendet.
            new StatsLog.LogEvent(14, "redir_timeout_no_internet").send();
            screen.noInternetView.setVisibility(View.VISIBLE);
        }

        // handleInvalidUrl is skipped when the screen is finished or the no-internet view shows; the
        // screen then stays open. The screen closes only when handleInvalidUrl returns true.
        if (screen.isFinished() || screen.noInternetView.getVisibility() == View.VISIBLE ||
                !PlayStoreRedirector.handleInvalidUrl(screen.getActivity(), redirectUrl, screen.clickInfo)) {
            // Die ungültige URL wurde nicht behandelt.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_nothandled").send();
        } else {
            // handleInvalidUrl hat die URL behandelt, daher wird geschlossen.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_handled").send();
            screen.close();
        }
    }
}
