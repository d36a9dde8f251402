package app.billing;

import app.core.Preconditions;
import app.store.SkuDetailsWrapper;

import b2.e_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * Receives the consume result for one purchase and turns it into per-item callbacks.
 */
public final class PurchaseConsumer {
    public final BillingSession session;
    public final Purchase purchase;

    public PurchaseConsumer(BillingSession billingSession, Purchase purchase) {
        this.session = billingSession;
        this.purchase = purchase;
    }

    public final void onConsumeResponse(e_2 billingResult) {
        SkuDetailsWrapper skuDetailsWrapper;
        BillingSession this$0 = this.session;
        Purchase purchase = this.purchase;
        u7.g_2.e(this$0, "this$0");
        u7.g_2.e(purchase, "$purchase");
        u7.g_2.e(billingResult, "billingResult");
        if (billingResult.a == 0) {
            // quantity defaults to 1 when absent. Index i reads products[i], so a quantity of 2
            // reads products 0 and 1.
            int quantity = purchase.c.optInt("quantity", 1);
            int i = 0;
            while (i < quantity) {
                Object product = purchase.a().get(i);
                u7.g_2.d(product, "purchase.products[index]");
                String sku = (String) product;
                SkuDetails skuDetails = this$0.skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    skuDetailsWrapper = new SkuDetailsWrapper(skuDetails);
                } else {
                    skuDetailsWrapper = null;
                }
                if (skuDetailsWrapper != null) {
                    this$0.callbacks.onPurchaseItem(this$0, new PurchaseItem(purchase, i), skuDetailsWrapper);
                    // query(skuQuery) runs once per delivered item, not once per purchase.
                    this$0.query(this$0.skuQuery);
                } else {
                    Preconditions.fail("no details for " + ((String) purchase.a().get(i)));
                }
                i++;
            }
            return;
        }
        // On failure onFailed gets item index 0, whatever the quantity.
        BillingSession.logResult(billingResult);
        this$0.callbacks.onFailed(this$0, new PurchaseItem(purchase, 0));
    }
}
