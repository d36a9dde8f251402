/*
 * Deferred action that reports onFinished for its session and returns Unit.INSTANCE.
 * ConnectionCheckRunnable passes it to ConnectRunnable as the callback for a failed connect.
 */
package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NotifyTask extends Lambda implements Function0 {
    public final BillingSession session;

    public NotifyTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    @Override
    public final Object invoke() {
        BillingSession billingSession = this.session;
        billingSession.callbacks.onFinished(billingSession);
        return Unit.INSTANCE;
    }
}
