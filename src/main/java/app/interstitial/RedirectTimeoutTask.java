package app.interstitial;

import android.view.View;

/**
 * Wird bei einer Zeitüberschreitung der Weiterleitung ausgeführt und prüft, ob die URL als
 * ungültige URL behandelt werden kann.
 */
public final class RedirectTimeoutTask implements Runnable {

    public final RedirectHost host;
    public final String redirectUrl;

    public RedirectTimeoutTask(RedirectHost host, String redirectUrl) {
        this.host = host;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void run() {
        // The pending timeout is cancelled and timedOut is set before any URL handling.
        host.cancelTimeout();
        host.timedOut = true;
        if (!ViewUtils.isOnline()) {
            // Ohne Internetverbindung wird die Hinweisansicht eingeblendet.
            new StatsLog.LogEvent(14, "redir_timeout_no_internet").send();
            host.noInternetView.setVisibility(View.VISIBLE);
        }

        // handleInvalidUrl is skipped when the host is finished or the no-internet view shows; the
        // host then stays open. The host closes only when handleInvalidUrl returns true.
        if (host.isFinished() || host.noInternetView.getVisibility() == View.VISIBLE ||
                !PlayStoreRedirector.handleInvalidUrl(host.getActivity(), redirectUrl, host.clickInfo)) {
            // Die ungültige URL wurde nicht behandelt.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_nothandled").send();
        } else {
            // handleInvalidUrl hat die URL behandelt, daher wird geschlossen.
            new StatsLog.LogEvent(14, "redir_timeout_invalid_handled").send();
            host.close();
        }
    }
}
