/*
 * Receives the result of a purchases query for a session. On response code 0 each returned
 * purchase goes to handlePurchase in list order. Any other code sets the session state to 3, and
 * LaunchFlowTask refuses to launch in that state because it requires 4.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final BillingSession session;

    public PurchaseQueryListener(BillingSession billingSession) {
        this.session = billingSession;
    }

    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        BillingSession this$0 = this.session;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        // The list must be non-null even on failure, or this check throws before the response code
        // is read.
        Intrinsics.checkNotNullParameter(list, "list");
        if (result.getResponseCode() == 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                Intrinsics.checkNotNullExpressionValue(purchase, "it");
                this$0.handlePurchase(purchase);
            }
            return;
        }
        this$0.state = 3;
    }
}
