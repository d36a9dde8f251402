/*
 * Runnable that starts a billing-client connection for one session, handing the client a
 * Dispatcher built from the session and both callbacks so the setup result can reach onSuccess or
 * onFail. ConnectionCheckRunnable posts it to the UI thread only when the client is not ready.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Starts a connection on the billing client. The client reports the setup result to the
 * dispatcher.
 */
public final class ConnectRunnable implements Runnable {
    public final BillingSession session;
    public final Function0 onSuccess;
    public final Function0 onFail;

    public ConnectRunnable(BillingSession billingSession, Function0 onSuccess, Function0 onFail) {
        this.session = billingSession;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BillingSession this$0 = this.session;
        Function0 onSuccess = this.onSuccess;
        Function0 onFail = this.onFail;
        // Each check throws if its captured value is null, so a missing callback fails here before
        // any connection attempt begins.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        Intrinsics.checkNotNullParameter(onFail, "$onFail");
        BillingClient billingClient = this$0.client;
        Dispatcher dispatcher = new Dispatcher(this$0, onSuccess, onFail);
        billingClient.startConnection(dispatcher);
    }
}
