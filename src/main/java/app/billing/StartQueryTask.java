package app.billing;

public final class StartQueryTask extends u7.h_2 implements t7.a_2 {
    public final BillingSession session;

    public StartQueryTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    /**
     * Queues the details query on the UI thread behind ConnectionCheckRunnable, which connects
     * first when w() is false.
     */
    @Override
    public final Object c() {
        BillingSession billingSession = this.session;
        QuerySkuDetailsTask querySkuDetailsTask = new QuerySkuDetailsTask(billingSession);
        billingSession.activity.runOnUiThread(new ConnectionCheckRunnable(billingSession, querySkuDetailsTask));
        return k7.g_2.a;
    }
}
