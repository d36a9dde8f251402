/*
 * Adapts the billing library's SkuDetails to the app's ProductInfo type, holding the object as
 * given.
 */
package app.store;

import app.billing.ProductInfo;

import com.android.billingclient.api.SkuDetails;

public final class SkuDetailsWrapper implements ProductInfo {
    public final SkuDetails details;

    public SkuDetailsWrapper(SkuDetails details) {
        this.details = details;
    }
}
