package app.billing;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionCheckRunnable implements Runnable {
    public final BillingSession session;
    public final Function0 request;

    public ConnectionCheckRunnable(BillingSession billingSession, Function0 request) {
        this.session = billingSession;
        this.request = request;
    }

    /**
     * When the client is ready the request runs at once. Otherwise a connect attempt runs on the UI
     * thread, with the request as onSuccess and NotifyTask as onFail.
     */
    @Override // java.lang.Runnable
    public final void run() {
        BillingSession this$0 = this.session;
        Function0 request = this.request;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(request, "$request");
        if (this$0.client.isReady()) {
            request.invoke();
            return;
        }
        NotifyTask task = new NotifyTask(this$0);
        this$0.activity.runOnUiThread(new ConnectRunnable(this$0, request, task));
    }
}
