package app.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import app.billing.BillingHelper;
import app.billing.PurchaseQueryListener;
import app.ui.AppDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles SKU details for a billing helper, or finishes an activity when dismissed.
 */
public final class BillingListener implements AppDialog.DismissListener {

    public final Object target;

    public BillingListener(Object target) {
        this.target = target;
    }

    /**
     * The target must be a BillingHelper here but an Activity for interstitialOnDismissed; the
     * other kind throws ClassCastException.
     */
    public void onSkuDetailsResponse(b2.e_2 billingResult,
                                     ArrayList<SkuDetails> skuDetailsList) {
        BillingHelper billingClient = (BillingHelper) target;
        u7.g_2.e(billingClient, "this$0");
        u7.g_2.e(billingResult, "billingResult");
        // A non-zero response code or a null list sets state 3 and stops without querying
        // purchases.
        if (billingResult.a != 0 || skuDetailsList == null) {
            billingClient.state = 3;
            billingClient.notifyState(billingClient.stateListener);
            return;
        }
        // The map is rebuilt from this response, keyed by productId. With duplicate ids, the last
        // one wins.
        billingClient.skuDetails.clear();

        for (SkuDetails details : skuDetailsList) {
            HashMap<String, SkuDetails> hashMap =
                    billingClient.skuDetails;
            String sku = details.b.optString("productId");
            u7.g_2.d(sku, "details.sku");
            hashMap.put(sku, details);
        }
        // State 4 is reported before purchases are queried.
        billingClient.state = 4;
        billingClient.notifyState(billingClient.stateListener);
        b2.b_2 billingClient2 = billingClient.client;
        PurchaseQueryListener purchaseQueryListener = new PurchaseQueryListener(
                billingClient);
        billingClient2.getClass();
        b2.e_2 billingResult2;
        if (!billingClient2.w()) {
            billingResult2 = b2.t_2.k;
        } else if (TextUtils.isEmpty("inapp")) {
            zzb.zzo("BillingClient", "Please provide a valid product type.");
            billingResult2 = b2.t_2.f;
        } else if (billingClient2.z(new b2.o_2(billingClient2, "inapp",
                purchaseQueryListener), 30000L, new b2.l_2(purchaseQueryListener, 0),
                billingClient2.x()) != null) {
            // A queued query (non-null result, 30000 ms timeout) reports to purchaseQueryListener
            // itself.
            return;
        } else {
            billingResult2 = billingClient2.y();
        }
        // Otherwise the listener receives the result at once, with an empty list.
        purchaseQueryListener.a(billingResult2,
                zzu.zzl());
    }

    @Override
    public void interstitialOnDismissed() {
        ((Activity) target).finish();
    }
}
