/*
 * Checks that the app's own start-up, run when Robolectric creates PhotoFxApplication, put the
 * application in AppContext, filled AppProperties with the package name and began loading the
 * preference stores, whose queued tasks then run.
 */
package com.zalnonex.photofx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.AppContext;
import app.core.AppProperties;
import app.core.PrefsManager;
import app.core.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the app's own set-up ran when the app started. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startSetsUpContextPropertiesAndPrefs() throws Exception {
    PhotoFxApplication app = (PhotoFxApplication) RuntimeEnvironment.getApplication();
    assertEquals(app, AppContext.get());
    assertEquals(app.getPackageName(), AppProperties.getInstance().packageName);

    // The stores load in the background; a task queued meanwhile runs once they are loaded.
    final boolean[] ran = new boolean[1];
    // Queued before loading may have finished; the loop sleeps 10 ms and drains the main looper up
    // to 1500 times, about 15 seconds, so the loading and anything it posts back can complete.
    PrefsManager.instance.runInBackground(() -> ran[0] = true);
    for (int i = 0; i < 1500 && !ran[0]; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(ran[0]);
    PrefsStore sdkPrefs = PrefsManager.instance.getSdkPrefs();
    // The user was given an experiment group, and the device ids are stored.
    assertTrue(sdkPrefs.getLong("expbits", 0) != 0);
    // Reading deviceIds must come before the newscmid check, which depends on this call having
    // stored that value.
    AppProperties.getInstance().deviceIds.get();
    assertTrue(sdkPrefs.getLong("newscmid", 0) != 0);
  }
}
