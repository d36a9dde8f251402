/*
 * Tests BillingSession's callback rules directly on a bare activity, with a PurchaseCallbacks stub
 * that records each callback as a string in events. Each test starts with effects1 seeded in
 * skuDetailsMap and builds its purchases and result codes with BillingJobTest's helpers.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.base.EffectsPurchaseVerifier;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The billing session's rules: which results reach the callbacks, and how often. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
  final List<String> events = new ArrayList<>();
  BillingSession session;

  @Before
  public void setUp() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    session = new BillingSession(activity, Collections.singletonList("effects1"), new PurchaseCallbacks() {
      public void onCancelled(BillingSession s) {
        events.add("cancelled");
      }

      public void onPurchaseItem(BillingSession s, PurchaseInfo info, ProductInfo product) {
        events.add("item " + info.getSku());
      }

      public void onFinished(BillingSession s) {
        events.add("finished");
      }

      public void onConsumed(BillingSession s, PurchaseInfo info) {
        events.add("purchase " + info.getSku() + " done=" + info.isSuccess());
      }

      public void onFailed(BillingSession s, PurchaseInfo info) {
        events.add("failed " + info.getSku());
      }
    }, "", new EffectsPurchaseVerifier());
    session.skuDetailsMap.put("effects1", new SkuDetails("{\"productId\":\"effects1\",\"type\":\"inapp\"}"));
  }

  @Test
  public void anAcknowledgementGivesOneItemPerUnitAndAFailureOneFailure() throws Exception {
    // A quantity-2 purchase acknowledged with OK (0) yields "item effects1" at index 0 and again
    // at index 2, one per unit; index 1 is not checked.
    new PurchaseConsumer(session, BillingJobTest.purchase("effects1", false, 2)).onConsumeResponse(BillingJobTest.result(0));
    assertEquals("item effects1", events.get(0));
    assertEquals("item effects1", events.get(2));
    events.clear();
    // An ERROR result (6) yields a single failure for the whole purchase and no item callbacks.
    new PurchaseConsumer(session, BillingJobTest.purchase("effects1", false, 2)).onConsumeResponse(BillingJobTest.result(6));
    assertEquals(Collections.singletonList("failed effects1"), events);
  }

  @Test
  public void onlyAnOkUpdateHandsOnPurchasesAndAUserCancelIsReported() throws Exception {
    PurchasesUpdatedListener listener = new PurchasesUpdatedListener(session);
    List<com.android.billingclient.api.Purchase> purchases =
        Collections.singletonList(BillingJobTest.purchase("effects1", true, 1));
    // An ERROR (6) update hands nothing on even though purchases are present. USER_CANCELED (1)
    // with null purchases reports cancelled. Only OK (0) passes the already-acknowledged purchase
    // through to onConsumed with done=true.
    listener.onPurchasesUpdated(BillingJobTest.result(6), purchases);
    listener.onPurchasesUpdated(BillingJobTest.result(1), null);
    listener.onPurchasesUpdated(BillingJobTest.result(0), purchases);
    assertEquals(java.util.Arrays.asList("cancelled", "purchase effects1 done=true"), events);
  }
}
