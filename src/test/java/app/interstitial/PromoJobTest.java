package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.scm.BannerProvider;
import ads.scm.BannerView;
import ads.scm.ProviderFactory;
import app.core.AppProperties;

import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;
import com.appspot.swisscodemonkeys.effectsfree.R;
import com.zalnonex.ads.IconAdLoader;
import com.zalnonex.ads.IconAdUnit;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import proto.Impression;
import start.StandInApp;
import stubserver.AdServerHost;
import stubserver.PromoHost;
import stubserver.StubServer;

/** Promo icons and the offer wall with its JS bridge (J18). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PromoJobTest {
  /**
   * Polls for up to 2000 rounds. Each round advances the looper 20 ms and sleeps 5 ms of real time
   * so other threads can progress. The final assertion turns a timeout into a test failure.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    assertTrue(done.getAsBoolean());
  }

  static <T extends View> T find(View view, Class<T> type) {
    // Depth-first search that checks the view itself before its children and returns the first
    // match, or null when no view of that type exists.
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The offer wall's page that host shows, once the page's address is loaded. */
  public static WebView offerWall(Activity host) throws InterruptedException {
    // Waits until the dialog fragment exists, then searches its window for the page.
    await(() -> host.getFragmentManager().findFragmentByTag("AppBrainFragment") != null);
    WebView page = find(((android.app.DialogFragment) host.getFragmentManager()
        .findFragmentByTag("AppBrainFragment")).getDialog().getWindow().getDecorView(), WebView.class);
    // The page counts as ready only once it has been asked to load an address.
    await(() -> shadowOf(page).getLastLoadedUrl() != null);
    return page;
  }

  @Before
  public void startStandIns() throws Exception {
    // Ads and promotions on, though a test before may have bought them away.
    app.ads.Interstitials.setAdsEnabled(RuntimeEnvironment.getApplication(), true);
    // Refreshes the promotion features with ads enabled again, so this test does not see what an
    // earlier test switched off.
    PromoFeatures.instance.refresh(RuntimeEnvironment.getApplication(), false);
  }

  @After
  public void tearDown() {
    // The app list is static on the stub host, so apps added here would otherwise be served to
    // later tests.
    PromoHost.apps.clear();
  }

  @Test
  public void iconUnitPromotesAnAppThatIsNotInstalledAndOpensItsStorePage() throws Exception {
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.sketch";
    // With sketch installed, the unit must promote another app; the click below expects collage's
    // store page.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
    // Dropping the loader singleton makes this activity create a fresh one.
    IconAdLoader.instance = null;
    // Earlier tests' icon requests (failed, or their answers dropped with their looper) stay in the loader.
    app.core.ImageLoader.instance = null;
    Activity picker = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    IconAdUnit icon = picker.findViewById(R.id.iconAd);
    // Waits until the unit holds exactly one image view and that view has its drawable loaded.
    await(() -> icon.getChildCount() == 1 && ((android.widget.ImageView) icon.getChildAt(0)).getDrawable() != null);
    assertEquals(View.VISIBLE, icon.getVisibility());

    icon.performClick();
    Intent store = shadowOf(picker).getNextStartedActivity();
    // The referrer is URL-encoded, so %3D is = and %26 is &. It carries the tracking package, the
    // medium and the campaign.
    assertEquals("market://details?id=com.example.collage&referrer=utm_source%3D"
        + AppProperties.getInstance().trackingPackage + "%26utm_medium%3Dscmref%26utm_campaign%3Diconad", store.getDataString());
  }

  @Test
  public void aPromotedAppPickedOutsideAnActivityOpensItsStorePageInATaskOfItsOwn() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // Picks one icon ad for the iconad placement with the application as its context, then runs
    // its click handler.
    new IconAdLoader().pickAds(app, "iconad", 1, null).get(0).clickHandler.run();
    Intent store = shadowOf(app).getNextStartedActivity();
    assertTrue(store.getDataString().startsWith("market://details?id=com.example.sketch"));
    // Starting an activity from the application context needs a new task, so the flag must be set.
    assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void moreAppsOpensTheOfferWallWhoseBridgeReachesTheSdk() throws Exception {
    Activity picker = Robolectric.buildActivity(EffectsPickImage.class).setup().get();
    picker.findViewById(R.id.moreAppsButton).performClick();
    ShadowWebView shadow = shadowOf(offerWall(picker));
    // The offer wall page loads from the stub server on the local port, with its data in the
    // query.
    assertTrue(shadow.getLastLoadedUrl().startsWith("http://127.0.0.1:" + StubServer.PORT + "/offerwall/?data="));

    // What the page's script does with the bridge, for the apps the offer wall is given.
    PromoHost.apps.addAll(Arrays.asList("com.example.puzzle", "com.example.notes", "com.example.weather"));
    // The bridge is the object the page's script reaches under the name adApi.
    OfferWallBridge bridge = (OfferWallBridge) shadow.getJavascriptInterface("adApi");
    // Notes how many impressions have arrived so far, so only the one this click produces is
    // checked.
    int from = AdServerHost.received("ai").size();
    bridge.setImpressionParams(PromoHost.impressionParams());
    ShadowLooper.idleMainLooper();
    // The showable offers come back as a JSON array in the host's order, with the shared package
    // prefix dropped.
    assertEquals("[\"puzzle\",\"notes\",\"weather\"]", bridge.getShowableOffers());
    bridge.appClicked("market://details?id=com.example.notes", "com.example.notes", "offerwall", "ow", 0);
    await(() -> AdServerHost.received("ai").size() == from + 1);
    Impression impression = (Impression) AdServerHost.received("ai").get(from);
    // The impression tracks all three offers, not only the clicked one.
    assertEquals(3, impression.trackedOffers.size());
    assertEquals("market://details?id=com.example.notes", shadowOf(picker).getNextStartedActivity().getDataString());
  }

  @Test
  public void houseIconBannerKeepsItsFrequencyCap() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A house banner provider capped at 60. With last-shown set to zero and the clock moved 61 s
    // on, the first banner is allowed.
    BannerProvider provider = ProviderFactory.create(activity, new JSONObject("{\"type\":\"SCMFeat\",\"freqcap\":\"60\"}"));
    BannerProvider.AdSize size = new BannerProvider.AdSize(0, 0);
    ScmFeatProvider.lastShownTime = 0;
    SystemClock.sleep(61_000);
    BannerView.AdContent banner = provider.createBanner(activity, size, null);
    assertNotNull(banner.createView());
    // Right after the first banner the cap gives null. Moving the clock another 61 s frees the
    // next one.
    assertNull(provider.createBanner(activity, size, null));
    SystemClock.sleep(61_000);
    assertNotNull(provider.createBanner(activity, size, null));
  }
}
