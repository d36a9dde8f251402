/*
 * Receiver of billing session outcomes. The shown listeners and tasks call every method except
 * onConsumed, each time passing the session that raised the event.
 */
package app.billing;

public interface PurchaseCallbacks {
    void onCancelled(BillingSession billingSession);

    void onPurchaseItem(BillingSession billingSession, PurchaseInfo purchaseInfo, ProductInfo productInfo);

    void onFinished(BillingSession billingSession);

    void onConsumed(BillingSession billingSession, PurchaseInfo purchaseInfo);

    void onFailed(BillingSession billingSession, PurchaseInfo purchaseInfo);
}
