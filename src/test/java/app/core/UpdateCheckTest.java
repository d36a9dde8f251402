/*
 * Drives the launcher's update check end to end against the stub server. publish puts a version
 * entry on UpdateHost, and resumeLauncher creates EffectsPickImage and waits until
 * UpdateCheck.running clears. Results are read from the default SharedPreferences, the latest
 * AlertDialog and the notification manager. The keys lastUpdateCheck, lastFailedCheck, lastPopup
 * and lastNotification carry the daily and back-off rules from one resume to the next. await is a
 * polling helper that other test classes also use.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.interstitial.AdSdkRulesTest;
import cmn.UpdateCheck;

import com.appspot.swisscodemonkeys.effects.app.EffectsPickImage;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.UpdateHost;

/** J14: the update check on the launcher's resume, the forced upgrade, About and Share. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  private Context app;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    StubServer.start();
    // With FILES empty, nothing is published unless a test calls publish, so the check fails by
    // default.
    UpdateHost.FILES.clear();
    // upgradeShown is static; clearing it lets the forced-upgrade dialog show again.
    UpgradeDialog.upgradeShown = false;
    // A check still in flight when an earlier test's process ended never reports back.
    UpdateCheck.running = false;
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  @After
  public void tearDown() {
    UpdateHost.FILES.clear();
  }

  public static void await(BooleanSupplier done) throws InterruptedException {
    // Polls up to 1500 times with 10 ms sleeps, about 15 s, idling the main looper each time so
    // callbacks posted from background threads run. The final assertion fails the test on timeout.
    for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  private void publish(int versionCode, int notification) {
    // The entry carries the version code, the value 3 (later seen as lastPopup or
    // lastNotification), the notification value, the download link, and a settings map whose
    // "scmset" ends up in prefs.
    UpdateHost.publish(AppProperties.getInstance().trackingPackage, app.getPackageName(), versionCode, 3,
        notification, "https://example.invalid/new", Collections.singletonMap("scmset", "7"));
  }

  private EffectsPickImage resumeLauncher() throws InterruptedException {
    EffectsPickImage launcher = Robolectric.setupActivity(EffectsPickImage.class);
    // Returns once the check has finished, whether it succeeded or failed.
    await(() -> !UpdateCheck.running);
    return launcher;
  }

  @Test
  public void newerVersionShowsDialogOnceAndWritesPrefs() throws Exception {
    publish(AppProperties.getInstance().appVersion + 1, 0);
    resumeLauncher();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    assertEquals("Version " + (AppProperties.getInstance().appVersion + 1),
        shadowOf(dialog).getTitle().toString());
    assertEquals("7", prefs.getString("scmset", null));
    // lastPopup takes the entry's 3, and lastUpdateCheck is set to the time of this check, within
    // the last minute.
    assertEquals(3, prefs.getInt("lastPopup", 0));
    assertTrue(prefs.getLong("lastUpdateCheck", 0) > System.currentTimeMillis() - 60000);

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Uri.parse("https://example.invalid/new"), open.getData());

    // Checked today: the next resume does not check again.
    ShadowAlertDialog.reset();
    // lastPopup is reset so that only the daily rule can stop a second dialog.
    prefs.edit().putInt("lastPopup", 0).commit();
    resumeLauncher();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void checkIsDailyAndBacksOffAfterFailure() throws Exception {
    // Nothing published: the check fails and is not retried within ten minutes.
    resumeLauncher();
    // A failed check records lastFailedCheck and leaves lastUpdateCheck at 0.
    long failed = prefs.getLong("lastFailedCheck", 0);
    assertTrue(failed > 0);
    assertEquals(0, prefs.getLong("lastUpdateCheck", 0));
    publish(AppProperties.getInstance().appVersion + 1, 0);
    resumeLauncher();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // Eleven minutes later it checks again.
    prefs.edit().putLong("lastFailedCheck", failed - 660000L).commit();
    // Moving lastFailedCheck back 660000 ms, or 11 minutes, puts the failure outside the
    // ten-minute back-off, so the check runs and finds the published version.
    resumeLauncher();
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    // A day-old check is due again; a younger one is not.
    ShadowAlertDialog.reset();
    // One hour (3600000 ms) since the last check is not yet due.
    prefs.edit().putInt("lastPopup", 0).putLong("lastUpdateCheck", System.currentTimeMillis() - 3600000L).commit();
    resumeLauncher();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // 90000000 ms is 25 hours, more than a day, so the check runs and the dialog shows.
    prefs.edit().putLong("lastUpdateCheck", System.currentTimeMillis() - 90000000L).commit();
    resumeLauncher();
    assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void currentVersionGetsNotificationInstead() throws Exception {
    // Publishing the installed version with notification value 3 gives no dialog; instead one
    // notification is posted and lastNotification becomes 3.
    publish(AppProperties.getInstance().appVersion, 3);
    resumeLauncher();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(nm).size());
    assertEquals("Version " + AppProperties.getInstance().appVersion + " is out.",
        shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    assertEquals(3, prefs.getInt("lastNotification", 0));
  }

  @Test
  public void forcedUpgradeBelowMinver() throws Exception {
    // A non-numeric minver is ignored, so no dialog shows.
    prefs.edit().putString("minver", "not a number").commit();
    resumeLauncher();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // A minver one above the app version forces a dialog that cannot be cancelled.
    prefs.edit().putString("minver", String.valueOf(AppProperties.getInstance().appVersion + 1)).commit();
    EffectsPickImage launcher = resumeLauncher();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("This app is outdated. Please update to the latest version.",
        shadowOf(dialog).getMessage().toString());
    assertFalse(shadowOf(dialog).isCancelable());
    // The positive button opens the market page with this package as "id" and finishes the
    // launcher.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent market = shadowOf(launcher).getNextStartedActivity();
    assertEquals("market", market.getData().getScheme());
    assertEquals(app.getPackageName(), market.getData().getQueryParameter("id"));
    assertTrue(launcher.isFinishing());

    UpgradeDialog.upgradeShown = false;
    // With upgradeShown cleared the dialog shows again; the negative button finishes the launcher
    // without starting anything.
    launcher = resumeLauncher();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(launcher.isFinishing());
    assertNull(shadowOf(launcher).getNextStartedActivity());
  }

  @Test
  public void withoutAMarketAppAReceiverOpensTheStorePageInTheBrowser() {
    // The browser handles https links; no app handles market ones.
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
    // Only https is registered. With checkActivities(true) the market intent cannot resolve, so
    // openMarketPage falls back to the play.google.com page, started with FLAG_ACTIVITY_NEW_TASK
    // because the context is the application.
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("https");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    PackageUtil.openMarketPage(app, app.getPackageName(), "gcm-notification");
    Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals("play.google.com", web.getData().getHost());
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @Test
  public void aPackageListThatFailsWithoutAMessageGivesAnEmptyList() {
    // Clearing installedPackages makes getInstalledPackages query the package manager, which here
    // fails without a message; the result is an empty list.
    PackageUtil.installedPackages = null;
    assertTrue(AdSdkRulesTest.withFailingPackageManager(() -> PackageUtil.getInstalledPackages(0)).isEmpty());
  }

  @Test
  public void aboutAndShareMenuItems() throws Exception {
    EffectsPickImage launcher = resumeLauncher();
    // About opens a page whose "sdk" query parameter is the device's SDK_INT.
    launcher.onOptionsItemSelected(new RoboMenuItem(BaseActivity.ABOUT_MENU_ID));
    Uri about = shadowOf(launcher).getNextStartedActivity().getData();
    assertEquals("www.vendor.example", about.getHost());
    assertEquals(String.valueOf(Build.VERSION.SDK_INT), about.getQueryParameter("sdk"));

    launcher.onOptionsItemSelected(new RoboMenuItem(BaseActivity.SHARE_MENU_ID));
    // Share starts a chooser wrapping a send intent whose text contains UpgradeDialog.sessionTag.
    Intent chooser = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(UpgradeDialog.sessionTag));
  }
}
