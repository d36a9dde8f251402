/*
 * Wraps a Purchase; the index is fixed at creation.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

/** Unit index of a purchase; a purchase counts as done once acknowledged. */
public final class PurchaseItem implements PurchaseInfo {
    public final Purchase purchase;
    public final int index;

    public PurchaseItem(Purchase purchase, int index) {
        this.purchase = purchase;
        this.index = index;
    }

    @Override
    public final boolean isSuccess() {
        // Reports the store's acknowledged flag.
        return purchase.isAcknowledged();
    }

    @Override
    public final String getSku() {
        // Only the first sku is reported, even for a purchase that lists several.
        return purchase.getSkus().get(0);
    }
}
