/*
 * Handles the response to consuming one purchase held together with its session. On response code
 * 0 it reports one onPurchaseItem per unit of quantity, wrapping the cached SkuDetails of the
 * purchase's first sku. After each report it calls session.query with skuQuery. Any other code
 * logs the result and reports onFailed once.
 */
package app.billing;

import app.core.Preconditions;
import app.store.SkuDetailsWrapper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives the acknowledgement result for one purchase and turns it into per-item callbacks.
 */
public final class PurchaseConsumer {
    public final BillingSession session;
    public final Purchase purchase;

    public PurchaseConsumer(BillingSession billingSession, Purchase purchase) {
        this.session = billingSession;
        this.purchase = purchase;
    }

    public final void onConsumeResponse(BillingResult billingResult) {
        SkuDetailsWrapper skuDetailsWrapper;
        BillingSession this$0 = this.session;
        Purchase purchase = this.purchase;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(purchase, "$purchase");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.getResponseCode() == 0) {
            // Each unit of the quantity is one item of the purchase's sku.
            int quantity = purchase.getQuantity();
            int i = 0;
            while (i < quantity) {
                // Every pass reads index 0 of getSkus(). A quantity of 3 therefore yields items 0,
                // 1 and 2, all for that first sku.
                Object product = purchase.getSkus().get(0);
                Intrinsics.checkNotNullExpressionValue(product, "purchase.products[index]");
                String sku = (String) product;
                SkuDetails skuDetails = this$0.skuDetailsMap.get(sku);
                if (skuDetails != null) {
                    skuDetailsWrapper = new SkuDetailsWrapper(skuDetails);
                } else {
                    skuDetailsWrapper = null;
                }
                if (skuDetailsWrapper != null) {
                    // PurchaseItem pairs the purchase with the loop index, so each unit is
                    // reported separately; query then runs once per unit, for example twice for
                    // quantity 2.
                    this$0.callbacks.onPurchaseItem(this$0, new PurchaseItem(purchase, i), skuDetailsWrapper);
                    this$0.query(this$0.skuQuery);
                } else {
                    // With no cached details nothing is reported for this unit; if fail returns,
                    // the loop goes on to the next index.
                    Preconditions.fail("no details for " + ((String) purchase.getSkus().get(0)));
                }
                i++;
            }
            return;
        }
        BillingSession.logResult(billingResult);
        // Failure is reported once with index 0, whatever the purchase quantity.
        this$0.callbacks.onFailed(this$0, new PurchaseItem(purchase, 0));
    }
}
