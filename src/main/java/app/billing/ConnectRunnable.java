package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import b2.a0_2;
import b2.b_2;
import b2.e_2;
import b2.s;
import b2.t_2;
import b2.z_2;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.List;

/**
 * Starts a connection on the billing client. Every path that does not bind ends in
 * dispatcher.dispatch with a result; a successful bind returns without dispatching.
 */
public final class ConnectRunnable implements Runnable {
    public final BillingSession session;
    public final t7.a_2 onSuccess;
    public final t7.a_2 onFail;

    public ConnectRunnable(BillingSession billingSession, t7.a_2 onSuccess, t7.a_2 onFail) {
        this.session = billingSession;
        this.onSuccess = onSuccess;
        this.onFail = onFail;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BillingSession this$0 = this.session;
        t7.a_2 onSuccess = this.onSuccess;
        t7.a_2 onFail = this.onFail;
        u7.g_2.e(this$0, "this$0");
        u7.g_2.e(onSuccess, "$onSuccess");
        u7.g_2.e(onFail, "$onFail");
        b_2 billingClient = this$0.client;
        Dispatcher dispatcher = new Dispatcher(this$0, onSuccess, onFail);
        e_2 billingResult = null;
        if (billingClient.w()) {
            zzb.zzn("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingResult = t_2.j;
        } else if (billingClient.e == 1) {
            zzb.zzo("BillingClient", "Client is already in the process of connecting to billing service.");
            billingResult = t_2.d;
        } else if (billingClient.e == 3) {
            zzb.zzo("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            billingResult = t_2.k;
        } else {
            billingClient.e = 1;
            a0_2 broadcastHelper = billingClient.h;
            broadcastHelper.getClass();
            IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            z_2 receiverState = (z_2) broadcastHelper.b;
            Context context = (Context) broadcastHelper.a;
            // receiverState.b guards registration, so repeated connects never register the
            // receiver twice.
            if (!receiverState.b) {
                context.registerReceiver((z_2) receiverState.c.b, intentFilter);
                receiverState.b = true;
            }
            zzb.zzn("BillingClient", "Starting in-app billing setup.");
            // k must be assigned before bindService, because it is the connection passed to it.
            billingClient.k = new s(billingClient, dispatcher);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> queryIntentServices = billingClient.i.getPackageManager().queryIntentServices(intent, 0);
            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    // Only a service resolved from com.android.vending that has a class name is
                    // bound. Other matches fall through to the unavailable result.
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        ComponentName componentName = new ComponentName(packageName, serviceName);
                        Intent intent2 = new Intent(intent);
                        intent2.setComponent(componentName);
                        intent2.putExtra("playBillingLibraryVersion", billingClient.f);
                        if (billingClient.i.bindService(intent2, billingClient.k, 1)) {
                            zzb.zzn("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        zzb.zzo("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        zzb.zzo("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            // Every failed lookup or refused bind lands here. Returning e to 0 lets a later run
            // try again.
            billingClient.e = 0;
            zzb.zzn("BillingClient", "Billing service unavailable on device.");
            billingResult = t_2.c;
        }
        dispatcher.dispatch(billingResult);
    }
}
