/*
 * The constructor builds the BillingClient with a PurchasesUpdatedListener for this session and
 * pending purchases enabled, but does not connect it. query hands a task to a
 * ConnectionCheckRunnable on the UI thread, which runs the task once the client is connected.
 * skuQuery is a QuerySkuDetailsTask bound to this session, and state and stateListener hold the
 * query outcome.
 */
package app.billing;

import android.app.Activity;

import app.base.EffectsPurchaseVerifier;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * One billing client for an activity: the skus it sells, their details once queried (state 4;
 * 3 = failed) and the callbacks that hear about purchases.
 */
public final class BillingSession {
    public final Activity activity;
    public final List<String> skus;
    public final PurchaseCallbacks callbacks;
    public final BillingClient client;
    /**
     * Keyed by sku.
     */
    public final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
    public final Function0 skuQuery = new QuerySkuDetailsTask(this);
    public final String tag = "BillingSession";
    public int state;
    public Runnable stateListener;

    public BillingSession(Activity activity, List<String> skus, PurchaseCallbacks callbacks, String publicKey,
                          EffectsPurchaseVerifier verifier) {
        this.activity = activity;
        this.skus = skus;
        this.callbacks = callbacks;
        this.client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener(this))
                .enablePendingPurchases().build();
    }

    /** Reports a purchase; PurchaseItem.isSuccess tells whether it was already acknowledged. */
    public final void handlePurchase(Purchase purchase) {
        // Index 0 is the first unit. The callbacks decide what to do from PurchaseItem.isSuccess.
        callbacks.onConsumed(this, new PurchaseItem(purchase, 0));
    }

    /** Runs the task once the client is connected. */
    public final void query(Function0 task) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new ConnectionCheckRunnable(this, task));
    }

    public final void notifyState(Runnable listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.run();
        }
    }

    public static String logResult(BillingResult result) {
        // Example: code 7 with the message "Item already owned" gives "7 Item already owned".
        return result.getResponseCode() + " " + result.getDebugMessage();
    }
}
