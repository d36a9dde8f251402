package app.billing;

import b2.e_2;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

public final class PurchaseQueryListener {
    public final BillingSession session;

    public PurchaseQueryListener(BillingSession billingSession) {
        this.session = billingSession;
    }

    public final void onQueryPurchases(e_2 result, List list) {
        BillingSession this$0 = this.session;
        u7.g_2.e(this$0, "this$0");
        u7.g_2.e(result, "result");
        u7.g_2.e(list, "list");
        // Result 0 passes each purchase to handlePurchase. Any other code only sets state to 3 and
        // leaves purchases untouched.
        if (result.a == 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                u7.g_2.d(purchase, "it");
                this$0.handlePurchase(purchase);
            }
            return;
        }
        this$0.state = 3;
    }
}
