package app.billing;

import android.text.TextUtils;

import b2.t_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzb;

/**
 * Consumes one purchase. Every outcome that is decided here goes straight to
 * PurchaseConsumer.onConsumeResponse.
 */
public final class ConsumeTask extends u7.h_2 implements t7.a_2 {
    public final BillingSession session;
    public final b2.a_2 params;
    public final Purchase purchase;

    public ConsumeTask(BillingSession billingSession, b2.a_2 consumeParams, Purchase purchase) {
        super(0);
        this.session = billingSession;
        this.params = consumeParams;
        this.purchase = purchase;
    }

    @Override
    public final Object c() {
        BillingSession billingSession = this.session;
        b2.b_2 billingClient = billingSession.client;
        b2.a_2 consumeParams = this.params;
        PurchaseConsumer consumer = new PurchaseConsumer(billingSession, this.purchase);
        // Validate the client and token before scheduling the consume call
        if (!billingClient.w()) {
            consumer.onConsumeResponse(t_2.k);
        } else if (TextUtils.isEmpty(consumeParams.a)) {
            zzb.zzo("BillingClient", "Please provide a valid purchase token.");
            consumer.onConsumeResponse(t_2.h);
        } else if (!billingClient.o) {
            consumer.onConsumeResponse(t_2.b);
        } else if (billingClient.z(new b2.k_2(billingClient, consumeParams, consumer, 1), 30000L,
                new b2.l_2(consumer, 1), billingClient.x()) == null) {
            consumer.onConsumeResponse(billingClient.y());
        }
        return k7.g_2.a;
    }
}
