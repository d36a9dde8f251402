/*
 * Deferred action that launches the purchase flow for one sku from the session's activity, using
 * the SkuDetails cached in skuDetailsMap. It launches only when the client is ready and the
 * session state is 4. If either test fails it reports onFinished. Launch results other than 0 and
 * 7 are passed to Preconditions.fail and then also end in onFinished.
 */
package app.billing;

import android.app.Activity;

import app.core.Preconditions;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Starts the purchase flow for the fixed sku effects1. If the client is not ready, or state is anything but
 * 4, it only reports onFinished.
 */
public final class LaunchFlowTask extends Lambda implements Function0 {
    public final String sku;
    public final BillingSession session;

    public LaunchFlowTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
        this.sku = "effects1";
    }

    @Override
    public final Object invoke() {
        if (this.session.client.isReady()) {
            BillingSession billingSession = this.session;
            // Only state 4 permits a launch; PurchaseQueryListener sets state 3 on a failed query,
            // and in that case this branch goes to onFinished.
            if (billingSession.state == 4) {
                SkuDetails skuDetails = billingSession.skuDetailsMap.get(this.sku);
                boolean found = false;
                if (skuDetails != null) {
                    found = true;
                }
                // The if below re-tests found. When the sku has no cached details and check
                // returns, the method returns without launching or calling any callback.
                Preconditions.check("product not found " + this.sku, found);
                if (found && skuDetails != null) {
                    BillingClient billingClient = this.session.client;
                    Activity activity = this.session.activity;
                    BillingResult launchBillingFlow = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                    Intrinsics.checkNotNullExpressionValue(launchBillingFlow, "billingClient.launchBill\u2026low(activity, flowParams)");
                    int resultCode = launchBillingFlow.getResponseCode();
                    // Code 7 returns at once, with no callback and no failure message; code 0 also
                    // returns with no callback, through the final return.
                    if (resultCode == 7) {
                        String tag = this.session.tag;
                        return Unit.INSTANCE;
                    }
                    // Any other code builds a message such as " purchase effects1 failed "
                    // followed by logResult's text, passes it to Preconditions.fail and then
                    // reports onFinished.
                    if (resultCode != 0) {
                        String tag = this.session.tag;
                        StringBuilder sb = new StringBuilder(" purchase ");
                        sb.append(this.sku);
                        sb.append(" failed ");
                        this.session.getClass();
                        Preconditions.fail(sb.append(BillingSession.logResult(launchBillingFlow)).toString());
                        BillingSession billingSession2 = this.session;
                        billingSession2.callbacks.onFinished(billingSession2);
                    }
                }
            } else {
                billingSession.callbacks.onFinished(billingSession);
            }
        } else {
            BillingSession billingSession3 = this.session;
            billingSession3.callbacks.onFinished(billingSession3);
        }
        return Unit.INSTANCE;
    }
}
