/*
 * Counts the activities the package manager resolves for a market details link; the result is 0
 * when nothing handles it.
 */
package common;

import android.content.Intent;
import android.net.Uri;

import app.core.LazyValue;
import app.core.PackageUtil;

/** How many app stores the device has: the activities that open a market:// link. */
public final class InstallerCounter {
  public static final LazyValue<Integer> value = new LazyValue<>(() -> PackageUtil.getPackageManager()
      .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a")), 0).size());
}
