package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.Preconditions;

import b2.t_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts the purchase flow for the fixed sku effects1. If w() is false, or state is anything but
 * 4, it only reports onFinished.
 */
public final class LaunchFlowTask extends u7.h_2 implements t7.a_2 {
    public final String sku;
    public final BillingSession session;

    public LaunchFlowTask(BillingSession billingSession) {
        super(0);
        this.session = billingSession;
        this.sku = "effects1";
    }

    @Override
    public final Object c() {
        b2.e_2 launchBillingFlow;
        if (this.session.client.w()) {
            BillingSession billingSession = this.session;
            if (billingSession.state == 4) {
                SkuDetails skuDetails = billingSession.skuDetailsMap.get(this.sku);
                boolean found = false;
                if (skuDetails != null) {
                    found = true;
                }
                // A missing entry in skuDetailsMap fails the check. The launch is then skipped
                // with no onFinished.
                Preconditions.check("product not found " + this.sku, found);
                if (found && skuDetails != null) {
                    b2.b_2 billingClient = this.session.client;
                    Activity activity = this.session.activity;
                    ArrayList detailsList = new ArrayList();
                    detailsList.add(skuDetails);
                    // detailsList always holds exactly one entry here, so the multi-entry checks
                    // below never throw for this call.
                    boolean hasDetails = !detailsList.isEmpty();
                    if (hasDetails) {
                        if (hasDetails) {
                            int hasOldSku = 1;
                            if (!detailsList.contains(null)) {
                                // With several entries, all must share the type and packageName of
                                // the first. play_pass_subs on either side skips the comparison,
                                // e.g. inapp with subs throws, but play_pass_subs with subs
                                // passes.
                                if (detailsList.size() > 1) {
                                    SkuDetails skuDetails2 = (SkuDetails) detailsList.get(0);
                                    String firstType = skuDetails2.a();
                                    int size = detailsList.size();
                                    for (int i2 = 0; i2 < size; i2++) {
                                        SkuDetails skuDetails3 = (SkuDetails) detailsList.get(i2);
                                        if (!firstType.equals("play_pass_subs") && !skuDetails3.a().equals("play_pass_subs") && !firstType.equals(skuDetails3.a())) {
                                            throw new IllegalArgumentException("SKUs should have the same type.");
                                        }
                                    }
                                    String packageName = skuDetails2.b.optString("packageName");
                                    int size2 = detailsList.size();
                                    for (int i3 = 0; i3 < size2; i3++) {
                                        SkuDetails skuDetails4 = (SkuDetails) detailsList.get(i3);
                                        if (!firstType.equals("play_pass_subs") && !skuDetails4.a().equals("play_pass_subs") && !packageName.equals(skuDetails4.b.optString("packageName"))) {
                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                        }
                                    }
                                }
                                b2.d_2 billingFlowParams = new b2.d_2();
                                // a is true only when the first entry carries a non-empty
                                // packageName. It feeds the extra-params test below.
                                billingFlowParams.a = hasDetails && !((SkuDetails) detailsList.get(0)).b.optString("packageName").isEmpty();
                                billingFlowParams.b = null;
                                billingFlowParams.c = null;
                                // Both old-sku values are null, so hasOldSku becomes 0 and the
                                // branch below always runs.
                                if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
                                    hasOldSku = 0;
                                }
                                if (!(!TextUtils.isEmpty(null)) || hasOldSku == 0) {
                                    b2.d_2.b_2 extraParams = new b2.d_2.b_2();
                                    extraParams.a = null;
                                    extraParams.b = 0;
                                    billingFlowParams.d = extraParams;
                                    billingFlowParams.f = new ArrayList(detailsList);
                                    billingFlowParams.g = false;
                                    billingFlowParams.e = zzu.zzl();
                                    // Launch the purchase flow; failures are also posted to the client's handler
                                    launch:
                                    {
                                        // Exit paths: break postResult posts launchBillingFlow
                                        // through g.post unless the thread is interrupted. break
                                        // notReady first sets t_2.k and then posts. break launch
                                        // skips this shared post.
                                        postResult:
                                        {
                                            notReady:
                                            {
                                                if (billingClient.w()) {
                                                    ArrayList skuDetailsList = new ArrayList();
                                                    skuDetailsList.addAll(billingFlowParams.f);
                                                    List productDetailsList = billingFlowParams.e;
                                                    SkuDetails firstSku = (SkuDetails) zzz.zza(skuDetailsList, null);
                                                    b2.d_2.a_2 firstProduct = (b2.d_2.a_2) zzz.zza(productDetailsList, null);
                                                    // A null firstSku always ends in a
                                                    // NullPointerException before any launch.
                                                    if (firstSku == null) {
                                                        firstProduct.getClass();
                                                        throw null;
                                                    }
                                                    String productId = firstSku.b.optString("productId");
                                                    String skuType = firstSku.a();
                                                    // Each capability check below stops the flow with
                                                    // its own result code, and that result is posted as
                                                    // well as returned.
                                                    if (skuType.equals("subs") && !billingClient.l) {
                                                        zzb.zzo("BillingClient", "Current client doesn't support subscriptions.");
                                                        launchBillingFlow = t_2.m;
                                                        break postResult;
                                                    }
                                                    // Extra params count as present when b, c or d.b is
                                                    // set, or when a or g is true. Here only a can be
                                                    // true, from packageName.
                                                    if ((billingFlowParams.b == null && billingFlowParams.c == null && billingFlowParams.d.b == 0 && !billingFlowParams.a && !billingFlowParams.g ? 0 : 1) != 0
                                                            && !billingClient.n) {
                                                        zzb.zzo("BillingClient", "Current client doesn't support extra params for buy intent.");
                                                        launchBillingFlow = t_2.g;
                                                        break postResult;
                                                    }
                                                    // Multi-item purchases need s. With one entry, as
                                                    // here, this check never fires.
                                                    if (skuDetailsList.size() > 1 && !billingClient.s) {
                                                        zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.");
                                                        launchBillingFlow = t_2.n;
                                                        break postResult;
                                                    }
                                                    if (!productDetailsList.isEmpty() && !billingClient.t) {
                                                        zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                                        launchBillingFlow = t_2.p;
                                                        break postResult;
                                                    }
                                                    Callable callable;
                                                    // When n is false no bundle is built, and only
                                                    // productId and skuType are passed.
                                                    if (billingClient.n) {
                                                        Bundle bundle = zzb.zzf(billingFlowParams, billingClient.o, billingClient.u, billingClient.v, billingClient.f);
                                                        int hasSkuPackage;
                                                        ArrayList<String> additionalSkus;
                                                        ArrayList<String> additionalSkuTypes;
                                                        if (!skuDetailsList.isEmpty()) {
                                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                                            ArrayList<String> offerIds = new ArrayList<>();
                                                            ArrayList<Integer> offerTypes = new ArrayList<>();
                                                            ArrayList<String> serializedDocids = new ArrayList<>();
                                                            boolean hasOfferIdToken = false;
                                                            boolean hasOfferId = false;
                                                            int hasOfferType = 0;
                                                            boolean hasSerializedDocid = false;
                                                            for (SkuDetails details : (ArrayList<SkuDetails>) skuDetailsList) {
                                                                // skuDetailsTokens keeps only non-empty tokens. The
                                                                // other four lists get one entry per sku, so their
                                                                // indexes line up.
                                                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                                                }
                                                                String offerIdToken = details.b.optString("offerIdToken");
                                                                if (offerIdToken.isEmpty()) {
                                                                    // offer_id_token is the fallback key when
                                                                    // offerIdToken is absent or empty.
                                                                    offerIdToken = details.b.optString("offer_id_token");
                                                                }
                                                                String offerId = details.b.optString("offer_id");
                                                                int offerType = details.b.optInt("offer_type");
                                                                String serializedDocid = details.b.optString("serializedDocid");
                                                                offerIdTokens.add(offerIdToken);
                                                                // Flags are OR-ed across skus, so one non-empty
                                                                // value anywhere sends the whole list, empty entries
                                                                // included.
                                                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                                                offerIds.add(offerId);
                                                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                                                offerTypes.add(Integer.valueOf(offerType));
                                                                hasOfferType |= offerType != 0 ? 1 : 0;
                                                                hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                                                serializedDocids.add(serializedDocid);
                                                            }
                                                            // Each list goes into the bundle only when at least
                                                            // one entry is set, e.g. two skus with offer types 0
                                                            // and 2 send [0, 2].
                                                            if (!skuDetailsTokens.isEmpty()) {
                                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                            }
                                                            if (hasOfferIdToken) {
                                                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                            }
                                                            if (hasOfferId) {
                                                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                                            }
                                                            if (hasOfferType != 0) {
                                                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                                            }
                                                            if (hasSerializedDocid) {
                                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                                            }
                                                            int size = skuDetailsList.size();
                                                            hasSkuPackage = 1;
                                                            // The first sku is the primary one. additionalSkus
                                                            // and additionalSkuTypes hold the rest, e.g. three
                                                            // skus give two entries each.
                                                            if (size > 1) {
                                                                additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                                additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                                                for (int i3 = 1; i3 < skuDetailsList.size(); i3++) {
                                                                    additionalSkus.add(((SkuDetails) skuDetailsList.get(i3)).b.optString("productId"));
                                                                    additionalSkuTypes.add(((SkuDetails) skuDetailsList.get(i3)).a());
                                                                }
                                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                            }
                                                        } else {
                                                            hasSkuPackage = 1;
                                                            additionalSkus = new ArrayList<>(productDetailsList.size() - 1);
                                                            additionalSkuTypes = new ArrayList<>(productDetailsList.size() - 1);
                                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                                            if (productDetailsList.size() > 0) {
                                                                ((b2.d_2.a_2) productDetailsList.get(0)).getClass();
                                                                throw null;
                                                            }
                                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                            if (!skuDetailsTokens.isEmpty()) {
                                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                            }
                                                            if (!additionalSkus.isEmpty()) {
                                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                            }
                                                        }
                                                        // Offer tokens require q. Without it the flow stops
                                                        // with t_2.o before any call is made.
                                                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.q) {
                                                            launchBillingFlow = t_2.o;
                                                            break postResult;
                                                        }
                                                        // hasSkuPackage drops to 0 when the first sku has no
                                                        // packageName, which rules out 15 in the choice
                                                        // below.
                                                        if (!TextUtils.isEmpty(firstSku.b.optString("packageName"))) {
                                                            bundle.putString("skuPackageName", firstSku.b.optString("packageName"));
                                                        } else {
                                                            if (firstProduct != null) {
                                                                throw null;
                                                            }
                                                            hasSkuPackage = 0;
                                                        }
                                                        if (!TextUtils.isEmpty(null)) {
                                                            bundle.putString("accountName", null);
                                                        }
                                                        // A PROXY_PACKAGE extra on the launching activity's
                                                        // intent is forwarded with its installed
                                                        // versionName. If that package is not installed,
                                                        // "package not found" is sent instead.
                                                        Intent activityIntent = activity.getIntent();
                                                        if (activityIntent == null) {
                                                            zzb.zzo("BillingClient", "Activity's intent is null.");
                                                        } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                                            String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                                            bundle.putString("proxyPackage", proxyPackage);
                                                            try {
                                                                bundle.putString("proxyPackageVersion",
                                                                        billingClient.i.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                            } catch (PackageManager.NameNotFoundException e) {
                                                                bundle.putString("proxyPackageVersion", "package not found");
                                                            }
                                                        }
                                                        // Chosen in order: 17 for t with products, 15 for r
                                                        // with a sku package, 9 for o, else 6. For example,
                                                        // t false, r true and a package set give 15.
                                                        int apiVersion = billingClient.t && !productDetailsList.isEmpty() ? 17 : billingClient.r && hasSkuPackage != 0 ? 15 : billingClient.o ? 9 : 6;
                                                        callable = new b2.j_2(billingClient, apiVersion, productId, skuType, billingFlowParams, bundle);
                                                    } else {
                                                        callable = new b2.k_2(billingClient, productId, skuType, 0);
                                                    }
                                                    // The buy bundle is awaited for at most 5000 ms. A
                                                    // timeout or cancellation yields t_2.l; any other
                                                    // exception falls through to t_2.k.
                                                    Future future = billingClient.z(callable, 5000L, null, billingClient.g);
                                                    try {
                                                        Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                        int errorCode = zzb.zzb(buyBundle, "BillingClient");
                                                        String debugMessage = zzb.zzk(buyBundle, "BillingClient");
                                                        // A non-zero code from the bundle becomes the result
                                                        // and keeps its debug message. It is posted here and
                                                        // then skips the shared post below.
                                                        if (errorCode != 0) {
                                                            zzb.zzo("BillingClient", "Unable to buy item, Error response code: " + errorCode);
                                                            launchBillingFlow = new b2.e_2();
                                                            launchBillingFlow.a = errorCode;
                                                            launchBillingFlow.b = debugMessage;
                                                            if (Thread.interrupted()) {
                                                                break launch;
                                                            }
                                                            billingClient.g.post(new b2.n_2(0, billingClient, launchBillingFlow));
                                                            break launch;
                                                        }
                                                        // On code 0 the BUY_INTENT goes to
                                                        // ProxyBillingActivity, and the result t_2.j is not
                                                        // posted.
                                                        Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                                                        buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                                                        activity.startActivity(buyIntent);
                                                    } catch (TimeoutException | CancellationException e) {
                                                        zzb.zzp("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                                        launchBillingFlow = t_2.l;
                                                        break postResult;
                                                    } catch (Exception e) {
                                                        zzb.zzp("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                                        break notReady;
                                                    }
                                                    launchBillingFlow = t_2.j;
                                                    break launch;
                                                }
                                            }
                                            launchBillingFlow = t_2.k;
                                        }
                                        // Thread.interrupted() also clears the interrupt flag, so
                                        // this check consumes the interrupt.
                                        if (!Thread.interrupted()) {
                                            billingClient.g.post(new b2.n_2(0, billingClient, launchBillingFlow));
                                        }
                                    }
                                    // From here launchBillingFlow holds whichever result the block
                                    // produced, whether it was posted or not.
                                    u7.g_2.d(launchBillingFlow, "billingClient.launchBill\u2026low(activity, flowParams)");
                                    int resultCode = launchBillingFlow.a;
                                    // Code 7 returns quietly with no callback. Only other non-zero
                                    // codes fail the precondition and report onFinished.
                                    if (resultCode == 7) {
                                        String tag = this.session.tag;
                                        return k7.g_2.a;
                                    }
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
                                } else {
                                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                                }
                            } else {
                                throw new IllegalArgumentException("SKU cannot be null.");
                            }
                        } else {
                            throw null;
                        }
                    } else {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    }
                }
            } else {
                billingSession.callbacks.onFinished(billingSession);
            }
        } else {
            BillingSession billingSession3 = this.session;
            billingSession3.callbacks.onFinished(billingSession3);
        }
        return k7.g_2.a;
    }
}
