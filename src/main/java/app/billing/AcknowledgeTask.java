/*
 * A no-argument function object. When invoked, it builds a PurchaseConsumer for the session and
 * the purchase and asks the session's client to acknowledge using the stored params. It returns
 * Unit at once, and the acknowledge result arrives later through the consumer.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Acknowledges one purchase. The client hands its result to PurchaseConsumer.onConsumeResponse.
 */
public final class AcknowledgeTask extends Lambda implements Function0 {
    public final BillingSession session;
    public final AcknowledgePurchaseParams params;
    public final Purchase purchase;

    public AcknowledgeTask(BillingSession billingSession, AcknowledgePurchaseParams consumeParams, Purchase purchase) {
        // An arity of 0 matches Function0.
        super(0);
        this.session = billingSession;
        this.params = consumeParams;
        this.purchase = purchase;
    }

    @Override
    public final Object invoke() {
        BillingSession billingSession = this.session;
        BillingClient billingClient = billingSession.client;
        AcknowledgePurchaseParams consumeParams = this.params;
        PurchaseConsumer consumer = new PurchaseConsumer(billingSession, this.purchase);
        // The method reference receives the client's BillingResult. The call only starts the
        // acknowledge and does not wait for it.
        billingClient.acknowledgePurchase(consumeParams, consumer::onConsumeResponse);
        return Unit.INSTANCE;
    }
}
