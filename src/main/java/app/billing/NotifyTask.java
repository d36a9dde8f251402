package app.billing;

/**
 * Reports onFinished. It is the onFail task that ConnectionCheckRunnable hands to ConnectRunnable.
 */
public final class NotifyTask extends u7.h_2 implements t7.a_2 {
    public final BillingSession session;

    public NotifyTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    @Override
    public final Object c() {
        BillingSession billingSession = this.session;
        billingSession.callbacks.onFinished(billingSession);
        return k7.g_2.a;
    }
}
