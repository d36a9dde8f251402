/*
 * Robolectric tests with native graphics that open EditorActivity on a temporary 8×8 PNG and
 * exercise billing through the editor's billingManager and the shared EffectsBilling instance. The
 * billing client here never reports a paid purchase. Purchases are therefore simulated by handing
 * fabricated Purchase objects to PurchasesUpdatedListener and PurchaseConsumer. A paid state shows
 * as no pay menu item and an empty ad container. The last test runs the credit flow end to end:
 * the offer wall bridge, a faked app install, InstallScanner granting a credit, and the unlock
 * dialog spending it.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.core.EffectsBilling;
import app.core.PrefsEditor;
import app.core.PrefsManager;
import app.effects.BuyEffectsDialog;
import app.effects.EffectsFragment;
import app.effects.UnlockEffectDialog;
import app.interstitial.EventLogger;
import app.interstitial.InstallScanner;
import app.interstitial.OfferWallBridge;
import app.interstitial.PromoJobTest;
import app.interstitial.RemoteSettings;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appspot.swisscodemonkeys.effects.view.ImageEffectActivity;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.photofx.EditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.StandInApp;

import stubserver.PromoHost;

/** J12: buying "effects1" (the billing stand-in answers unpaid) and unlocking effects with credits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingJobTest {
  EditorActivity editor;
  EffectsBilling billing;

  @Before
  public void openEditor() throws Exception {
    // A real PNG is written so the editor's view intent points at an image it can decode.
    File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    editor = Robolectric.buildActivity(EditorActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    // Idling runs the work the activity posted during setup before the test reads any state.
    ShadowLooper.idleMainLooper();
    billing = EffectsBilling.getInstance(editor);
  }

  static BillingResult result(int code) {
    return BillingResult.newBuilder().setResponseCode(code).build();
  }

  static Purchase purchase(String sku, boolean acknowledged, int quantity) throws Exception {
    // Builds a Purchase from JSON with a token derived from the sku, so "effects1" gets
    // "token-effects1". quantity and acknowledged come from the arguments.
    return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":1,"
        + "\"quantity\":" + quantity + ",\"acknowledged\":" + acknowledged + "}", "signature");
  }

  Menu menu() {
    // A fresh menu is built on each call, so the result reflects the editor's current state rather
    // than a menu built earlier.
    Menu menu = new RoboMenu(editor);
    editor.onCreateOptionsMenu(menu);
    return menu;
  }

  boolean hasPayItem() {
    return menu().findItem(EditorActivity.payMenuId) != null;
  }

  <T extends Fragment> T shown(Class<T> type) {
    // Returns the first attached fragment of the given type, or null if none is shown.
    for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  @Test
  public void payItemAndBuyDialogReachTheBillingClientWhichAnswersUnpaid() {
    assertTrue(hasPayItem());
    // Choosing pay starts a purchase. The client answers with failure, so the billing_failed toast
    // appears once the looper idles.
    editor.onOptionsItemSelected(menu().findItem(EditorActivity.payMenuId));
    ShadowLooper.idleMainLooper();
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());

    // The reset ensures the next check sees the dialog's toast, not the one left by the menu path.
    ShadowToast.reset();
    new BuyEffectsDialog().show(editor.getSupportFragmentManager(), "buy");
    ShadowLooper.idleMainLooper();
    shown(BuyEffectsDialog.class).getDialog().findViewById(R.id.moreEffects).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());

    assertFalse(billing.isPurchased());
    assertTrue(hasPayItem());
    // One child in adContainer means ads still show for an unpaid user.
    assertEquals(1, editor.adContainer.getChildCount());
  }

  @Test
  public void anAcknowledgedPurchaseOfEffects1HandedToTheAppMarksItPaid() throws Exception {
    PurchasesUpdatedListener listener = new PurchasesUpdatedListener(editor.billingManager);
    // A purchase of another sku leaves the app unpaid.
    listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase("other", true, 1)));
    assertFalse(billing.isPurchased());

    // An already acknowledged effects1 purchase needs no further store call. After idling it
    // counts as paid: ads are removed and the pay item is gone.
    listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase("effects1", true, 1)));
    ShadowLooper.idleMainLooper();
    assertTrue(billing.isPurchased());
    assertEquals(0, editor.adContainer.getChildCount());
    assertFalse(hasPayItem());
  }

  @Test
  public void aNewPurchaseIsAcknowledgedFirstAndCountsOnceThatSucceeds() throws Exception {
    Purchase purchase = purchase("effects1", false, 1);
    // An unacknowledged purchase is sent for acknowledgement first. That call fails here, so
    // billing_failed shows and nothing is granted.
    new PurchasesUpdatedListener(editor.billingManager).onPurchasesUpdated(result(0), Collections.singletonList(purchase));
    ShadowLooper.idleMainLooper();
    // The acknowledgement needs the store, which is not there: still unpaid.
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());
    assertFalse(billing.isPurchased());

    // The store's answer to the acknowledgement, as the client would hand it on.
    editor.billingManager.skuDetailsMap.put("effects1", new SkuDetails("{\"productId\":\"effects1\",\"type\":\"inapp\"}"));
    // skuDetailsMap is filled first, as in BillingRulesTest, so the sku is known when the OK (0)
    // response to the acknowledgement is handled. That response shows purchase_successful and
    // marks the app paid.
    new PurchaseConsumer(editor.billingManager, purchase).onConsumeResponse(result(0));
    ShadowLooper.idleMainLooper();
    assertTrue(ShadowToast.showedToast(editor.getString(R.string.purchase_successful)));
    assertTrue(billing.isPurchased());
    assertEquals(0, editor.adContainer.getChildCount());
  }

  @Test
  @Config(application = StandInApp.class)
  public void anAppInstalledFromTheOfferWallEarnsACreditThatUnlocksOneEffect() throws Exception {
    PrefsEditor counters = new PrefsEditor(RemoteSettings.getPrefs());
    counters.putInt("ow_inst", 0);
    // ow_inst is set to 0 and committed before the promo features refresh.
    PrefsManager.commitEditor(counters);
    app.interstitial.PromoFeatures.instance.refresh(editor, false);
    // Tab 1 shows EffectsFragment in fragmentContainer, which the next lines fetch.
    editor.tabLayout.getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    EffectsFragment tab = (EffectsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    // The last effect in the adapter is the one under test; before any credit its badge is the
    // lock icon.
    int last = tab.adapter.effects.size() - 1;
    ImageEffects.Effect effect = (ImageEffects.Effect) tab.adapter.getItem(last);
    assertSame(tab.lockIcon, tab.adapter.listener.getBadge(effect));

    // No credits yet: the locked effect offers the purchase, and with incentives on apps to install
    // for credits (the dialog made at once: editors that other tests left open redraw on idle and
    // swap in their own instance).
    EffectsBilling.getInstance(editor).incentivesEnabled = true;
    // With no credits, the click opens BuyEffectsDialog and not UnlockEffectDialog.
    tab.gallery.itemClickListener.onItemClick(null, last, 0);
    // Committing the transaction here instead of idling keeps this editor's dialog instance, as
    // the comment above explains.
    editor.getSupportFragmentManager().executePendingTransactions();
    assertNull(shown(UnlockEffectDialog.class));
    shown(BuyEffectsDialog.class).getDialog().findViewById(R.id.moreEffectsIncentive).performClick();
    // What the page's script does when the user taps an offered app, which the user then installs.
    OfferWallBridge bridge = (OfferWallBridge) shadowOf(PromoJobTest.offerWall(editor)).getJavascriptInterface("adApi");
    // The stub host lists the notes app only while setImpressionParams runs; the finally block
    // empties the list again even if the call throws.
    PromoHost.apps.add("com.example.notes");
    try {
      bridge.setImpressionParams(PromoHost.impressionParams());
    } finally {
      PromoHost.apps.clear();
    }
    ShadowLooper.idleMainLooper();
    bridge.getShowableOffers();
    // Tapping the offer starts the market link, which the next assertion checks.
    bridge.appClicked("market://details?id=com.example.notes", "com.example.notes", "offerwall", "ow", 0);
    ShadowLooper.idleMainLooper();
    assertEquals("market://details?id=com.example.notes", shadowOf(editor).getNextStartedActivity().getDataString());
    PackageInfo notes = new PackageInfo();
    notes.packageName = "com.example.notes";
    // Registering the package with the shadow package manager stands in for the user installing
    // the app.
    shadowOf(editor.getPackageManager()).installPackage(notes);
    // What the ad SDK's wake-up after the click runs: the scan for the clicked apps.
    new InstallScanner(EventLogger.EventLoggerHolder.instance, () -> { }).run();
    // The scan finds the clicked app installed and grants exactly one credit.
    assertEquals(1, billing.getCredits(true));

    // With one credit, the same click opens UnlockEffectDialog; confirming it spends the credit.
    tab.gallery.itemClickListener.onItemClick(null, last, 0);
    ShadowLooper.idleMainLooper();
    ((AlertDialog) shown(UnlockEffectDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Editors other tests left open hear the unlock too, and their redraw may swap in another instance.
    billing = EffectsBilling.getInstance(editor);
    // The effect's name is now in the unlocked set, its badge is the open lock, and the credit
    // count is back to 0.
    assertTrue(billing.unlockedEffects.effectIds.contains(effect.getName()));
    assertSame(tab.lockOpenIcon, tab.adapter.listener.getBadge(effect));
    assertEquals(0, billing.getCredits(true));
    // The unlocked effect now opens in the effect editor.
    tab.gallery.itemClickListener.onItemClick(null, last, 0);
    assertEquals(ImageEffectActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
  }
}
