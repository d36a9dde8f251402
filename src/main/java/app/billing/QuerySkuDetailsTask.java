/*
 * Deferred action that asks the billing client for in-app SkuDetails of every sku in the session's
 * skus list. A BillingListener for the session receives the asynchronous reply.
 * ConnectionCheckRunnable invokes it directly when the client is ready, or else passes it as
 * onSuccess to a connect attempt.
 */
package app.billing;

import app.interstitial.BillingListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class QuerySkuDetailsTask extends Lambda implements Function0 {
    public final BillingSession session;

    public QuerySkuDetailsTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    @Override
    public final Object invoke() {
        List skuList = this.session.skus;
        // Copies skus, so the query holds a snapshot rather than the session's own list.
        ArrayList skuListCopy = new ArrayList(skuList);
        BillingClient billingClient = this.session.client;
        BillingListener billingListener = new BillingListener(this.session);
        // Type "inapp" restricts the query to one-time products rather than subscriptions.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuListCopy).setType("inapp").build(), billingListener);
        return Unit.INSTANCE;
    }
}
