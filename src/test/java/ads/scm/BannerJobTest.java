/*
 * Robolectric tests of the editor's banner slot and the banner providers behind it. Each test
 * either writes a provider config as JSON under the "scmpconf" preference or builds a provider
 * from JSON through ProviderFactory, then checks the banner that results. SettingsCache keeps
 * providers across tests, so the @Before method clears it, and await() drives the main looper
 * until asynchronous loads finish.
 */
package ads.scm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import app.interstitial.InterstitialJobTest;
import app.interstitial.PromoFactory;
import app.interstitial.ScmFeatProvider;

import com.appspot.swisscodemonkeys.effectsfree.R;
import com.google.android.gms.ads.AdView;
import com.zalnonex.photofx.EditorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The editor's banner (J16) and the provider rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerJobTest {
  /**
   * One fixed ad unit id is shared by the config JSON and the assertion on the loaded AdView.
   */
  static final String AD_UNIT = "ca-app-pub-0000000000000000/1000000001";

  /** Runs the main looper, with its clock, until done (background tasks finish meanwhile). */
  static void await(BooleanSupplier done) throws InterruptedException {
    // Runs at most 2000 rounds of 20 ms of looper time plus 5 ms of real sleep, about 40 s of
    // simulated time, before the final assertion fails the test.
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    assertTrue(done.getAsBoolean());
  }

  static Uri jpeg() throws Exception {
    // An 8x8 JPEG in the cache dir gives the editor a real image to open through the share
    // intent's EXTRA_STREAM.
    File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return Uri.fromFile(file);
  }

  @Before
  public void forgetCachedProviders() {
    // Providers are cached per preference key, so without this clear a test would reuse the
    // provider built from an earlier test's config.
    SettingsCache.INSTANCE.providers.clear();
  }

  @Test
  public void editorBannerLoadsFromTheConfiguredProviderPausesWithTheEditorAndGoesWhenPaid() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // "scmpconf" chooses the provider and its unit, while "scmset" sets a refresh of 30 and a
    // height of 60, the height checked below.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("scmpconf", "{\"type\":\"Admob\",\"adUnitId\":\"" + AD_UNIT + "\"}")
        .putString("scmset", "{\"refresh\":30,\"height\":60}").commit();
    ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class,
        new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpeg())).setup();
    BannerView banner = (BannerView) ((FrameLayout) editor.get().findViewById(R.id.adPlaceholder)).getChildAt(0);
    // The banner counts as loaded once it holds one AdView and that AdView holds one child view.
    await(() -> banner.getChildCount() == 1 && ((AdView) banner.getChildAt(0)).getChildCount() == 1);
    AdView ad = (AdView) banner.getChildAt(0);
    assertEquals(AD_UNIT, ad.getAdUnitId());
    // The height of 60 is in dp, so at density 2 the banner must measure 120 px.
    assertEquals(Math.round(60 * app.getResources().getDisplayMetrics().density), banner.getMeasuredHeight());

    // The editor's pause and resume must reach the AdView.
    editor.pause();
    assertTrue(ad.isPaused());
    editor.resume();
    assertFalse(ad.isPaused());

    // Paid: the slot empties and hides.
    EditorActivity.markPurchased(editor.get());
    FrameLayout slot = editor.get().findViewById(R.id.adPlaceholder);
    assertEquals(0, slot.getChildCount());
    assertEquals(View.GONE, slot.getVisibility());
  }

  static BannerProvider provider(String json) throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    return ProviderFactory.create(activity, new JSONObject(json));
  }

  @Test
  public void admobUnitMediatedByTheCustomEventShowsTheHouseIconsOnTheEditorsDarkRow() throws Exception {
    // With the last show time at 0 and the clock moved on 181 s, 181 s have passed since the last
    // showing when the editor opens.
    ScmFeatProvider.lastShownTime = 0;
    SystemClock.sleep(181_000);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("scmpconf", "{\"type\":\"Admob\",\"adUnitId\":\"ca-app-pub-0000000000000000/1000000002\"}").commit();
    EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
        new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpeg())).setup().get();
    FrameLayout slot = editor.findViewById(R.id.adPlaceholder);
    BannerView banner = (BannerView) slot.getChildAt(0);
    await(() -> banner.getChildCount() == 1 && ((AdView) banner.getChildAt(0)).getChildCount() == 1);
    // The custom event's house content is a PromoFactory.FixedHeightLayout placed inside the
    // AdView.
    assertTrue(((AdView) banner.getChildAt(0)).getChildAt(0) instanceof PromoFactory.FixedHeightLayout);
    // The promo titles are white: the row is dark behind them.
    assertTrue(Color.luminance(InterstitialJobTest.pixel(editor.getWindow().getDecorView(), slot, 1, slot.getHeight() / 2)) < 0.2f);
  }

  @Test
  public void weightedChoiceSkipsZeroWeightsAndProvidersWithoutABanner() throws Exception {
    // A Reflective provider that names a class which does not exist produces no banner.
    String admob = "{\"type\":\"Admob\",\"adUnitId\":\"" + AD_UNIT + "\"}";
    String none = "{\"type\":\"Reflective\",\"clazz\":\"no.such.Banner\"}";
    BannerProvider.AdSize size = new BannerProvider.AdSize(0, 0);
    // The weighted pick is random, so 20 rounds make a lucky pass unlikely.
    for (int i = 0; i < 20; i++) {
      // The failing provider has weight 0, so only the Admob provider may be picked.
      WeightedBannerProvider zeroFirst = (WeightedBannerProvider) provider(
          "{\"type\":\"Weighted\",\"pw\":[0,1],\"pconf\":[" + none + "," + admob + "]}");
      assertTrue(zeroFirst.createBanner(zeroFirst.context, size, null) instanceof AdmobBannerContent);
      // The failing provider has weight 1, so it is tried first and yields nothing, and the
      // zero-weight Admob provider must still supply the banner.
      WeightedBannerProvider failingFirst = (WeightedBannerProvider) provider(
          "{\"type\":\"Weighted\",\"pw\":[1,0],\"pconf\":[" + none + "," + admob + "]}");
      assertTrue(failingFirst.createBanner(failingFirst.context, size, null) instanceof AdmobBannerContent);
    }
    // When every provider fails, the weighted provider returns null.
    WeightedBannerProvider allFail = (WeightedBannerProvider) provider(
        "{\"type\":\"Weighted\",\"pw\":[1,1],\"pconf\":[" + none + "," + none + "]}");
    assertNull(allFail.createBanner(allFail.context, size, null));
  }

  @Test
  public void unknownProviderTypeFallsBackToNoBanner() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // An unknown type must not throw; instead the factory falls back to FallbackProvider.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("scmpconf", "{\"type\":\"Nope\"}").commit();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Attaching a BannerView starts its provider lookup, and idling the main looper lets that
    // lookup finish before the check.
    activity.setContentView(new BannerView(activity));
    ShadowLooper.idleMainLooper();
    // The fallback is stored in SettingsCache under the "scmpconf" key it was made for.
    assertTrue(SettingsCache.INSTANCE.providers.get("scmpconf") instanceof ProviderFactory.FallbackProvider);
  }
}
