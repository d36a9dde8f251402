/*
 * Tests the mediated waterfall for interstitials and banners against the mediation list served by
 * AdServerHost. serve replaces that list and its weights, a loader or controller fetches it, and
 * adapters are tried in order until one loads. Each attempt's outcome is recorded under the
 * tracking token in MediationTracker. The shared listener appends each callback's name to events,
 * so a test checks the whole callback sequence as one string. After each test the list and the
 * served apps are emptied so that no test sees another's setup.
 */
package mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import ads.core.AdConfig;
import ads.core.AdController;
import ads.core.AdInfo;
import ads.core.AdListener;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.interstitial.EventLogger;
import app.interstitial.InterstitialController;
import app.interstitial.InterstitialOptions;

import proto.MediatedAd;
import proto.InterstitialEvent;
import start.StandInApp;
import stubserver.AdServerHost;

/** The mediated interstitial waterfall (J21): order, failures and timeouts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MediationJobTest {
  final StringBuilder events = new StringBuilder();
  /**
   * onAdError appends the error code's name, such as NO_FILL.
   */
  final AdListener listener = new AdListener() {
    @Override public void onAdClicked() { events.append("clicked "); }
    @Override public void onAdClosed(boolean clicked) { events.append("closed "); }
    @Override public void onAdError(AdErrorCode errorCode) { events.append(errorCode).append(' '); }
    @Override public void onAdImpression() { events.append("shown "); }
    @Override public void onAdLoaded() { events.append("loaded "); }
  };

  /**
   * Fills in a network, a unit id and the tracking token that MediationTracker records put in
   * front of each outcome.
   */
  static MediatedAd ad(int network, String adUnitId, String token) {
    MediatedAd ad = new MediatedAd();
    ad.network = network;
    ad.adUnitId = adUnitId;
    ad.trackingToken = token;
    ad.bitField = 1 | 2 | 4;
    return ad;
  }

  /** Serves the networks, in order, and loads the waterfall for ad id adId. */
  InterstitialLoader load(String adId, MediatedAd... ads) throws Exception {
    // The list is served before the loader exists, so its first config fetch sees it.
    serve(ads);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    InterstitialLoader loader = new InterstitialLoader(activity, AdInfo.parse(adId), adId, listener);
    // Calling run directly performs the refresh on the test thread, which starts the waterfall
    // without a controller.
    new ConfigRefreshTask(loader).run();
    return loader;
  }

  static void serve(MediatedAd... ads) throws Exception {
    // Entries and weights are replaced together inside one block synchronized on the shared host
    // object.
    synchronized (AdServerHost.mediation) {
      AdServerHost.mediation.entries.clear();
      AdServerHost.mediation.entries.addAll(Arrays.asList(ads));
      // One weight is added per entry, in the same order as the entries.
      AdServerHost.mediation.weights.clear();
      // Only the first has weight, so it is drawn first.
      for (int i = 0; i < ads.length; i++) {
        AdServerHost.mediation.weights.add(i == 0 ? 1f : 0f);
      }
    }
  }

  /** Runs the main looper (its clock advancing step ms at a time) until done. */
  static void await(long step, BooleanSupplier done) throws InterruptedException {
    // At most 2000 rounds; step sets how far the looper clock moves each round, so larger steps
    // are used where a timeout has to expire.
    for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
      Thread.sleep(5);
    }
    assertTrue(done.getAsBoolean());
  }

  @After
  public void emptyTheWaterfall() throws Exception {
    // serve with no arguments empties the list and its weights.
    serve();
    AdServerHost.apps.clear();
  }

  @Test
  public void waterfallFallsThroughAFailingAdapterToTheNextWhichShows() throws Exception {
    // The first entry's unit id makes its adapter fail, recorded as ERROR, and the second entry
    // then loads.
    serve(ad(3, "not-an-admob-unit", "first"), ad(3, "ca-app-pub-0000000000000000/2000000001", "second"));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdConfig config = new AdConfig();
    config.adId = AdInfo.parse("11");
    InterstitialEvent.Frequency always = new InterstitialEvent.Frequency();
    always.sample = 1;
    InterstitialController controller = new InterstitialController(new InterstitialOptions(config), always, listener, false);
    controller.activity = activity;
    // Preloading creates the loader, so it is read only after this call.
    controller.schedulePreload();
    InterstitialLoader loader = controller.loader;
    // current is set only once an adapter has loaded, so this waits out the failing first entry.
    await(10, () -> loader.adapterQueue.current != null);
    // The first adapter's failure never reaches the listener; only the final load is reported.
    assertEquals("loaded ", events.toString());
    assertEquals("second", loader.adapterQueue.current.config.trackingToken);
    MediationTracker.Record record = MediationTracker.getInstance().findRecord(loader.cacheKey);
    // One entry per adapter attempt, in order, each as the token and a code joined by a colon.
    assertEquals(Arrays.asList("first:" + FailureReason.ERROR.code, "second:6"), record.events);

    // Showing the loaded ad must report an impression.
    controller.showInterstitial(activity, null, 0, null);
    ShadowLooper.idleMainLooper();
    assertEquals("loaded shown ", events.toString());
    // The network reports a click on the open ad.
    loader.adapterQueue.current.onClicked();
    assertEquals("loaded shown clicked ", events.toString());
    // Dismissing the ad's dialog reports the close; the record then has shown, clicked and closed
    // all set.
    ShadowDialog.getLatestDialog().dismiss();
    ShadowLooper.idleMainLooper();
    assertEquals("loaded shown clicked closed ", events.toString());
    assertTrue(record.shown && record.clicked && record.closed);
  }

  @Test
  public void bannerWaterfallFallsThroughToo() throws Exception {
    // The same fall-through for banners: the banner must end up holding the second unit's AdView.
    serve(ad(3, "not-an-admob-unit", "first"), ad(3, "ca-app-pub-0000000000000000/2000000002", "second"));
    AdController banner = new AdController(Robolectric.buildActivity(Activity.class).setup().get());
    banner.requestFields.bannerAdId = AdInfo.parse("b21");
    banner.update();
    // Waits until the banner holds one AdView and that AdView itself has one child.
    await(10, () -> banner.getChildCount() == 1 && ((AdView) banner.getChildAt(0)).getChildCount() == 1);
    assertEquals("ca-app-pub-0000000000000000/2000000002", ((AdView) banner.getChildAt(0)).getAdUnitId());
  }

  @Test
  public void missingAndSilentAdaptersGiveWayAfterTheirTimeout() throws Exception {
    // The first entry's adapter never answers, so its timeout has to pass before the second is
    // tried.
    InterstitialLoader loader = load("12", ad(4, "silent", "first"), ad(3, "ca-app-pub-0000000000000000/2000000001", "second"));
    // Small steps first: the queue holds one adapter and nothing has been reported yet.
    await(10, () -> loader.adapterQueue.adapters.size() == 1);
    assertEquals("", events.toString());
    // Steps of 100 ms let the timeout expire; the first adapter is left in LOADING_TIMEOUT and the
    // second loads.
    await(100, () -> loader.adapterQueue.current != null);
    assertEquals("loaded ", events.toString());
    assertEquals(MediatedInterstitial.State.LOADING_TIMEOUT, loader.adapterQueue.adapters.get(0).state);
    assertEquals("first:" + FailureReason.TIMEOUT.code, MediationTracker.getInstance().findRecord("12").events.get(0));

    // An entry with no matching adapter is recorded as ADAPTER_NOT_FOUND; with nothing else to
    // try, the loader reports NO_FILL and is destroyed.
    InterstitialLoader none = load("13", ad(7, "mopub", "only"));
    await(10, () -> none.destroyed);
    // events still begins with loaded from the first loader, because the listener is shared.
    assertEquals("loaded NO_FILL ", events.toString());
    assertEquals("only:" + FailureReason.ADAPTER_NOT_FOUND.code, MediationTracker.getInstance().findRecord("13").events.get(0));
  }

  @Test
  public void theSdkOwnBannerShowsAnOfferOfTheServerWhoseClickOpensItsStorePageAndIsRecorded() throws Exception {
    // The app package added to AdServerHost.apps is the offer whose store page the click must
    // open.
    serve(ad(2, "own", "own"));
    AdServerHost.apps.add("com.example.notes");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdController banner = new AdController(activity);
    banner.requestFields.bannerAdId = AdInfo.parse("b23");
    banner.update();
    // Here the banner nests another AdController, whose only child is the offer view.
    await(10, () -> banner.getChildCount() == 1 && ((AdController) banner.getChildAt(0)).getChildCount() == 1);
    ViewGroup ad = (ViewGroup) ((AdController) banner.getChildAt(0)).getChildAt(0);
    // Child 1 of the offer view is the clickable part; clicking it starts a market details link.
    ad.getChildAt(1).performClick();
    String store = shadowOf(activity).getNextStartedActivity().getDataString();
    assertTrue(store, store.startsWith("market://details?id=com.example.notes"));
    assertNotNull(EventLogger.EventLoggerHolder.instance.installedApps.cache.get(store.substring(20)));
  }
}
