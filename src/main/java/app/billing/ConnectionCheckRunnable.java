package app.billing;

public final class ConnectionCheckRunnable implements Runnable {
    public final BillingSession session;
    public final t7.a_2 request;

    public ConnectionCheckRunnable(BillingSession billingSession, t7.a_2 request) {
        this.session = billingSession;
        this.request = request;
    }

    /**
     * When w() is true the request runs at once. Otherwise a connect attempt runs on the UI
     * thread, with the request as onSuccess and NotifyTask as onFail.
     */
    @Override // java.lang.Runnable
    public final void run() {
        BillingSession this$0 = this.session;
        t7.a_2 request = this.request;
        u7.g_2.e(this$0, "this$0");
        u7.g_2.e(request, "$request");
        if (this$0.client.w()) {
            request.c();
            return;
        }
        NotifyTask task = new NotifyTask(this$0);
        this$0.activity.runOnUiThread(new ConnectRunnable(this$0, request, task));
    }
}
