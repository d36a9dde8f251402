package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.core.EffectsBilling;
import app.effects.BuyEffectsDialog;
import app.effects.EffectsFragment;
import app.effects.UnlockEffectDialog;
import app.interstitial.ViewUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.appspot.swisscodemonkeys.image.effects.ImageEffects;
import com.zalnonex.photofx.EditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J12: buying "effects1" (the billing stand-in answers unpaid) and unlocking effects with credits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingJobTest {
  EditorActivity editor;
  EffectsBilling billing;

  @Before
  public void openEditor() throws Exception {
    File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    editor = Robolectric.buildActivity(EditorActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
    ShadowLooper.idleMainLooper();
    billing = EffectsBilling.getInstance(editor);
  }

  static BillingResult result(int code) {
    return BillingResult.newBuilder().setResponseCode(code).build();
  }

  static Purchase purchase(String sku, boolean acknowledged, int quantity) throws Exception {
    return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":1,"
        + "\"quantity\":" + quantity + ",\"acknowledged\":" + acknowledged + "}", "signature");
  }

  Menu menu() {
    Menu menu = new RoboMenu(editor);
    editor.onCreateOptionsMenu(menu);
    return menu;
  }

  boolean hasPayItem() {
    return menu().findItem(EditorActivity.payMenuId) != null;
  }

  <T extends Fragment> T shown(Class<T> type) {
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
    editor.onOptionsItemSelected(menu().findItem(EditorActivity.payMenuId));
    ShadowLooper.idleMainLooper();
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());

    ShadowToast.reset();
    new BuyEffectsDialog().show(editor.getSupportFragmentManager(), "buy");
    ShadowLooper.idleMainLooper();
    shown(BuyEffectsDialog.class).getDialog().findViewById(R.id.moreEffects).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());

    assertFalse(billing.isPurchased());
    assertTrue(hasPayItem());
    assertEquals(1, editor.adContainer.getChildCount());
  }

  @Test
  public void withIncentivesTheBuyDialogAlsoOffersAppsToInstallForCredits() {
    billing.incentivesEnabled = true;
    app.interstitial.PromoFeatures.instance.refresh(editor, false);
    new BuyEffectsDialog().show(editor.getSupportFragmentManager(), "buy");
    ShadowLooper.idleMainLooper();
    shown(BuyEffectsDialog.class).getDialog().findViewById(R.id.moreEffectsIncentive).performClick();
    ShadowLooper.idleMainLooper();
    List shownScreens = ViewUtils.shownViews;
    assertEquals("offerwall", ((Bundle) shownScreens.get(shownScreens.size() - 1)).getString("screen"));
  }

  @Test
  public void anAcknowledgedPurchaseOfEffects1HandedToTheAppMarksItPaid() throws Exception {
    PurchasesUpdatedListener listener = new PurchasesUpdatedListener(editor.billingManager);
    listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase("other", true, 1)));
    assertFalse(billing.isPurchased());

    listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase("effects1", true, 1)));
    ShadowLooper.idleMainLooper();
    assertTrue(billing.isPurchased());
    assertEquals(0, editor.adContainer.getChildCount());
    assertFalse(hasPayItem());
  }

  @Test
  public void aNewPurchaseIsAcknowledgedFirstAndCountsOnceThatSucceeds() throws Exception {
    Purchase purchase = purchase("effects1", false, 1);
    new PurchasesUpdatedListener(editor.billingManager).onPurchasesUpdated(result(0), Collections.singletonList(purchase));
    ShadowLooper.idleMainLooper();
    // The acknowledgement needs the store, which is not there: still unpaid.
    assertEquals(editor.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());
    assertFalse(billing.isPurchased());

    // The store's answer to the acknowledgement, as the client would hand it on.
    editor.billingManager.skuDetailsMap.put("effects1", new SkuDetails("{\"productId\":\"effects1\",\"type\":\"inapp\"}"));
    new PurchaseConsumer(editor.billingManager, purchase).onConsumeResponse(result(0));
    ShadowLooper.idleMainLooper();
    assertTrue(ShadowToast.showedToast(editor.getString(R.string.purchase_successful)));
    assertTrue(billing.isPurchased());
    assertEquals(0, editor.adContainer.getChildCount());
  }

  @Test
  public void aCreditUnlocksOneEffectAndWithoutCreditsTheTabOffersThePurchase() {
    PreferenceManager.getDefaultSharedPreferences(editor).edit().putInt("credits", 1).commit();
    editor.tabLayout.getChildAt(1).performClick();
    ShadowLooper.idleMainLooper();
    EffectsFragment tab = (EffectsFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    int last = tab.adapter.effects.size() - 1;
    ImageEffects.Effect effect = (ImageEffects.Effect) tab.adapter.getItem(last);
    assertSame(tab.lockIcon, tab.adapter.listener.getBadge(effect));

    tab.gallery.itemClickListener.onItemClick(null, last, 0);
    ShadowLooper.idleMainLooper();
    ((AlertDialog) shown(UnlockEffectDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Editors other tests left open hear the unlock too, and their redraw may swap in another instance.
    billing = EffectsBilling.getInstance(editor);
    assertTrue(billing.unlockedEffects.effectIds.contains(effect.getName()));
    assertSame(tab.lockOpenIcon, tab.adapter.listener.getBadge(effect));
    assertEquals(0, billing.getCredits(true));

    tab.gallery.itemClickListener.onItemClick(null, last - 1, 0);
    ShadowLooper.idleMainLooper();
    assertNotNull(shown(BuyEffectsDialog.class));
    assertNull(shown(UnlockEffectDialog.class));
  }
}
