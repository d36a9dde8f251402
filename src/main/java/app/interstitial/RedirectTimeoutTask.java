package app.interstitial;

import android.view.View;

/**
 * Runs when the redirect times out, and checks whether the URL can be handled as an invalid URL.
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
            // Without an internet connection, the notice view is shown.
            new StatsLog.LogEvent(14, "redir_timeout_no_internet").send();
            screen.noInternetView.setVisibility(View.VISIBLE);
        }

        // handleInvalidUrl is skipped when the screen is finished or the no-internet view shows; the
        // screen then stays open. The screen closes only when handleInvalidUrl returns true.
        if (screen.isFinished() || screen.noInternetView.getVisibility() == View.VISIBLE ||
                !PlayStoreRedirector.handleInvalidUrl(screen.getActivity(), redirectUrl, screen.clickInfo)) {
            // The invalid URL was not handled.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_nothandled").send();
        } else {
            // handleInvalidUrl handled the URL, so the screen closes.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_handled").send();
            screen.close();
        }
    }
}
