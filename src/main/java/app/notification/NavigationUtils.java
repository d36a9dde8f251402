package app.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Finds the parent activity of an activity.
 */
public final class NavigationUtils {

  /**
   * Returns an Intent for the parent of the given activity.
   *
   * @param sourceActivity Activity to obtain a parent from
   * @return A new Intent targeting the defined parent of sourceActivity, or null if there is none
   */
  public static Intent getParentIntent(Activity sourceActivity) {
    // The parent declared to the platform wins; the meta-data lookup below runs only when it gives
    // nothing.
    Intent result = sourceActivity.getParentActivityIntent();
    if (result != null) {
      return result;
    }

    String parentName;
    try {
      parentName = getParentActivityName(sourceActivity, sourceActivity.getComponentName());
    } catch (PackageManager.NameNotFoundException e) {
      // The source activity's own component must exist in its package, so a failed lookup here is
      // a bad argument, not "no parent".
      throw new IllegalArgumentException(e);
    }
    if (parentName == null) {
      return null;
    }

    // The parent name is resolved as a component in the source activity's package.
    ComponentName target = new ComponentName(sourceActivity, parentName);
    try {
      parentName = getParentActivityName(sourceActivity, target);
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown parent component means there is no usable parent, so null is returned.
      return null;
    }
    // A parent with no parent of its own is treated as the task root and gets a main-activity
    // intent.
    if (parentName == null) {
      return Intent.makeMainActivity(target);
    }
    return new Intent().setComponent(target);
  }

  /**
   * Return the name of the parent Activity of the given Activity.
   *
   * @param context Context used to obtain a PackageManager
   * @param componentName The component name of the Activity to inspect
   * @return the name of the Activity treated as the parent of componentName or null if undefined
   * @throws PackageManager.NameNotFoundException if componentName cannot be found in the context's package
   */
  public static String getParentActivityName(Context context, ComponentName componentName)
      throws PackageManager.NameNotFoundException {
    PackageManager packageManager = context.getPackageManager();
    // Include disabled components and their meta-data.
    int sdk = Build.VERSION.SDK_INT;
    // The flag value depends on the SDK level: one for 29 and up, one for 24 to 28, one below 24.
    int flags = 640;
    if (sdk >= 29) {
      flags = 269222528;
    } else if (sdk >= 24) {
      flags = 787072;
    }
    ActivityInfo info = packageManager.getActivityInfo(componentName, flags);
    String result = info.parentActivityName;

    if (result != null) {
      return result;
    }
    // The meta-data entry is read only when the parentActivityName attribute is absent.
    Bundle metaData = info.metaData;
    if (metaData == null) {
      return null;
    }
    String parentActivity = metaData.getString("android.support.PARENT_ACTIVITY");
    if (parentActivity == null) {
      return null;
    }
    // A name starting with '.' is relative, e.g. ".Home" in package "p" becomes "p.Home".
    if (parentActivity.charAt(0) == '.') {
      parentActivity = context.getPackageName() + parentActivity;
    }
    return parentActivity;
  }
}
