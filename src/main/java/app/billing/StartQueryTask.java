/*
 * Deferred action that schedules a sku-details query. It wraps a new QuerySkuDetailsTask in a
 * ConnectionCheckRunnable and posts it to the activity's UI thread. The readiness check, and then
 * either the query or a connect attempt, therefore run there rather than on the caller's thread.
 */
package app.billing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StartQueryTask extends Lambda implements Function0 {
    public final BillingSession session;

    public StartQueryTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    @Override
    public final Object invoke() {
        BillingSession billingSession = this.session;
        QuerySkuDetailsTask querySkuDetailsTask = new QuerySkuDetailsTask(billingSession);
        billingSession.activity.runOnUiThread(new ConnectionCheckRunnable(billingSession, querySkuDetailsTask));
        return Unit.INSTANCE;
    }
}
