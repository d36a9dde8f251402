/*
 * Receives purchase updates from the billing client for a session and passes every result to
 * logResult first. Code 0 sends each purchase to handlePurchase in list order. Code 1 reports
 * onCancelled, and any other code returns with no callback.
 */
package app.billing;

import app.core.Preconditions;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class PurchasesUpdatedListener implements com.android.billingclient.api.PurchasesUpdatedListener {
    public final BillingSession session;

    public PurchasesUpdatedListener(BillingSession billingSession) {
        this.session = billingSession;
    }

    public final void onPurchasesUpdated(BillingResult result, List list) {
        BillingSession this$0 = this.session;
        this$0.getClass();
        BillingSession.logResult(result);
        Objects.toString(list);
        if (result.getResponseCode() == 0) {
            // A null list with code 0 is flagged through Preconditions.check; if that returns, it
            // is treated as having no purchases.
            Preconditions.check("purchases is null", list != null);
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    this$0.handlePurchase(purchase);
                }
                return;
            }
            return;
        }
        if (result.getResponseCode() != 1) {
            return;
        }
        this$0.callbacks.onCancelled(this$0);
    }
}
