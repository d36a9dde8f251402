/*
 * Holds the session and two callbacks. A finished setup goes through dispatch, which picks one
 * callback by response code, while a disconnect does nothing.
 */
package app.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import kotlin.jvm.functions.Function0;

/** Hears the client's setup result: OK runs onSuccess, anything else onFail. */
public final class Dispatcher implements BillingClientStateListener {
    public final BillingSession session;
    public final Function0 onSuccess;
    public final Function0 onFail;

    public Dispatcher(BillingSession session, Function0 onSuccess, Function0 onFail) {
        this.session = session;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    public final void dispatch(BillingResult result) {
        BillingSession.logResult(result);
        // 0 is the billing library's OK response code.
        if (result.getResponseCode() == 0) {
            onSuccess.invoke();
        } else {
            onFail.invoke();
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        dispatch(result);
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
