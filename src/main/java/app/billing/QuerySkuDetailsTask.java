package app.billing;

import android.text.TextUtils;

import app.interstitial.BillingListener;

import b2.b0_2;
import b2.t_2;
import b2.w_2;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries details for every sku of the session as type inapp. Results and failures both go to
 * BillingListener.onSkuDetailsResponse.
 */
public final class QuerySkuDetailsTask extends u7.h_2 implements t7.a_2 {
    public final BillingSession session;

    public QuerySkuDetailsTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
    }

    @Override
    public final Object c() {
        List skuList = this.session.skus;
        // Copies skus, so the loop below iterates a snapshot rather than the session's own list.
        ArrayList skuListCopy = new ArrayList(skuList);
        b2.b_2 billingClient = this.session.client;
        BillingListener billingListener = new BillingListener(this.session);
        if (!billingClient.w()) {
            billingListener.onSkuDetailsResponse(t_2.k, null);
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.zzo("BillingClient", "Please fix the input params. SKU type can't be empty.");
            billingListener.onSkuDetailsResponse(t_2.e, null);
        } else {
            ArrayList products = new ArrayList();
            for (String sku : (ArrayList<String>) skuListCopy) {
                // An empty or null sku throws before anything is scheduled, so one blank entry
                // aborts the whole query.
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                products.add(new w_2(sku));
            }
            if (billingClient.z(new b0_2(billingClient, "inapp", products, billingListener), 30000L,
                    new b2.i(billingListener, 0), billingClient.x()) == null) {
                billingListener.onSkuDetailsResponse(billingClient.y(), null);
            }
        }
        return k7.g_2.a;
    }
}
