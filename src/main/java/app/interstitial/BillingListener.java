/*
 * Serves two roles, chosen by what target holds. As a SKU details listener it refills a billing
 * session's SKU map, sets the session state, notifies its listener and starts an in-app purchase
 * query. As a dialog dismiss listener it finishes an activity. Each instance can serve only one
 * role, because each method casts target to a different type.
 */
package app.interstitial;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.BillingSession;
import app.billing.PurchaseQueryListener;
import app.ui.AppDialog;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles SKU details for a billing helper, or finishes an activity when dismissed.
 */
public final class BillingListener implements AppDialog.DismissListener, SkuDetailsResponseListener {

    public final Object target;

    public BillingListener(Object target) {
        this.target = target;
    }

    /**
     * The target must be a BillingSession here but an Activity for interstitialOnDismissed; the
     * other kind throws ClassCastException.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult,
                                     List<SkuDetails> skuDetailsList) {
        BillingSession billingClient = (BillingSession) target;
        Intrinsics.checkNotNullParameter(billingClient, "this$0");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // Any response code other than 0 (OK in the billing library), or a null list, sets state 3
        // and notifies the listener, leaving the existing map untouched.
        if (billingResult.getResponseCode() != 0 || skuDetailsList == null) {
            billingClient.state = 3;
            billingClient.notifyState(billingClient.stateListener);
            return;
        }
        // Clearing first drops SKUs that are missing from this response; if a SKU appears twice in
        // the list, its last entry wins.
        billingClient.skuDetailsMap.clear();

        for (SkuDetails details : skuDetailsList) {
            HashMap<String, SkuDetails> hashMap =
                    billingClient.skuDetailsMap;
            String sku = details.getSku();
            Intrinsics.checkNotNullExpressionValue(sku, "details.sku");
            hashMap.put(sku, details);
        }
        billingClient.state = 4;
        billingClient.notifyState(billingClient.stateListener);
        // The purchase query starts only after state 4 has been published, so the listener sees
        // the SKU map filled before purchases arrive.
        PurchaseQueryListener purchaseQueryListener = new PurchaseQueryListener(
                billingClient);
        billingClient.client.queryPurchasesAsync("inapp", purchaseQueryListener);
    }

    @Override
    public void interstitialOnDismissed() {
        ((Activity) target).finish();
    }
}
